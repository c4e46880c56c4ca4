/*
 * Static helpers built on Android system services and resources: the app version code, device
 * identifiers, dp-to-pixel conversion and hiding the soft keyboard.
 */
package com.melvetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 常用工具
 */
public class CommonUtil {

	/**
	 * 获取应用的versionCode
	 *
	 * @param defaultCode 读取失败时返回
	 */
	public static String getVersionCode(Context context, int defaultCode) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			// Both branches return a String, so the int defaultCode is joined with "" too; for
			// example, 0 gives "0".
			return defaultCode + "";
		}
	}

	/**
	 * 获取设备MAC地址
	 */
	public static String getDeviceMacId(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		String mac = wifiManager.getConnectionInfo().getMacAddress();
		// 请求参数不能为null
		return mac == null ? "" : mac;
	}

	/**
	 * 获取设备IMEI
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		// 请求参数不能为null
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 3dp at density 1.5 gives 4.5 + 0.5 = 5, and 1dp gives 1.5 + 0.5 = 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void setHideInputMethod(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token identifies the activity's window, and flag 0 sets no extra
		// condition for hiding.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
