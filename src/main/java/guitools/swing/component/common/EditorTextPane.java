package guitools.swing.component.common;

import com.obmerex.shufflestudio.editor.rulestree.dialog.ITextEditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * Text pane of the rule editors: it knows its lines and the current row (shown
 * by MarkPanel), highlights the line of the caret and takes the text inserted
 * by the PopupMenu.
 * 
 */
public class EditorTextPane extends JTextPane implements ITextEditor {

	private static final long serialVersionUID = 1L;

	/**
	 * index of the caret's line, from 0
	 */
	private int currentRow = 0;

	public EditorTextPane(EditorDocument doc) {
		super(doc);
	}

	public int getLineCount() {
		return getDocument().getDefaultRootElement().getElementCount();
	}

	/**
	 * height of a line in the font of the text
	 */
	public int getLineHeight() {
		StyledDocument doc = getStyledDocument();
		return getFontMetrics(
				doc.getFont(doc.getCharacterElement(0).getAttributes()))
				.getHeight();
	}

	/**
	 * @return the current line, from 1
	 */
	public int getCurrentRow() {
		return currentRow + 1;
	}

	public void setCurrentRow(int row) {
		currentRow = row;
		repaint();
	}

	/**
	 * paints the background of the caret's line
	 */
	public void initCaretHightLight() {
		try {
			getHighlighter().addHighlight(0, 0, new Highlighter.HighlightPainter() {
				public void paint(Graphics g, int p0, int p1, Shape bounds,
						JTextComponent c) {
					try {
						Rectangle r = c.modelToView(c.getCaretPosition());
						if (r != null) {
							g.setColor(new Color(232, 242, 254));
							g.fillRect(0, r.y, c.getWidth(), r.height);
						}
					} catch (BadLocationException e) {
					}
				}
			});
		} catch (BadLocationException e) {
		}
	}

	public void insert(String insertText, int pos) {
		try {
			getDocument().insertString(pos, insertText, null);
		} catch (BadLocationException e) {
		}
	}
}
