/*
 * Application object that runs once per process before any activity. onCreate stores itself in a
 * static field for getInstance and sets up the shared image loader with default settings, so both
 * stay null until it has run.
 */
package com.example.application;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ShanDiApplication extends Application {

	private static ShanDiApplication instance;
	public static ImageLoader imageLoader;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ShanDiApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Reads the versionCode of the given context's package from the package manager and returns it
	 * as text, or "0" if the package can't be found.
	 */
	public String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (NameNotFoundException e) {
			return "0";
		}
	}
}
