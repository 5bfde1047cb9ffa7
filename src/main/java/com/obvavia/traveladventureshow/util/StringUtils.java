/*
 * Null-or-empty test for strings; whitespace-only strings count as non-empty.
 */
package com.obvavia.traveladventureshow.util;

public class StringUtils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
