/*
 * Contract for items that give their string form through one method.
 */
package com.obmerex.shufflestudio.editor.rulesddscript;

public interface IRuleElement {
	public String getToElementStr();
}
