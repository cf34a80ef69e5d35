/*
 * Paints line numbers 1 to lineCount, one in each slot of DEFAULT_HEIGHT pixels, down the left
 * edge of a text pane. As a DocumentListener, it takes the line count from the document's root
 * element on every insert or remove. It resizes and repaints only when that count changes.
 */
package guitools.swing.component.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Line numbers shown on the left side of an EditorTextPane.
 * 
 */
public class JLineNumber extends JComponent implements DocumentListener {

	private static final long serialVersionUID = 1L;

	private int lineCount = 1;

	/**
	 * The slot height must match the text pane's line height for the numbers to line up with the
	 * lines, and setDefaultHeight sets it.
	 */
	private int DEFAULT_HEIGHT = 16;

	public JLineNumber(int lineCount) {
		this.lineCount = lineCount;
		setForeground(Color.gray);
	}

	public void setDefaultHeight(int height) {
		DEFAULT_HEIGHT = height;
		revalidate();
		repaint();
	}

	/**
	 * The width fits the widest number plus 10 pixels, and the height is lineCount slots. For
	 * example, 120 lines at 16 pixels give a height of 1920, so an enclosing scroll pane grows
	 * with the text.
	 */
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.stringWidth(Integer.toString(lineCount)) + 10,
				lineCount * DEFAULT_HEIGHT);
	}

	protected void paintComponent(Graphics g) {
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Rectangle clip = g.getClipBounds();
		// Only the slots that meet the clip area are drawn. For example, with clip y 40 and height
		// 50, first is 40/16 = 2 and last is min(lineCount, 90/16 + 1) = 6, so the numbers 3 to 6
		// are painted.
		int first = clip.y / DEFAULT_HEIGHT;
		int last = Math.min(lineCount, (clip.y + clip.height) / DEFAULT_HEIGHT + 1);
		for (int i = first; i < last; i++) {
			String num = Integer.toString(i + 1);
			// Each number is right-aligned 5 pixels from the edge, with its baseline one ascent
			// below the top of its slot.
			g.drawString(num, getWidth() - fm.stringWidth(num) - 5, i
					* DEFAULT_HEIGHT + fm.getAscent());
		}
	}

	private void refreshLineCount(DocumentEvent e) {
		int count = e.getDocument().getDefaultRootElement().getElementCount();
		if (count != lineCount) {
			lineCount = count;
			revalidate();
			repaint();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		refreshLineCount(e);
	}

	public void removeUpdate(DocumentEvent e) {
		refreshLineCount(e);
	}

	/**
	 * Attribute changes do not add or remove lines, so this method has nothing to update.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
}
