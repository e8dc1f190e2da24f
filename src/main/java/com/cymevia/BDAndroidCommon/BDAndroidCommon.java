/*
 * Sends device and app details to a Unity game. Each get method reads one value from Android (OS
 * release, app version name, phone line or SIM serial, language code, screen size) and returns
 * nothing. The value goes as a string through UnityPlayer.UnitySendMessage to a fixed callback
 * method on the GameObject named by m_GameObject. The shared instance from instance() holds that
 * name, so setGameObjectName must run before a getter whenever the default is not wanted. Methods
 * that need an Activity take UnityPlayer.currentActivity.
 */
package com.cymevia.BDAndroidCommon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class BDAndroidCommon {
	/**
	 * Created lazily by instance(); the constructor is public, so separate instances with their
	 * own target name can still exist.
	 */
	private static BDAndroidCommon m_Instance = null;
	/**
	 * Read at each send, so a rename affects only later callbacks.
	 */
	private String m_GameObject;
	private boolean m_DebugMode = false;

	/**
	 * Being synchronized keeps concurrent first calls from building two instances.
	 */
	public static synchronized BDAndroidCommon instance() {
		if (m_Instance == null)
			m_Instance = new BDAndroidCommon();
		return m_Instance;
	}

	public BDAndroidCommon() {
		m_GameObject = "BDCommon";
	}

	public void setGameObjectName(String gameObjectName) {
		m_GameObject = gameObjectName;
	}

	public String getGameObjectName() {
		return m_GameObject;
	}

	public void setDebugMode(boolean mode) {
		m_DebugMode = mode;
	}

	public boolean getDebugMode() {
		return m_DebugMode;
	}

	public void getOSVersion() {
		String osVer = Build.VERSION.RELEASE;

		UnityPlayer.UnitySendMessage(m_GameObject, "GetOSVersion_Callback",
				osVer);
	}

	public void getBundleVersion() {
		PackageInfo pInfo = null;
		Activity activity = UnityPlayer.currentActivity;
		
		try {
			pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty string is sent when the package lookup fails, so the callback still fires.
		String version = "";
		if (pInfo != null) {
			version = pInfo.versionName;
		}
		UnityPlayer.UnitySendMessage(m_GameObject, "GetBundleVersion_Callback",
				version);
	}

	public void getPhoneNumber() {
		TelephonyManager tMgr = (TelephonyManager) UnityPlayer.currentActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays "default" when both numbers are null or a lookup throws.
		String deviceId = "default";
		try {
			// The line number wins, and the SIM serial is tried only when it is null.
			if (tMgr.getLine1Number() != null) {
				deviceId = tMgr.getLine1Number();
			} else if (tMgr.getSimSerialNumber() != null) {
				deviceId = tMgr.getSimSerialNumber();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		UnityPlayer.UnitySendMessage(m_GameObject, "GetPhoneNumber_Callback",
				deviceId);
		Log.d("unity", "<CALL getPhoneNumber>");
	}

	public void getLanguageCode() {
		String code = Locale.getDefault().getLanguage();
		
		UnityPlayer.UnitySendMessage(m_GameObject, "GetLanguageCode_Callback",
				code);
	}

	@SuppressLint("NewApi")
	public void getDeviceScreenSize() {
		int width;
		int height;
		Activity activity = UnityPlayer.currentActivity;
		Point point = new Point();
		WindowManager w = activity.getWindowManager();
		
		// The API 13 check keeps Display.getSize off older devices, which lack it;
		// @SuppressLint("NewApi") relies on this check. Older devices use the deprecated
		// getWidth/getHeight instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(point);
			width = point.x;
			height = point.y;
		} else {
			Display d = w.getDefaultDisplay();
			width = d.getWidth();
			height = d.getHeight();
		}
		// Both sizes go as one string, e.g. 1080 by 1920 becomes "1080,1920", so the receiver must
		// split on the comma.
		UnityPlayer.UnitySendMessage(m_GameObject,
				"GetDeviceScreenSize_Callback", width + "," + height);
	}
}
