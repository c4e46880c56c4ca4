/*
 * Wraps ActivityCompat.requestPermissions for a single permission. The grant result comes back
 * through the activity's callback under the given requestCode.
 */
package com.melvetix.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * 运行时权限
 */
public class PermissionUtils {

	/**
	 * 申请权限，结果回调Activity的onRequestPermissionsResult
	 *
	 * @param finishActivity 未使用
	 */
	public static void requestPermission(Activity activity, int requestCode, String permission,
			boolean finishActivity) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}
