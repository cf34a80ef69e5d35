/*
 * A Swing panel that shows a wrapper's rules text in a styled text pane, lets the user edit it
 * when editable, and restyles keyword spans after each key release. The constructor builds the
 * scroll pane, which lazily builds the text pane. That pane loads the wrapper's text, highlights
 * it once, and only then registers a document listener that copies every insert or removal back to
 * the wrapper. The isFirstOpen flag keeps that first highlight pass from writing the text back
 * too.
 */
package com.obmerex.shufflestudio.editor.rulestext;

import com.obmerex.shufflestudio.SymbolToken;
import com.obmerex.shufflestudio.editor.rulestree.dialog.PopupMenu;

import guitools.swing.component.common.EditorDocument;
import guitools.swing.component.common.EditorTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * 
 * This panel is a Text Editor for the application rules.
 * 
 */
public class RulesTextEditerPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The document that backs the text pane; the listener that writes text back to the wrapper is
     * attached to it.
     */
    private EditorDocument formulaDoc = new EditorDocument();

    private EditorTextPane jTextPane = null;

    private JScrollPane jScrollPane = null;

    private Style normalStyle = null;

    private Style keywordStyle = null;

    private RulesTextWrapper wrapper = null;

    private boolean editable = false;

    /**
     * Set true in the constructor and cleared by the first highlightKeywords call, which runs
     * while the text pane is built.
     */
    private boolean isFirstOpen = false;

    public RulesTextEditerPanel(RulesTextWrapper wrapper, boolean editable) {
        this.wrapper = wrapper;
        this.editable = editable;
        // This must come before initialize(), because initialize reaches getJTextPane and its
        // first highlight pass.
        isFirstOpen=true;
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setSize(500, 400);
        this.setLayout(new BorderLayout());
        this.add(getJScrollPane(), BorderLayout.CENTER);
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane(getJTextPane());
        }
        return jScrollPane;
    }

    /**
     * This method initializes jTextPane
     * 
     * @return guitools.swing.component.common.EditorTextPane
     */
    private EditorTextPane getJTextPane() {
        // The pane is built once; later calls only reapply the editable flag.
        if (jTextPane == null) {
            jTextPane = new EditorTextPane(formulaDoc);
            normalStyle = jTextPane.addStyle("normal", null);
            StyleConstants.setForeground(normalStyle, Color.BLACK);
            StyleConstants.setFontFamily(normalStyle, "DialogInput");
            StyleConstants.setFontSize(normalStyle, 12);
            StyleConstants.setBold(normalStyle, false);
            keywordStyle = jTextPane.addStyle("keyword", null);
            StyleConstants.setForeground(keywordStyle, Color.BLUE);
            StyleConstants.setFontFamily(keywordStyle, "Courier Bold");
            StyleConstants.setFontSize(keywordStyle, 12);
            StyleConstants.setBold(keywordStyle, true);
            // On a key release the text is restyled, and highlightKeywords also copies the text to
            // the wrapper.
            jTextPane.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    highlightKeywords();
                    super.keyReleased(e);
                }
            });
            jTextPane.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        // A read-only panel gives no menu on a right-click and does not pass the
                        // event to the superclass.
                        if (editable) {
                            new PopupMenu(jTextPane).show(
									jTextPane, e
											.getX(), e.getY());
                        }
                    } else
                        super.mousePressed(e);
                }
            });
            // The text is loaded before the document listener is added, so this load does not
            // write back to the wrapper.
            jTextPane.setText(wrapper.getRulesText().toString());
            highlightKeywords();
            // 右键菜单插入的文字也写回规则
            formulaDoc.addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    // Every insert or removal replaces the wrapper's text with a new StringBuffer
                    // copy of the whole pane.
                    wrapper.setRulesText(new StringBuffer(jTextPane.getText()));
                }

                public void removeUpdate(DocumentEvent e) {
                    wrapper.setRulesText(new StringBuffer(jTextPane.getText()));
                }

                // Style changes made by setCharacterAttributes arrive here, so ignoring them stops
                // highlighting from rewriting the rules.
                public void changedUpdate(DocumentEvent e) {
                }
            });
        }
        jTextPane.setEditable(editable);
        return jTextPane;
    }

    private void highlightKeywords() {
        try {
            StyledDocument doc = jTextPane.getStyledDocument();
            int start = 0;
            int end = doc.getLength();
            String s = doc.getText(start, doc.getLength());
            if (!isFirstOpen)
                wrapper.setRulesText(new StringBuffer(s));
            isFirstOpen=false;
            // All text is first reset to the normal style, so spans that are no longer keywords
            // lose their blue bold look; replace is false, so the style is merged into the
            // existing attributes.
            doc.setCharacterAttributes(start, s.length(), normalStyle, false);
            SymbolToken token = new SymbolToken(s);
            // Each span reported by the token runs from getIdxBeforeSymbol to getCurIdx: with
            // start 4 and end 7, three characters are styled. The loop stops when nextSymbol
            // returns SymbolToken.ERROR.
            while (token.nextSymbol() != SymbolToken.ERROR) {
                end = token.getCurIdx();
                start = token.getIdxBeforeSymbol();
                doc.setCharacterAttributes(start, end - start, keywordStyle,
                        false);
            }
        } catch (Exception e) {
            // A failure here is printed and the highlight pass ends; nothing is rethrown to the
            // key listener.
            e.printStackTrace();
        }
    }
}
