/*
 * Turns up to six hex digits into an opaque ARGB int: "1a2B3c" gives 0xFF1A2B3C, and short input
 * is left-padded with zeros, so "f" gives 0xFF00000F.
 */
package com.talvator.common.utils;

//分析16进制RGB值
public class HexColorParser {
	/**
	 * 分析16进制RGB值。
	 * 
	 * 参数可以少于6位*/
	public static int parseHexColor(String rgb) {
		while (rgb.length() < 6) {
			rgb = "0" + rgb;
		}
		int result = 255; // Alpha通道总是255
		for (int i = 0; i < 6; i++) {
			result = result << 4;
			char currentChar = rgb.charAt(i);
			int hexValue = currentChar - 48;
			if (hexValue > 9 || hexValue < 0) {
				hexValue = currentChar - 65;
				if (hexValue > 5 || hexValue < 0) {
					hexValue = currentChar - 97;
					// A character that is not a hex digit counts as 0, and characters past the
					// sixth are ignored.
					if (hexValue > 5 || hexValue < 0) {
						continue;
					} else {
						hexValue += 10;
					}
				} else {
					hexValue += 10;
				}
			}
			result += hexValue;
		}
		return result;
	}
}
