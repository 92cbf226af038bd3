/*
 * Wraps one private SharedPreferences file named by CONFIG_NAME: save methods write a single key
 * and commit, and get methods read it back with a fixed or caller-given default. Every static
 * method is synchronized on the class, so calls within one process run one at a time. The two
 * methods ending in 2 open the same file in multi-process mode, while the rest use private mode.
 */
package com.example.properties;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 此类一般直接 读取/保存  本地的默认配置
 */
public class SharedPreferencesConfig {
	public static final String CONFIG_NAME = "SHANDI_CONFIG";
	
	/**
	 * Returns cls unchanged; context and key are not read. Being an instance method, it locks the
	 * instance rather than the class.
	 */
	public synchronized Class<?> getDataConfig(Context context, Class<?> cls,
			String key) {
		
		return cls;
	}
	
	public synchronized static void saveStringConfig(Context context,
			String keyName, String keyValue) {
		SharedPreferences mySharePreferences = 
				context.getSharedPreferences(CONFIG_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mySharePreferences.edit();
		edit.putString(keyName, keyValue); 
		// commit writes to storage before returning, so the value is on disk when this method
		// ends.
		edit.commit();
	}
	public synchronized static String readStringConfig(Context context){
		SharedPreferences mySharePreferences = 
				context.getSharedPreferences(CONFIG_NAME,
						Context.MODE_PRIVATE);
		// Always reads the fixed key mobile, returning an empty string when it was never saved.
		return mySharePreferences.getString("mobile","");
	}

	public synchronized static void saveIntConfig(Context context, String keyName,
			Integer keyValue) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(CONFIG_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mySharePreferences.edit();
		// keyValue is unboxed here, so a null Integer throws NullPointerException.
		edit.putInt(keyName, keyValue);
		edit.commit();
	}

	public synchronized static void saveBoolConfig(Context context, String keyName,
			boolean keyValue) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(CONFIG_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mySharePreferences.edit();
		edit.putBoolean(keyName, keyValue);
		edit.commit();
	}

	public synchronized static String getStringConfig(Context context, String key) {
		SharedPreferences mySharePreferences = 
				context.getSharedPreferences(CONFIG_NAME,
						Context.MODE_PRIVATE);
		return mySharePreferences.getString(key, "");
	}

	public synchronized static int getIntConfig(Context context, String key) {
		SharedPreferences mySharePreferences =
				context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// A missing key and a stored 0 both yield 0.
		return mySharePreferences.getInt(key, 0);
	}

	public synchronized static boolean getBoolConfig(Context context, String key) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(CONFIG_NAME,
						Context.MODE_PRIVATE);
		return mySharePreferences.getBoolean(key, false);
	}

	public synchronized static boolean getBoolConfig(Context context, String key,
			Boolean default_bool) {
		SharedPreferences mySharePreferences =
				context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// default_bool is unboxed for the call, so null throws NullPointerException even when the
		// key exists.
		return mySharePreferences.getBoolean(key, default_bool);
	}

	public synchronized static boolean getBoolConfig2(Context context, String key) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(CONFIG_NAME,
                Context.MODE_MULTI_PROCESS);
		return mySharePreferences.getBoolean(key, false);
	}

	public synchronized static void saveBoolConfig2(Context context, String keyName,
			boolean keyValue) {
		SharedPreferences mySharePreferences = context.getSharedPreferences(CONFIG_NAME,
                Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = mySharePreferences.edit();
		edit.putBoolean(keyName, keyValue);
		edit.commit();
	}
}
