/*
 * Keeps one instance bound to the application context and shows one short toast at a time,
 * cancelling the previous toast first.
 */
package com.example.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

	private static ToastManager instance;
	private Context context;
	private Toast toast;

	private ToastManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ToastManager getInstance(Context context) {
		if (instance == null
				|| instance.context != context.getApplicationContext()) {
			instance = new ToastManager(context);
		}
		return instance;
	}

	public void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showNoNetToast() {
		showToast("网络连接不可用，请检查网络设置");
	}
}
