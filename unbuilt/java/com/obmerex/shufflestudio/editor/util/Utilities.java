/*
 * Static helpers for re-decoding strings between ISO-8859-1 and GB2312, cutting strings, copying
 * maps, formatting the current time and bytes as hex, and centring a modal dialog over a frame.
 * The methods keep no state and do not call one another.
 */
package com.obmerex.shufflestudio.editor.util;

import java.awt.Point;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class Utilities {

    /**
     * Two sets of int codes, each counting up from 0; the values repeat across the sets, so a code
     * has meaning only within its own set.
     */
    public static final int DRAW_SELECT = 0;
    public static final int DRAW_RECT = 1;
    public static final int DRAW_TEXT = 2;
    public static final int DRAW_IMAGE = 3;
    public static final int DRAW_LINE = 4;
    public static final int DRAW_EDGE = 5;

    public static final int OBJ_START = 0;
    public static final int OBJ_END = 1;
    public static final int OBJ_ACTIVITY = 2;
    public static final int OBJ_CONTROL = 3;
    public static final int OBJ_FullAuto = 4;
    public static final int OBJ_Exception = 5;
    public static final int OBJ_Fill = 6;

    /**
     * The chars are turned back into bytes as ISO-8859-1 and those bytes decoded as GB2312; null
     * gives "", and an encoding failure prints a line and also gives "".
     */
    public static String ISO2GB(String sSrc) {
        if (sSrc == null)
            return "";
        String sRet = "";
        try {
            sRet = new String(sSrc.getBytes("ISO8859_1"), "GB2312");
        } catch (Exception e) {
            System.out.println("ISO2GB error.");
        }
        return sRet;
    }

    public static String GB2ISO(String sSrc) {
        if (sSrc == null)
            return "";
        String sRet = "";
        try {
            sRet = new String(sSrc.getBytes("GB2312"), "ISO8859_1");
        } catch (Exception e) {
            System.out.println("ISO2GB error.");
        }
        return sRet;

    }

    /**
     * objDst is cleared first, so a null or empty source leaves it empty; values are copied by
     * reference and keys must be Strings.
     */
    public static void HashEvaluate(HashMap objSrc, HashMap objDst) {
        objDst.clear();
        if (objSrc == null || objSrc.isEmpty())
            return;
        Iterator it = objSrc.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            objDst.put(key, objSrc.get(key));
        }

    }

    /**
     * strFlag is a regular expression: ("a,b", ",") gives "a", while ",," split on "," yields no
     * elements because trailing empties are dropped, so the input comes back.
     */
    public static String getBeforeString(String strSrc, String strFlag) {
        String[] s = strSrc.split(strFlag);
        if (s.length > 0)
            return s[0];
        else
            return strSrc;
    }

    /**
     * Example: "abc:d" with ':' gives "abc"; if c never occurs the whole string is returned.
     */
    public static String getStringBeforeChar(String sSource, char c) {
        String sRet = "";
        if (sSource == null || sSource.length() == 0) {
            return sRet;
        }
        for (int i = 0; i < sSource.length(); i++) {
            if (sSource.charAt(i) == c) {
                return sRet;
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

    /**
     * Example: a parent at (100, 50) sized 800 by 600 with a 345 by 150 dialog gives location
     * (327, 275); setSize runs after pack so the given size wins.
     */
    public static void setWindow(JFrame parent, JDialog dlg, int width,
                                 int height) {
        Point p = null;
        p = parent.getLocationOnScreen();
        // center the dialog over the parent frame
        dlg.setLocation(
                p.x + (parent.getWidth() - width) / 2,
                p.y + (parent.getHeight() - height) / 2);
        dlg.setModal(true);
        dlg.pack();
        dlg.setSize(width, height);
    }

    /**
     * Centres as if the dialog were 360 by 170 and leaves the size to pack, so a caller that sets
     * a size afterwards keeps this position.
     */
    public static void setWindow(JFrame parent, JDialog dlg) {
        Point p = null;
        p = parent.getLocationOnScreen();

        dlg.setLocation(p.x + (parent.getWidth() - 360) / 2,
                p.y + (parent.getHeight() - 170) / 2);
        dlg.setModal(true);

        dlg.pack();

    }

    /**
     * The cut counts bytes in the platform default charset, not chars: "abcdef" with nLen 3 gives
     * "abc", and a cut can fall inside a multi-byte character.
     */
    public static String getString(String sSrc, int nLen) {
        if (sSrc == null || sSrc.equalsIgnoreCase("")) {
            return sSrc;
        }
        byte[] bts = sSrc.getBytes();
        if (bts.length <= nLen) {
            return sSrc;
        }
        byte[] bt = new byte[nLen];
        for (int i = 0; i < bt.length; i++) {
            bt[i] = bts[i];
        }
        String sRet = new String(bt);
        return sRet;
    }

    /**
     * Masking with 0xFF keeps negative bytes from sign-extending, so {0x0A, (byte) 0xFF} gives
     * "0A:FF"; an empty array gives "".
     */
    public static String Byte2Hex(byte[] b) {
        String hs = "";
        String sTmp = "";
        for (int n = 0; n < b.length; n++) {
            sTmp = (Integer.toHexString(b[n] & 0XFF));
            if (sTmp.length() == 1) {
                hs = hs + "0" + sTmp;
            } else {
                hs = hs + sTmp;
            }
            if (n < b.length - 1) {
                hs = hs + ":";
            }
        }
        return hs.toUpperCase();
    }
}
