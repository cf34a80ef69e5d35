package com.obmerex.shufflestudio.editor;

/**
 * 属性变化事件常量定义
 *
 */
public class ModelPropertyChange {
	/**属性结构类型修改事件*/
	public static final String STRUCT_CHANGE = "STRUCT_CHANGE";
	/**普通属性修改类型事件*/
	public static final String PROP_CHANGE = "PROP_CHANGE";
}
