/*
 * Contract for an element that supplies its own string form.
 */
package com.obmerex.shufflestudio.editor.rulesfree;

public interface IRuleElement {
	public String getToElementStr();
}
