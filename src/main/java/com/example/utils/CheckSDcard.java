/*
 * Reports whether external storage is currently mounted, comparing the storage state with
 * MEDIA_MOUNTED.
 */
package com.example.utils;

import android.os.Environment;

public class CheckSDcard {
	/**
	 * 检查SD卡是否存在
	 */
	public static boolean SDcardisExist(){
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
}
