/*
 * Downloads a file over HTTP into a fixed file on external storage, meant to run off the main
 * thread, then hands that file to the package installer through a view intent.
 */
package com.example.shandi.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpDate {

	// 下载新版本安装包到SD卡，失败返回null（在子线程调用）
	public File downLoadFile(String url, Context context) {
		// The same name is reused, so each download overwrites the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), "shandi.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			// Any status other than 200 gives null without reading the body; I/O errors give null
			// too.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			conn.disconnect();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 打开安装界面
	public void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
