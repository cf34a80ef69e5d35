/*
 * Serializable holder for one rule constant, kept as five public string fields that all start as
 * null.
 */
package com.obmerex.shuffle.rule;

import java.io.Serializable;

/**
 * 常量定义类
 */
public class RuleConstant implements Serializable {

	private static final long serialVersionUID = -6450471891275962801L;
	
    public String id = null;
    public String name = null;
    public String desc = null;
    public String value = null;
    public String type = null;

}
