/*
 * Draws a gutter beside a text pane that shows a bookmark icon on each bookmarked line and a
 * current-line icon on the caret row, and lets callers toggle bookmarks and step between them.
 * Bookmarks are kept as an ascending int array whose used prefix is bookMarkLength long.
 * setBookMark edits that array and then calls refreshPanel, which drops marks past the last line
 * and rebuilds one absolutely placed label per marked line. nextBookMark and previousBookMark read
 * the current line saved by the last refresh.
 */
package guitools.swing.component.common;

import com.obmerex.shufflestudio.editor.util.ImageIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Left side mark panel of the editor. This panel supports bookmarks and the
 * current line.
 * 
 */
public class MarkPanel extends JPanel {

	private static final long serialVersionUID = -1491252233742587007L;

	/**
	 * editor's current line mark
	 */
	private int currentLine = 1;

	private int DEFAULT_WIDTH = 20;

	private int DEFAULT_HEIGHT = 20;

	private JTextPane textPane = null;

	/**
	 * Sorted ascending; only indexes below bookMarkLength are in use, and the rest stay 0.
	 */
	private int[] bookMark = new int[100];

	private int bookMarkLength = 0;

	/**
	 * Lines already labelled in the current rebuild, so a bookmarked current line keeps only its
	 * bookmark icon.
	 */
	private HashSet<String> markSet = new HashSet<String>();

	private ImageIcon currentLineIcon = null;

	private static final ImageIcon bookMarkIcon = new ImageIcon(
			MarkPanel.class.getResource("/images/bookmark_fe.gif"));

	/**
	 * Toggles a bookmark: a marked line is removed, any other line is inserted in order, and -1
	 * clears all marks.
	 */
	public void setBookMark(int line) {
		if (line != -1) {
			int[] temp = new int[bookMarkLength];
			for (int i = 0; i < bookMarkLength; i++) {
				temp[i] = bookMark[i];
			}
			// Searches a copy of the used prefix so the trailing zeros cannot disturb the search.
			int pos = Arrays.binarySearch(temp, line);
			if (pos >= 0) {
				for (int i = pos; i < bookMarkLength; i++) {
					bookMark[i] = bookMark[i + 1];
				}
				bookMark[bookMarkLength] = 0;
				bookMarkLength--;
			} else {
				pos = Math.abs(pos) - 1;
				this.bookMarkLength++;
				for (int i = bookMarkLength - 1; i > pos; i--) {
					bookMark[i] = bookMark[i - 1];
				}
				bookMark[pos] = line;
			}
		} else {
			bookMarkLength = 0;
			Arrays.fill(bookMark, 0);
		}
		refreshPanel();
	}

	public MarkPanel(JTextPane tPane) {
		currentLineIcon = new ImageIcon(
				this.getClass().getResource("/images/linemark_fe.gif"));
		textPane = tPane;
		setLayout(null);
		setBackground(Color.lightGray);
		refreshPanel();
	}

	public void setDefaultHeight(int height) {
		DEFAULT_HEIGHT = height;
	}

	private JLabel insert(int line, Icon icon) {
		markSet.add(Integer.toString(line));
		JLabel label = new JLabel();
		label.setIcon(icon);
		int width = label.getPreferredSize().width + 5;
		if (width < DEFAULT_WIDTH) {
			width = DEFAULT_WIDTH;
		}
		int height = DEFAULT_HEIGHT * line;
		setPreferredSize(new Dimension(width, height));
		if (line == 1) {
			label.setBounds(1, 0, width - 5, DEFAULT_HEIGHT);
		} else {
			label.setBounds(1, (line - 1) * (DEFAULT_HEIGHT - 1), width - 5,
					DEFAULT_HEIGHT);
		}
		label.setVerticalAlignment(JLabel.CENTER);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setForeground(SystemColor.activeCaptionText);
		Component[] components = this.getComponents();
		for (int i = 0; i < components.length; ++i) {
			components[i].setSize(width - 5, DEFAULT_HEIGHT);
		}
		return label;
	}

	public void refreshPanel() {
		// The pane must be an EditorTextPane or this cast throws, and the constructor hits it too.
		currentLine = ((EditorTextPane) textPane).getCurrentRow();
		int maxLineNum = ((EditorTextPane) textPane).getLineCount() + 1;
		for (int i = 0; i < bookMarkLength; i++) {
			// Because marks are sorted, the first mark past the last line cuts off that mark and
			// every later one.
			if (bookMark[i] >= maxLineNum) {
				for (int j = i; j < this.bookMarkLength; j++) {
					bookMark[j] = 0;
				}
				bookMarkLength = i;
			}
		}
		removeAll();
		markSet.clear();
		for (int i = 0; i < bookMarkLength; i++) {
			if (!markSet.contains(Integer.toString(bookMark[i]))) {
				add(insert(bookMark[i], bookMarkIcon));
			}
		}
		if (!markSet.contains(Integer.toString(currentLine))) {
			add(insert(currentLine, currentLineIcon));
		}
		repaint(); 
	}

	/**
	 * return the line num of the bookmark after the current line; return -1
	 * if there is none
	 * 
	 * @return int next line
	 */
	public int nextBookMark() {
		for (int i = 0; i < bookMarkLength; i++) {
			// A mark on the current line yields the mark after it; otherwise the first mark above
			// the current line is returned.
			if (bookMark[i] == currentLine && i + 1 < bookMarkLength) {
				return bookMark[i + 1];
			} else {
				if (bookMark[i] > currentLine) {
					return bookMark[i];
				}
			}
		}
		return -1;
	}

	public int previousBookMark() {
		for (int i = bookMarkLength - 1; i >= 0; i--) {
			if (bookMark[i] == currentLine && i - 1 >= 0) {
				return bookMark[i - 1];
			} else {
				if (bookMark[i] < currentLine) {
					return bookMark[i];
				}
			}
		}
		return -1;
	}
}
