/*
 * Decides whether a user is logged in by reloading the stored token and member id into public
 * statics and requiring both to be non-empty.
 */
package com.example.application;

import com.example.properties.SharedPreferencesConfig;

public class GlobalMethod {
	
	public static String TOKEN;
	public static String USERID;
	
	
	//判断用户是否登录
	public static boolean isLogin()
	{
		// Missing keys come back as empty strings, so both statics are reset even when this
		// returns false.
		TOKEN = SharedPreferencesConfig.getStringConfig(ShanDiApplication.getInstance(), "logintoken");
		USERID = SharedPreferencesConfig.getStringConfig(ShanDiApplication.getInstance(), "member_id");
		if(TOKEN != null && !TOKEN.isEmpty() && USERID != null && !USERID.isEmpty())
		{
			return true;
		}
		else
		{
		return false;
	   
		}
	}

}
