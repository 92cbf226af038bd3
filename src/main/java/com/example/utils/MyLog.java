/*
 * Writes info-level log lines under one tag, and turns null or "null"-texted values into empty
 * strings.
 */
package com.example.utils;

import android.util.Log;

public class MyLog {
	
	public static void myLog(String msg){
		Log.i("AppLog", "--打印内容：" + msg);
	}

	public static String isNull(Object obj) {
        String str = "";
        // A real null and any object whose text is "null" both give "", so callers never display
        // the word null.
        if (obj == null || obj.equals(null) || obj.equals("null") || obj.toString().equals("null")) {
            return str;
        } else {
            return str + obj;
        }
    }
	
}
