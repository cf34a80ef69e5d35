/*
 * Combo box whose list is grouped under title entries. A title is drawn bold on light gray and
 * never shows as selected. An entry found in the items list is indented by 12 pixels, and any
 * other value keeps the default look. A title cannot become the selected item.
 */
package guitools.swing.component.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box whose items are sorted under titles: a title is shown bold and
 * cannot be selected, the items under it are indented.
 * 
 */
public class JSortComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * setSelectedItem reads this field; it is set together with the renderer, so both use the same
	 * titles.
	 */
	private ArrayList<String> title = null;

	public JSortComboBox(ArrayList<String> title, ArrayList<String> items) {
		super();
		setSortRenderer(title, items);
	}

	public void setSortRenderer(final ArrayList<String> title,
			final ArrayList<String> items) {
		this.title = title;
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				boolean isTitle = title.contains(value);
				// Selection and focus are passed as false for titles, so a title is never
				// highlighted. The base call resets the font, colours and border on every call, so
				// one row's bold font or indent does not carry over to the next.
				super.getListCellRendererComponent(list, value, index,
						isSelected && !isTitle, cellHasFocus && !isTitle);
				if (isTitle) {
					setFont(getFont().deriveFont(Font.BOLD));
					setBackground(Color.lightGray);
				} else if (items.contains(value)) {
					setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
				}
				return this;
			}
		});
	}

	public void setSelectedItem(Object anObject) {
		// Choosing a title is ignored, and the previous selection stays. Before the titles are
		// set, every value is accepted.
		if (title == null || !title.contains(anObject)) {
			super.setSelectedItem(anObject);
		}
	}
}
