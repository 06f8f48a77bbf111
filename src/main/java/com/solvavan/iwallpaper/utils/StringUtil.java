/*
 * Treats a null string and an empty one alike as missing.
 */
package com.solvavan.iwallpaper.utils;

public class StringUtil {
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}
}
