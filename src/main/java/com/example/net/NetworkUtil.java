/*
 * Two connectivity helpers: isOnline asks the connectivity service whether an active network is
 * connected, and showNoNetDialog offers to open the wireless settings when it is not.
 */
package com.example.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtil {

	// 是否有可用网络
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	// 无网络提示，可进入网络设置
	public static void showNoNetDialog(final Context context) {
		// The context must be able to host a dialog, in practice an Activity; "取消" just closes it.
		new AlertDialog.Builder(context).setTitle("网络不可用")
				.setMessage("当前没有可用的网络，是否进入网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
