/*
 * Shows short toast messages. Text can be given as a string or a string resource id, and both
 * forms use a custom layout whose tipTextView holds the text. showToastCenter instead uses the
 * platform's default toast, centred on screen. A null context shows nothing.
 */
package com.melvetix.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetix.R;

public class ToastUtil {

	public static void showToast(Context context, String tip) {
		if (context != null) {
			showToastCustom(context, tip);
		}
	}

	/**
	 * Inflating with a null parent is fine here, because the view becomes the toast's own root.
	 */
	private static void showToastCustom(Context context, String tip) {
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.toast_custom, null);
		TextView tipTextView = (TextView) toastRoot
				.findViewById(R.id.tipTextView);
		tipTextView.setText(tip);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	public static void showToast(Context context, int strId) {
		if (context != null) {
			String tip = context.getResources().getString(strId);
			showToastCustom(context, tip);
		}
	}

	public static void showToastCenter(Context context, int strId) {
		if (context != null) {
			Toast toast = Toast.makeText(context, strId, Toast.LENGTH_SHORT);
			// Gravity is CENTER with a 10-pixel x and y offset, so the toast sits slightly right
			// of and below the exact centre.
			toast.setGravity(Gravity.CENTER, 10, 10);
			toast.show();
		}
	}
}
