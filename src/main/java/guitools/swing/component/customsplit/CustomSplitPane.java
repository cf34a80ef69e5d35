/*
 * Extends JSplitPane with a constructor that picks a divider look by type. LEFTORTOP installs
 * CustomSplitPaneUI and RIGHTORBOTTOM installs CustomSplitPaneUI2. Both turn on one-touch
 * expanding, and any other type keeps the default UI. The remaining constructors only pass their
 * arguments to JSplitPane.
 */
package guitools.swing.component.customsplit;

import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.plaf.ComponentUI;

public class CustomSplitPane extends JSplitPane {

	private static final long serialVersionUID = 120018010314129198L;

	private int splitPaneType;

	public static final int LEFTORTOP = 1;

	public static final int RIGHTORBOTTOM = 2;

	public CustomSplitPane(int newOrientation, Component newLeftComponent,
			Component newRightComponent, int type) {
		super(newOrientation, newLeftComponent, newRightComponent);
		this.splitPaneType = type;
		
		// The UI is installed after super has added the components, so the new divider is laid out
		// with both sides present.
		if(splitPaneType==LEFTORTOP){
			ComponentUI ui = CustomSplitPaneUI.createUI(this);
			setUI(ui);
			setOneTouchExpandable(true);
		}else if(splitPaneType==RIGHTORBOTTOM){
			ComponentUI ui = CustomSplitPaneUI2.createUI(this);
			setUI(ui);
			setOneTouchExpandable(true);
		}
	}

	public CustomSplitPane() {
		super();
	}

	public CustomSplitPane(int newOrientation) {
		// Continuous layout is off, as in every constructor here that omits it.
		super(newOrientation, false);
	}

	public CustomSplitPane(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout, null, null);
	}

	public CustomSplitPane(int newOrientation, Component newLeftComponent,
			Component newRightComponent) {
		super(newOrientation, false, newLeftComponent, newRightComponent);
	}

	public CustomSplitPane(int newOrientation, boolean newContinuousLayout,
			Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newContinuousLayout, newLeftComponent,
				newRightComponent);
	}

}
