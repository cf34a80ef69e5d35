/*
 * Supplies the basic split-pane look with a CustomSplitPaneDivider2. createUI ignores its argument
 * and returns a fresh instance, which CustomSplitPane installs for RIGHTORBOTTOM.
 */
package guitools.swing.component.customsplit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class CustomSplitPaneUI2 extends BasicSplitPaneUI {
	@Override
	public BasicSplitPaneDivider createDefaultDivider() {
		return new CustomSplitPaneDivider2(this);
	}

	public static ComponentUI createUI(JComponent x) {
		return new CustomSplitPaneUI2();
	}

}
