/*
 * Walks the cache directories recursively and reports the formatted total as a Handler message, so
 * the result is read on that handler's thread whichever thread called getPkgSize.
 */
package com.example.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;

public class GetAppInfos {

	private Handler handler;

	public GetAppInfos(Handler handler) {
		this.handler = handler;
	}

	// 计算应用缓存(内部+外部缓存目录)大小，以"cacheSize"发给handler
	public void getPkgSize(Context context, String pkgName) throws NoSuchMethodException,
			InvocationTargetException, IllegalAccessException {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("cacheSize", formatSize(size));
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file != null && file.isDirectory()) {
			for (File item : file.listFiles()) {
				// Subdirectories recurse and files add their length, so only file bytes are
				// counted.
				size += item.isDirectory() ? getFolderSize(item) : item.length();
			}
		}
		return size;
	}

	private static String formatSize(long size) {
		// Below 1 MiB the result is whole KB by integer division (1536 bytes gives "1 KB", under
		// 1024 gives "0 KB"); otherwise it is MiB to two decimals (1572864 bytes gives "1.50 MB").
		if (size < 1024 * 1024) {
			return size / 1024 + " KB";
		}
		return new DecimalFormat("0.00").format(size / 1048576.0) + " MB";
	}
}
