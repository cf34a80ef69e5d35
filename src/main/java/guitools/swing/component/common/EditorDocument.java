package guitools.swing.component.common;

import javax.swing.text.DefaultStyledDocument;

/**
 * Styled document of the rule editors. The editors colour the keywords
 * themselves (SymbolToken and setCharacterAttributes); the document also keeps
 * the line number panel in step with its lines.
 * 
 */
public class EditorDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 1L;

	public void addDocumentChangeListener(JLineNumber lineNumber) {
		addDocumentListener(lineNumber);
	}
}
