package com.obmerex.shuffleserver.manager;

import java.util.Map;

/**
 * <p>Title: 客户化的服务端</p>
 * <p>Description: 获取规则集参数的接口，通过实现此接口可以定制规则集的输入输出等参数。
 * </p>
 */
public interface ParameterManager {
	
	/**
	 * Returns parameter lists for the rule set id, keyed in, out, tmp and der.
	 */
	public Map getRuleSetParam(String ruleSetName);
}
