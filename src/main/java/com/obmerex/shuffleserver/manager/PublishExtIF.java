/*
 * Extension hook run on a RuleSetWrapper, returning any object or throwing.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;

public interface PublishExtIF {
	public Object doExecute(RuleSetWrapper ruleSetWrapper)throws Exception;
}
