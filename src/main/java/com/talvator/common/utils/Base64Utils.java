/*
 * Converts text to and from Base64 through its UTF-8 bytes, with no line breaks; on a charset
 * error each method returns an empty string.
 */
package com.talvator.common.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encode and decode帮助
 * 
 */
public class Base64Utils {
	public static String decodeBase64(String content) {
		String tmpStr = "";
		try {
			// Only the charset error is caught, so malformed Base64 input lets the decoder's
			// exception reach the caller.
			byte[] buf = Base64.decode(content.getBytes("UTF-8"), Base64.NO_WRAP);
			tmpStr = new String(buf, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tmpStr;
	}

	public static String encodeBase64(String content) {
		String tmpStr = "";

		try {
			byte[] buf = content.getBytes("UTF-8");
			tmpStr = new String(Base64.encode(buf, Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return tmpStr;
	}
}
