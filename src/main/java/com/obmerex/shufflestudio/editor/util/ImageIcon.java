/*
 * Swing ImageIcon subclass whose only constructor loads the image from the given URL.
 */
package com.obmerex.shufflestudio.editor.util;

import java.net.URL;

/**
 * 由资源 URL 构造的图标
 */
public class ImageIcon extends javax.swing.ImageIcon {
	private static final long serialVersionUID = 1L;

	public ImageIcon(URL location) {
		super(location);
	}
}
