/*
 * Robolectric tests for the BDAndroidCommon plugin: each getter is called, and the test checks the
 * message it sent through UnityPlayer, which the stub logs under the tag "Unity" as
 * "object.method: value". startGame prepares the device values the assertions expect, then setUp
 * fetches the plugin instance and names the target object "BDCommon". The nested example runs
 * every getter once and prints the log instead of asserting.
 */
package com.cymevia.BDAndroidCommon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import com.google.common.collect.Iterables;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class BDAndroidCommonTest {
	private Activity m_Activity;
	private BDAndroidCommon m_Plugin;

	/** The game's Activity as Unity sets it, with a version and a line number. */
	static Activity startGame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The version name "2.3" is what bundleVersionIsEmptyWithoutThePackage expects first.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.3";
		// This line number is the first value phoneNumberFallsBackToSimSerialThenDefault expects.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("5550100");
		// The field is static, so each call replaces the activity that earlier tests set.
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	@Before
	public void setUp() {
		m_Activity = startGame();
		m_Plugin = BDAndroidCommon.instance();
		m_Plugin.setGameObjectName("BDCommon");
	}

	/**
	 * Only the newest "Unity" log entry is compared, so earlier messages from the same test do not
	 * affect the result.
	 */
	private static void assertSent(String message) {
		assertEquals(message, Iterables.getLast(ShadowLog.getLogsForTag("Unity")).msg);
	}

	@Test
	public void osVersionGoesToTheNamedObject() {
		ShadowBuild.setVersionRelease("9.1");
		m_Plugin.getOSVersion();
		assertSent("BDCommon.GetOSVersion_Callback: 9.1");
		// Renaming the object changes the prefix of later messages only.
		m_Plugin.setGameObjectName("Menu");
		m_Plugin.getOSVersion();
		assertSent("Menu.GetOSVersion_Callback: 9.1");
	}

	@Test
	public void bundleVersionIsEmptyWithoutThePackage() {
		m_Plugin.getBundleVersion();
		assertSent("BDCommon.GetBundleVersion_Callback: 2.3");
		// With the package removed, the value after the colon and space is empty.
		shadowOf(m_Activity.getPackageManager()).removePackage(m_Activity.getPackageName());
		m_Plugin.getBundleVersion();
		assertSent("BDCommon.GetBundleVersion_Callback: ");
	}

	@Test
	public void phoneNumberFallsBackToSimSerialThenDefault() {
		ShadowTelephonyManager phone = shadowOf(m_Activity.getSystemService(TelephonyManager.class));
		String callback = "BDCommon.GetPhoneNumber_Callback: ";
		phone.setSimSerialNumber("8901");
		m_Plugin.getPhoneNumber();
		assertSent(callback + "5550100");
		// With no line number, the SIM serial "8901" is sent instead.
		phone.setLine1Number(null);
		m_Plugin.getPhoneNumber();
		assertSent(callback + "8901");
		// Without the phone-state permission, "default" is sent even though a serial is set.
		phone.setReadPhoneStatePermission(false);
		m_Plugin.getPhoneNumber();
		assertSent(callback + "default");
		phone.setReadPhoneStatePermission(true);
		// With the permission restored but both numbers null, "default" is still sent.
		phone.setSimSerialNumber(null);
		m_Plugin.getPhoneNumber();
		assertSent(callback + "default");
	}

	@Test
	public void languageCodeOfTheDefaultLocale() {
		Locale.setDefault(Locale.JAPAN);
		m_Plugin.getLanguageCode();
		assertSent("BDCommon.GetLanguageCode_Callback: ja");
	}

	/**
	 * These qualifiers give a 360dp by 640dp screen, which the plugin reports as "360,640".
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void screenSizeIsWidthCommaHeight() {
		m_Plugin.getDeviceScreenSize();
		assertSent("BDCommon.GetDeviceScreenSize_Callback: 360,640");
	}

	/** Plays the game's part; asserts nothing. */
	@RunWith(RobolectricTestRunner.class)
	public static class UnityGameExample {
		@Test
		public void run() {
			startGame();
			// Sends log output to standard output, so the example's messages can be read.
			ShadowLog.stream = System.out;
			BDAndroidCommon plugin = BDAndroidCommon.instance();
			plugin.getOSVersion();
			plugin.getBundleVersion();
			plugin.getPhoneNumber();
			plugin.getLanguageCode();
			plugin.getDeviceScreenSize();
		}
	}
}
