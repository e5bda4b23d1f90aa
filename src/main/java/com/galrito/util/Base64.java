/*
 * Wraps android.util.Base64: encodes without line breaks, and on bad input decodes to null instead
 * of throwing.
 */
package com.galrito.util;

/** Base64 编解码，交给 android.util.Base64 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		try {
			return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
