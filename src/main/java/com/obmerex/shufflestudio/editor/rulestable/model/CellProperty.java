/*
 * Holds the settings of one table cell: a numeric type parsed from text, a name, key, weight,
 * default value, option list and required flag, and a length that falls back to 30.
 */
package com.obmerex.shufflestudio.editor.rulestable.model;

import java.io.Serializable;
import java.util.List;

public class CellProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	public int nType;

	public String sName;

	public String sKey;

	public String sWeight;

	public List list;

	public int nLength = 0;

	public String required;

	public String defaultvalue = "";

	public CellProperty(String sType, String sName, String sKey,
			String sWeight, String value, List list, String sLen,
			String required) {

		// A null or non-numeric sType makes Integer.parseInt throw NumberFormatException, so no
		// object is made.
		this.nType = Integer.parseInt(sType);
		this.sName = sName;
		this.sKey = sKey;
		this.sWeight = sWeight;
		this.defaultvalue = value;
		this.list = list;
		// Missing, empty or zero lengths all become 30: "" or "0" gives 30, while "12" stays 12. A
		// non-numeric value throws.
		if (sLen == null || sLen.equalsIgnoreCase("")) {
			this.nLength = 30;
		} else {
			this.nLength = Integer.parseInt(sLen);
		}
		if (nLength == 0)
			nLength = 30;

		this.required = required;
	}

	public void printProperty() {
		System.out.println("nType=" + nType + ";sKey=" + sKey + ";sName="
				+ sName + ";sWeight=" + sWeight + ";defaultvalue="
				+ defaultvalue + ";list=" + list);
	}

}
