/*
 * Static helpers that delete the app's internal or external cache files and its preferences; all
 * three rely on a recursive walk that empties a directory but keeps the directory itself.
 */
package com.example.utils;

import android.content.Context;
import android.os.Environment;

import com.example.properties.SharedPreferencesConfig;

import java.io.File;

public class DataCleanManager {

	// 清除本应用内部缓存(/data/data/包名/cache)
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	// 清除外部缓存(/sdcard/Android/data/包名/cache)
	public static void cleanExternalCache(Context context) {
		// The external cache is touched only while storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	// 清除本应用SharedPreference(/data/data/包名/shared_prefs)
	public static void cleanSharedPreference(Context context) {
		context.getSharedPreferences(SharedPreferencesConfig.CONFIG_NAME,
				Context.MODE_PRIVATE).edit().clear().commit();
		deleteFilesByDirectory(new File(context.getFilesDir().getParent(), "shared_prefs"));
	}

	private static void deleteFilesByDirectory(File directory) {
		// A null or non-directory does nothing; subfolders are emptied before they are deleted,
		// since a folder must be empty to be removed.
		if (directory != null && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
