/*
 * Static helper that turns backslash-u escapes in a string back into characters, leaving all other
 * text as it is.
 */
package com.obmerex.shuffleserver.util;

/**
 * 工具方法
 */
public class Utils {

	/** 把字符串中的 \\uXXXX 转义还原为字符，其它内容不变 */
	public static String decodeUnicode(String str) {
		StringBuffer sbf = new StringBuffer();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			// Needs six characters from i (backslash, u, four hex digits); if they fail to parse,
			// the backslash is kept and scanning goes on.
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
				try {
					sbf.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sbf.append(c);
			i++;
		}
		return sbf.toString();
	}
}
