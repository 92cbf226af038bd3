/*
 * Strips every BOM character, wherever it occurs, then trims the surrounding whitespace.
 */
package com.example.utils;

public class StringUtil {

	// 去掉BOM和首尾空白，便于解析JSON
	public static String remove(String s) {
		return s.replace("\uFEFF", "").trim();
	}
}
