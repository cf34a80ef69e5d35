/*
 * Default PublishExtIF extension that ignores the wrapped rule set and returns null from
 * doExecute.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;

public class PublishExtClass implements PublishExtIF {

	public PublishExtClass() {
	}

	/**
	 * 用户定制的扩展方法的缺省实现，不做任何处理。
	 * @param ruleSetWrapper RuleSetWrapper
	 * @return 始终返回null
	 */
	public Object doExecute(RuleSetWrapper ruleSetWrapper)throws Exception {
		return null;
	}
}
