/*
 * Split pane divider built on BasicSplitPaneDivider; it adds no behaviour and only passes its
 * CustomSplitPaneUI2 to the base class.
 */
package guitools.swing.component.customsplit;

import javax.swing.plaf.basic.BasicSplitPaneDivider;

public class CustomSplitPaneDivider2 extends BasicSplitPaneDivider {

	private static final long serialVersionUID = 1L;

	public CustomSplitPaneDivider2(CustomSplitPaneUI2 ui) {
		super(ui);
	}
}
