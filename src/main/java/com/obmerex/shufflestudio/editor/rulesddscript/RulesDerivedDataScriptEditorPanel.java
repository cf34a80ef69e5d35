/*
 * Edits a derived-data rule script in Swing. A styled text pane shows the wrapper's rule text.
 * Three read-only trees supply snippets: keywords and parameters, operators and connectors, and
 * function and rule calls. Double-clicking a tree node inserts its snippet at the caret or over
 * the current selection. Edits flow back to the wrapper through the document insert and remove
 * callbacks and through highlightKeywords, which recolours the whole text after each key release
 * and each tree insertion. The parameters, functions and hm fields are read from static
 * RuleSetEditorPanel and FuncEditerPanel accessors when an instance is created, so those must be
 * ready before construction.
 */
package com.obmerex.shufflestudio.editor.rulesddscript;

import com.obmerex.shufflestudio.SymbolToken;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulestree.dialog.PopupMenu;
import guitools.swing.component.common.EditorDocument;
import guitools.swing.component.common.EditorTextPane;
import guitools.swing.component.common.JLineNumber;
import guitools.swing.component.common.MarkPanel;
import guitools.swing.component.customsplit.CustomSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 衍生属性脚本规则编辑窗口
 */
@SuppressWarnings("unchecked")
public class RulesDerivedDataScriptEditorPanel extends JPanel implements MouseListener, TreeSelectionListener, KeyListener, DocumentListener, CaretListener
{
	private static final long serialVersionUID = 1L;
	private JPanel fieldPane = new JPanel();// 属性面板
	private JPanel functionPane = new JPanel();// 函数面板
	private JPanel operaterPane = new JPanel();// 操作符面板
	private JScrollPane feldsTreeSPane = new JScrollPane();
	private JScrollPane funcTreeSPane = new JScrollPane();

	private JLineNumber lineNumPanel = null;
	private EditorDocument formulaDoc = new EditorDocument();// 计算公式的显示文本document
	private EditorTextPane textPane = new EditorTextPane(formulaDoc);// 计算公式的显示文本
	private JPanel controlPanel = new JPanel();
	private MarkPanel markPanel = null;

	/**
	 * Initial divider positions in pixels: the keyword tree pane's width, the operator tree pane's
	 * width, and the height of the upper tree area above the text.
	 */
	private static final int FIELDPWIDTH = 190;
	private static final int FUNCTIONPWIDTH = 190;
	private static final int TEXTPHEIGHT = 220;

	private JTree feldsTree = null;
	private JTree functionsTree = null;
	private JTree operatorTree = null;
	private JSplitPane fieldSplitPane;// 显示系统参数的面板
	private JSplitPane splitPane;// 显示公式的面板
	private JSplitPane funcSplitPane = null;
	private JPanel headPane = new JPanel();

	private Style normalStyle = null;
	private Style keywordStyle = null;
	private RulesDerivedDataScriptWrapper wrapper = null;
	/**
	 * Controls both whether the text pane accepts edits and whether mousePressed shows the
	 * right-click popup menu.
	 */
	private boolean editable = false;// 传入的rule是否可编辑
	/**
	 * While true, highlightKeywords skips writing the text back to the wrapper, so the styling
	 * pass made during initialize does not push unchanged text.
	 */
	private boolean isFirstOpen = false;
	/**
	 * These field initializers run before the constructor body, so a missing rule set or function
	 * wrapper fails construction. The keys of hm are used in getFunctionsTree as the rule ids
	 * offered for rule calls.
	 */
	private List<?> parameters = RuleSetEditorPanel.getRuleSet().getParamWrapper().getParameters();
	private List<?> functions = FuncEditerPanel.getWrapper().getFunctionsList();
	private Map<String, String> hm = RuleSetEditorPanel.getRuleSet().AllRules();

	public RulesDerivedDataScriptEditorPanel(RulesDerivedDataScriptWrapper wrapper, boolean editable)
	{
		// isFirstOpen must be set before initialize, because initialize calls highlightKeywords
		// once.
		super();
		this.wrapper = wrapper;
		this.editable = editable;
		this.isFirstOpen = true;
		initialize();
	}

	/**
	 * 关键字设置颜色
	 */
	private void highlightKeywords()
	{
		try
		{
			// Restyles the entire document on every call. The cost grows with text length because
			// this runs after every key release.
			StyledDocument doc = textPane.getStyledDocument();

			int start = 0;
			int end = doc.getLength();

			String s = doc.getText(start, doc.getLength());
			if (!this.isFirstOpen)
			{
				wrapper.setRulesText(s);
			}
			this.isFirstOpen = false;
			// Resets everything to the normal style first, so spans that are no longer symbols
			// lose the keyword colour.
			doc.setCharacterAttributes(start, s.length(), normalStyle, false);
			if (s == null || s.length() <= 0)
				return;
			// Each symbol SymbolToken reports before ERROR spans from getIdxBeforeSymbol to
			// getCurIdx. For example, start 3 and end 5 colour two characters starting at offset
			// 3.
			SymbolToken token = new SymbolToken(s);
			while (token.nextSymbol() != SymbolToken.ERROR)
			{
				end = token.getCurIdx();
				start = token.getIdxBeforeSymbol();
				doc.setCharacterAttributes(start, end - start, keywordStyle, false);
			}
		}
		catch (Exception e)
		{
			// A failure is only printed, so styling may stop partway through the text.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the layout: a vertical split with the trees on top and the numbered text pane below.
	 * The order of the steps matters.
	 */
	public void initialize()
	{
		// 最顶层
		setLayout(new BorderLayout());
		// 公式显示面板
		JScrollPane textPaneSPane = new JScrollPane();// 在新建的文本面板上加上滚动条
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		textPanel.add(textPane, BorderLayout.CENTER);
		textPaneSPane.setViewportView(textPanel);
		textPaneSPane.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel bottomPane = new JPanel();// bottomPanel面板上含有列表和滚动条
		bottomPane.setLayout(new BorderLayout());
		bottomPane.add(textPaneSPane, BorderLayout.CENTER);
		bottomPane.setBorder(BorderFactory.createLoweredBevelBorder());

		// The text is set, and highlighted at 166, before the document and caret listeners are
		// added at 189–190. Loading the initial text therefore triggers neither insertUpdate nor
		// caretUpdate.
		textPane.setText(wrapper.getRulesText().toString());// 将规则文本显示在Text中
		// ---textstyle 样式
		normalStyle = textPane.addStyle("normal", null);
		StyleConstants.setForeground(normalStyle, Color.BLACK);
		StyleConstants.setFontFamily(normalStyle, "DialogInput");
		StyleConstants.setFontSize(normalStyle, 12);
		StyleConstants.setBold(normalStyle, false);

		keywordStyle = textPane.addStyle("keyword", null);
		StyleConstants.setForeground(keywordStyle, Color.BLUE);
		StyleConstants.setFontFamily(keywordStyle, "Courier Bold");
		StyleConstants.setFontSize(keywordStyle, 12);
		StyleConstants.setBold(keywordStyle, true);
		highlightKeywords();

		textPane.setEditable(editable);// 设置文本框是否可编辑
		textPane.setMargin(new Insets(0, 2, 0, 0));
		textPane.addKeyListener(this);
		textPane.addMouseListener(this);

		// The line-number column starts from the current line count, and registering it at 183
		// keeps it in step with later edits.
		lineNumPanel = new JLineNumber(textPane.getLineCount());
		lineNumPanel.setFont(textPane.getFont());
		lineNumPanel.setDefaultHeight(textPane.getLineHeight());// 设置行号的字高

		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(lineNumPanel, BorderLayout.WEST);
		textPaneSPane.setRowHeaderView(controlPanel);// 设置控制面板

		textPaneSPane.getVerticalScrollBar().setUnitIncrement(20);// 设置步进式增长

		formulaDoc.addDocumentChangeListener(lineNumPanel);
		textPane.initCaretHightLight();

		// markPanel must exist before the caret listener is added at 189, because caretUpdate
		// dereferences it.
		markPanel = new MarkPanel(textPane);
		controlPanel.add(markPanel, BorderLayout.EAST);

		textPane.addCaretListener(this);
		formulaDoc.addDocumentListener(this);
		// ---
		headPane.setLayout(new BorderLayout());
		JPanel northHeadPane = new JPanel();
		northHeadPane.setPreferredSize(new Dimension(100, 10));
		// The trees sit above the text pane, with the divider placed TEXTPHEIGHT pixels from the
		// top.
		splitPane = new CustomSplitPane(JSplitPane.VERTICAL_SPLIT, headPane, bottomPane, CustomSplitPane.RIGHTORBOTTOM);
		splitPane.setDividerLocation(TEXTPHEIGHT);
		splitPane.setDividerSize(8);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		add(splitPane, BorderLayout.CENTER);

		// 属性面板
		fieldPane.setLayout(new BorderLayout());
		fieldPane.setBorder(BorderFactory.createLoweredBevelBorder());
		JPanel fieldLabelPane = new JPanel();// 系统参数标签的面板
		fieldLabelPane.setLayout(new BorderLayout());
		JLabel fieldLabel = new JLabel("  关键字与参数赋值: ");// 系统参数面板的标签
		fieldLabel.setForeground(Color.white);
		fieldLabelPane.add(fieldLabel, BorderLayout.WEST);
		Dimension labelHeight = new Dimension(200, 18);
		fieldLabelPane.setPreferredSize(labelHeight);
		fieldLabelPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		fieldLabelPane.setBackground(Color.decode("#808080"));
		feldsTree = getFeldsTree();
		feldsTreeSPane.setViewportView(feldsTree);
		feldsTreeSPane.setBorder(BorderFactory.createLineBorder(Color.black));
		fieldPane.add(feldsTreeSPane);
		feldsTree.addMouseListener(this);
		feldsTree.addTreeSelectionListener(this);
		feldsTree.setRequestFocusEnabled(false);// 设置树不可获得焦点，防止获取了焦点而失去光标甚至补入处
		fieldPane.add(fieldLabelPane, BorderLayout.NORTH);

		JPanel funcAndOpraPane = new JPanel();
		funcAndOpraPane.setLayout(new BorderLayout());

		// Left side holds the keyword and parameter tree; right side holds the nested operator and
		// function split built below.
		fieldSplitPane = new CustomSplitPane(JSplitPane.HORIZONTAL_SPLIT, fieldPane, funcAndOpraPane, CustomSplitPane.LEFTORTOP);
		fieldSplitPane.setDividerLocation(FIELDPWIDTH);
		fieldSplitPane.setDividerSize(8);
		fieldSplitPane.setBorder(BorderFactory.createEmptyBorder());
		headPane.add(fieldSplitPane, BorderLayout.CENTER);

		// 函数面板
		functionsTree = getFunctionsTree();
		funcTreeSPane.setViewportView(functionsTree);
		funcTreeSPane.setBorder(BorderFactory.createLineBorder(Color.black));
		functionPane.setLayout(new BorderLayout());
		functionPane.add(funcTreeSPane, BorderLayout.CENTER);
		functionPane.setBorder(BorderFactory.createLoweredBevelBorder());
		functionsTree.addMouseListener(this);
		functionsTree.addTreeSelectionListener(this);
		functionsTree.setRequestFocusEnabled(false);// 设置树不可获得焦点，防止获取了焦点而失去光标甚至补入处
		// 函数面板Panel标签
		JPanel functionLabelPane = new JPanel();// 系统函数标签的面板
		functionLabelPane.setLayout(new BorderLayout());
		JLabel functionLabel = new JLabel("  函数与规则调用: ");// 系统函数面板的标签
		functionLabel.setForeground(Color.white);
		functionLabelPane.add(functionLabel, BorderLayout.WEST);
		functionLabelPane.setPreferredSize(labelHeight);
		functionLabelPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		functionLabelPane.setBackground(Color.decode("#808080"));
		functionPane.add(functionLabelPane, BorderLayout.NORTH);

		// 操作符面板
		operatorTree = getOperatorTree();
		JScrollPane operTreeSPane = new JScrollPane();
		operTreeSPane.setViewportView(operatorTree);
		operatorTree.addMouseListener(this);
		operatorTree.addTreeSelectionListener(this);
		operatorTree.setRequestFocusEnabled(false);// 设置树不可获得焦点，防止获取了焦点而失去光标甚至补入处
		operTreeSPane.setBorder(BorderFactory.createLineBorder(Color.black));
		operaterPane.setLayout(new BorderLayout());
		operaterPane.add(operTreeSPane, BorderLayout.CENTER);
		operaterPane.setBorder(BorderFactory.createLoweredBevelBorder());

		funcSplitPane = new CustomSplitPane(JSplitPane.HORIZONTAL_SPLIT, operaterPane, functionPane, CustomSplitPane.LEFTORTOP);
		funcSplitPane.setDividerLocation(FUNCTIONPWIDTH);
		funcSplitPane.setDividerSize(8);
		funcSplitPane.setBorder(BorderFactory.createEmptyBorder());
		funcAndOpraPane.add(funcSplitPane, BorderLayout.CENTER);
		// 操作符面板标签
		JPanel opratorLabelPane = new JPanel();// 操作符标签的面板
		opratorLabelPane.setLayout(new BorderLayout());
		JLabel opratorLabel = new JLabel("  操作符与连接符: ");// 操作符面板的标签
		opratorLabel.setForeground(Color.white);
		opratorLabelPane.add(opratorLabel, BorderLayout.WEST);
		opratorLabelPane.setPreferredSize(labelHeight);
		opratorLabelPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		opratorLabelPane.setBackground(Color.decode("#808080"));
		operaterPane.add(opratorLabelPane, BorderLayout.NORTH);
	}

	private JTree getFunctionsTree()
	{
		// The first group is keyed by Function objects with empty values, so buildTree turns them
		// into FunctionNodes. The second group holds rule calls, for which the display and
		// inserted text are the same string.
		ArrayList<ElementGroup> list = new ArrayList<ElementGroup>(2);
		ElementGroup group = new ElementGroup("函数调用");
		HashMap<Object, String> map = new HashMap<Object, String>();
		for (int i = 0; i < functions.size(); i++)
		{
			Function funName = (Function) functions.get(i);
			map.put(funName, "");
		}
		group.setGroup(map);
		list.add(group);

		ElementGroup group1 = new ElementGroup("规则调用");
		HashMap<Object, String> map1 = new HashMap<Object, String>();
		for (Iterator it = hm.keySet().iterator(); it.hasNext();)
		{
			String s = (String) it.next();
			// 过滤掉自己本身
			if (!s.equals(wrapper.getId()))
			{
				map1.put("@规则调用('" + s + "')", "@规则调用('" + s + "')");
			}
		}
		group1.setGroup(map1);
		list.add(group1);
		return buildTree(list, "函数");
	}

	private JTree getOperatorTree()
	{
		// Each entry maps the display name to inserted text padded with spaces on both sides, so
		// operators do not fuse with neighbouring tokens.
		ArrayList<ElementGroup> list = new ArrayList<ElementGroup>(2);
		ElementGroup group = new ElementGroup("操作符");
		HashMap<Object, String> map = new HashMap<Object, String>();
		map.put("等于", " = ");
		map.put("等于(赋值)", " := ");
		map.put("不等于", " != ");
		map.put("大于", " > ");
		map.put("小于", " < ");
		map.put("大等于", " >= ");
		map.put("小等于", " <= ");
		group.setGroup(map);
		list.add(group);

		group = new ElementGroup("连接符");
		map = new HashMap<Object, String>();
		map.put("并且", " and ");
		map.put("或者", " or ");
		group.setGroup(map);
		list.add(group);
		return buildTree(list, "操作");
	}

	private JTree getFeldsTree()
	{
		ArrayList<ElementGroup> list = new ArrayList<ElementGroup>(2);

		ElementGroup group = new ElementGroup("关键字");
		HashMap<Object, String> map = new HashMap<Object, String>();
		// The keyword templates insert line breaks and empty brace blocks for the user to fill in.
		map.put("如果", "如果\n");
		map.put("那么", "那么{ \n \n}");
		map.put("否则", "否则{ \n \n}");
		map.put("如果那么", "如果\n\n那么{\n \n}");
		map.put("如果那么否则", "如果\n\n那么{\n \n}否则{\n \n}");
		group.setGroup(map);
		list.add(group);
		// 添加参数
		group = new ElementGroup("参数");
		map = new HashMap<Object, String>();
		// 属性参数列表
		for (int i = 0; i < parameters.size(); i++)
		{
			Parameter param = (Parameter) parameters.get(i);
			// The display text is name[paramType;dataType]. For name "age" with types P and D this
			// is "age[P;D]", and the inserted text is "$" followed by the parameter's string form.
			String str = param.getName() + "" + "[" + param.getParamType() + ";" + param.getDataType() + "]";
			map.put(str, "$" + parameters.get(i));
		}
		group.setGroup(map);
		list.add(group);
		return buildTree(list, "参数");
	}

	/**
	 * Returns null when elements is null. Otherwise every group becomes a child of a hidden root.
	 * Within a group, node order follows HashMap iteration, so equal display keys collapse into
	 * one node.
	 */
	public JTree buildTree(List<ElementGroup> elements, String treeName)
	{
		JTree tree = null;

		if (elements != null)
		{
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(treeName);
			for (int i = 0; i < elements.size(); i++)
			{
				ElementGroup group = elements.get(i);
				Map<Object, String> hm = group.getGroup();
				DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group.getGroupName());

				root.add(groupNode);
				Iterator<?> it = hm.keySet().iterator();

				while (it.hasNext())
				{
					Object s = it.next();
					Object v = hm.get(s);
					// A Function key yields a FunctionNode, so the double-click handler can prompt
					// for its arguments. Any other key yields a plain RuleNode.
					if (s instanceof Function)
					{
						groupNode.add(new FunctionNode((Function) s, (String) v));
					}
					else
					{
						groupNode.add(new RuleNode(s, v));// 左侧为显示文本，右侧为将被插入到公式编辑框中的字段。
					}
				}
			}
			tree = new JTree(root);
			tree.setRootVisible(false);
			// With the root hidden, row 0 is the first group node, so only that group starts
			// expanded.
			tree.expandRow(0);
			tree.setEditable(false);// 规则库的Tree始终为不可编辑的状态
			return tree;
		}
		else
		{
			return tree;
		}
	}

	class FunctionNode extends RuleNode
	{
		private static final long serialVersionUID = 1L;

		@SuppressWarnings("hiding")
		private Function function;

		public FunctionNode(Function theObject, String toElementString)
		{
			super(theObject, toElementString);
			String refStr = theObject.getRefStr();
			String name = "";
			if (refStr != null)
			{
				name = theObject.getRefStr();
			}
			else
			{
				name = "@" + theObject.getName() + "()";
			}
			setTheObject(name);// 设置显示在Tree中的结果
			setToElementStr(" " + name + " ");// 设置鼠标双击所插入的结果
			this.function = theObject;
		}

		public Function getFunction()
		{
			return this.function;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
		// Any click on a tree moves focus back to the text pane. The selection bounds are saved
		// and restored, because regaining focus would otherwise select all the text.
		if (e.getComponent() instanceof JTree)
		{
			// 双击操作面板时不能选中公式文本框的文字，
			// 所以要恢复一下selectionstart和selectionend，否则整个文字会被选中
			int start = textPane.getSelectionStart();
			int end = textPane.getSelectionEnd();

			textPane.requestFocus();

			textPane.setSelectionStart(start);
			textPane.setSelectionEnd(end);

			if (e.getClickCount() == 2)
			{
				JTree tree = (JTree) e.getSource();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (node instanceof IRuleElement)
				{
					/* 带参数的函数先弹出参数输入框 */
					if (node instanceof FunctionNode)
					{
						FunctionNode fNone = (FunctionNode) node;
						Function function = fNone.getFunction();
						Point p = e.getPoint();
						// Converts to screen coordinates so the argument dialog opens near the
						// clicked node.
						SwingUtilities.convertPointToScreen(p, tree);
						// For a function that takes arguments, the dialog's result overwrites the
						// node's insert text before insertion. Cancelling returns before anything
						// is inserted or restyled.
						if (function.sizeArgsList() > 0)
						{
							ParameterInputDialog dialog = new ParameterInputDialog((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this), p, function);
							if (!dialog.isOK())
								return;// 如果点击了取消，则不执行插入动作。
							fNone.setToElementStr(dialog.getFunValueStr());
						}
						insertText(tree, (IRuleElement) node);
					}
					else
						insertText(tree, (IRuleElement) node);

					// The text is restyled after insertion because a mouse insertion produces no
					// keyReleased event.
					highlightKeywords();
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// The popup appears only for a right press on the text pane while the panel is editable.
		if (e.getSource() instanceof EditorTextPane && SwingUtilities.isRightMouseButton(e) && editable)
		{
			new PopupMenu(textPane).show(textPane, e.getX(), e.getY());
		}
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * The tree that last reported a selection, used so that only one tree shows a selection at a
	 * time.
	 */
	private JTree currentTree = null;

	public void valueChanged(TreeSelectionEvent e)
	{
		if (currentTree == null)
		{
			currentTree = (JTree) e.getSource();
		}
		else
		{
			if (currentTree != (JTree) e.getSource())
			{
				// clearSelection fires valueChanged again with the old tree as source. Because
				// currentTree is reassigned only afterwards, that nested call finds the same tree
				// and does nothing.
				currentTree.clearSelection();
				currentTree.repaint();
				currentTree = (JTree) e.getSource();
			}
		}
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	public void insertUpdate(DocumentEvent e)
	{
		// Each insertion or removal copies the full text into the wrapper, so the wrapper stays
		// current even for edits made without a key release, such as paste or a tree insertion.
		wrapper.setRulesText(textPane.getText());
	}

	public void removeUpdate(DocumentEvent e)
	{
		wrapper.setRulesText(textPane.getText());
	}

	public void caretUpdate(CaretEvent e)
	{
		// The root element's child index for the caret offset is the zero-based line. For example,
		// a caret just after the first line break gives row 1, which the text pane and mark panel
		// then highlight.
		int pos = textPane.getCaretPosition();
		Element elem = formulaDoc.getDefaultRootElement();
		int row = elem.getElementIndex(pos);
		textPane.setCurrentRow(row);
		markPanel.refreshPanel();
	}

	/**
	 * 将值插入到 textPane 当中
	 * 
	 * @param tree
	 * @param node
	 */
	private void insertText(JTree tree, IRuleElement node)
	{
		if (tree != null)
		{
			if (node != null)
			{
				// replaceSelection inserts at the caret when nothing is selected, and replaces the
				// selected text otherwise.
				insertString(node.getToElementStr());
				textPane.requestFocus();
			}
		}
	}

	/**
	 * 用值替换 textPane 当前选中的文本
	 * 
	 * @param str
	 */
	private void insertString(String str)
	{
		textPane.replaceSelection(str);
	}

	public void parseChangedText()
	{
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
		// Restyles after every key release, including keys that do not change the text.
		highlightKeywords();
	}

	public void keyTyped(KeyEvent e)
	{
	}
}
