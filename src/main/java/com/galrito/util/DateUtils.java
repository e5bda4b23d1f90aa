/*
 * Turns ISO-like timestamp text into display form.
 */
package com.galrito.util;

/** 日期显示 */
public class DateUtils {

	/** "2026-12-16T10:05:00.123" → "2026-12-16 10:05:00" */
	public static String format(String date) {
		if (date == null)
			return "";
		String s = date.replace("T", " ");
		int dot = s.lastIndexOf(".");
		// Only a dot after the first character is cut, so text without fractional seconds is
		// returned whole.
		return dot > 0 ? s.substring(0, dot) : s;
	}
}
