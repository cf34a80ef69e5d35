/*
 * Split pane divider built on BasicSplitPaneDivider; it adds no behaviour and only passes its
 * CustomSplitPaneUI to the base class.
 */
package guitools.swing.component.customsplit;

import javax.swing.plaf.basic.BasicSplitPaneDivider;

public class CustomSplitPaneDivider extends BasicSplitPaneDivider {

	private static final long serialVersionUID = 1L;

	public CustomSplitPaneDivider(CustomSplitPaneUI ui) {
		super(ui);
	}
}
