/*
 * String helpers for server text: a timestamp in seconds is formatted, and a leading BOM is
 * removed.
 */
package com.example.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	// 服务器的时间戳（秒）转成“yyyy年MM月dd日 HH:mm”，不是时间戳的原样返回
	public static String getStrTime(String time) {
		try {
			// Seconds are multiplied by 1000, so "60" is one minute past the epoch in the default
			// time zone.
			return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(Long
					.parseLong(time.trim()) * 1000L));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	// 去掉开头的BOM
	public static String removeBOM(String s) {
		// Only one leading BOM character is removed.
		return s.startsWith("\uFEFF") ? s.substring(1) : s;
	}
}
