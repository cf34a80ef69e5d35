/*
 * Holds shared int constants for drawing modes and node kinds, plus stateless static helpers for
 * charset re-decoding, map copying, substring cuts, timestamp text, dialog placement, byte
 * truncation and hex output. No method keeps state, so any of them can be called in any order.
 */
package com.obmerex.shufflestudio.editor.util;

import com.obmerex.shufflestudio.SLog;

import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 工具类
 * 
 */
public class Utilities {
	// 绘图状态
	public static final int DRAW_SELECT = 0;
	public static final int DRAW_RECT = 1;
	public static final int DRAW_TEXT = 2;
	public static final int DRAW_IMAGE = 3;
	public static final int DRAW_LINE = 4;
	public static final int DRAW_EDGE = 5;

	// 构件类型
	public static final int OBJ_START = 0; // 开始
	/**
	 * The OBJ_ values reuse 0 to 6 like the DRAW_ values, so a bare int does not show which set it
	 * came from.
	 */
	public static final int OBJ_END = 1; // 结束
	public static final int OBJ_ACTIVITY = 2; // 普通活动
	public static final int OBJ_CONTROL = 3;
	public static final int OBJ_FullAuto = 4;
	public static final int OBJ_Exception = 5;
	public static final int OBJ_Fill = 6;
	
	/***************************************************************************
	 * ISO编码转GB编码
	 * 
	 * @param sSrc String:需要转换编码的字符串
	 * @return String
	 */
	public static String ISO2GB(String sSrc) {
		if (sSrc == null) {
			return "";
		}

		String sRet = "";

		try {
			// Re-reads the string's ISO-8859-1 bytes as GB2312, so two Latin-1 chars that hold one
			// double-byte code become one character. On a caught exception sRet stays the empty
			// string.
			sRet = new String(sSrc.getBytes("ISO8859_1"), "GB2312");

		} catch (Exception e) {
			SLog.info("ISO2GB error.");
		}

		return sRet;
	}

	/***************************************************************************
	 * GB编码转ISO编码
	 * 
	 * @param sSrc String:需要转换编码的字符串
	 * @return String
	 */
	public static String GB2ISO(String sSrc) {
		if (sSrc == null) {
			return "";
		}

		String sRet = "";

		try {
			// Reverse step: each GB2312 character becomes its bytes, and each byte becomes one
			// Latin-1 char.
			sRet = new String(sSrc.getBytes("GB2312"), "ISO8859_1");

		} catch (Exception e) {
			SLog.info("ISO2GB error.");
		}

		return sRet;
	}

	/****************************************************************************
	 * 通过赋值方式复制HashMap
	 * 
	 * @param objSrc HashMap 源对象
	 * @param objDst HashMap 宿对象
	 */
	public static void HashEvaluate(HashMap objSrc, HashMap objDst) {

		// Cleared before the null check, so a null or empty source still empties objDst. Passing
		// the same map as both arguments leaves it empty.
		objDst.clear();
		if (objSrc == null || objSrc.isEmpty()) {
			return;
		}

		for (Iterator it = objSrc.keySet().iterator(); it.hasNext();) {
			// A non-String key throws ClassCastException with objDst only partly filled. Values
			// are put as the same references, not copies.
			String key = (String) it.next();
			objDst.put(key, objSrc.get(key));

		}
	}

	/***************************************************************************
	 * 获取某个标志之前的字符串（标志按正则表达式切分）
	 * 
	 * @param strSrc String
	 * @param strFlag String
	 * @return String
	 */
	public static String getBeforeString(String strSrc, String strFlag) {
		// split drops trailing empty parts: "a,b" with "," gives "a", but "," with "," gives no
		// parts, so the whole input comes back.
		String[] s = strSrc.split(strFlag);
		if (s.length > 0) {
			return s[0];
		} else {
			return strSrc;
		}

	}

	/**
	 * 获取某字符首次出现之前的字符串
	 * 
	 * @param sSource String
	 * @param c char
	 * @return String
	 */
	public static String getStringBeforeChar(String sSource, char c) {
		String sRet = "";
		if (sSource == null || sSource.length() == 0) {
			return sRet;
		}

		// Returns the whole string when c is absent; "key=v" with '=' gives "key".
		for (int i = 0; i < sSource.length(); i++) {
			if (sSource.charAt(i) == c) {
				break;
			}

			sRet += sSource.charAt(i);
		}

		return sRet;

	}

	public static String GetNow() {
		Date dt = new Date();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return df.format(dt);
	}

	public static void setWindow(javax.swing.JFrame parent, javax.swing.JDialog dlg, int width, int height) {
		Point p = null;
		// The parent must be showing on screen, or getLocationOnScreen throws
		// IllegalComponentStateException.
		p = parent.getLocationOnScreen();

		// Parent at (100,50) sized 800x600 with a 400x300 dialog gives (300,200). setSize after
		// pack makes the final size the one centered on.
		dlg.setLocation(p.x + (parent.getWidth() - width) / 2, p.y + (parent.getHeight() - height) / 2);
		dlg.setModal(true);
		dlg.pack();
		dlg.setSize(width, height);
	}

	public static void setWindow(javax.swing.JFrame parent, javax.swing.JDialog dlg) {
		Point p = null;
		p = parent.getLocationOnScreen();

		dlg.setLocation(p.x + (parent.getWidth() - 360) / 2, p.y + (parent.getHeight() - 170) / 2);
		dlg.setModal(true);
		dlg.pack();
	}

	public static String getString(String sSrc, int nLen) {
		if (sSrc == null || sSrc.equalsIgnoreCase("")) {
			return sSrc;
		}

		// Counts bytes in the platform charset, so a cut at nLen can split a multi-byte character.
		// "abcdef" with 3 gives "abc".
		byte[] bts = sSrc.getBytes();
		if (bts.length <= nLen) {
			return sSrc;
		}

		byte bt[] = new byte[nLen];
		for (int i = 0; i < bt.length; i++) {
			bt[i] = bts[i];
		}

		String sRet = new String(bt);
		return sRet;
	}

	/************************************************************************************************
	 * 字节数组转为以冒号分隔的大写十六进制字符串
	 * 
	 * @param b byte[]
	 * @return String
	 */
	public static String Byte2Hex(byte[] b) {
		String hs = "";
		String sTmp = "";

		for (int n = 0; n < b.length; n++) {
			// The & 0xFF mask stops sign extension: byte -1 gives "ff", not "ffffffff". The bytes
			// {0x0A, -1} end as "0A:FF".
			sTmp = (java.lang.Integer.toHexString(b[ n ] & 0XFF));
			if (sTmp.length() == 1)
				hs += ("0" + sTmp);
			else
				hs += sTmp;
			if (n < b.length - 1)
				hs += ":";
		}
		return hs.toUpperCase();
	}

}
