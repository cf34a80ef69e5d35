/*
 * Helps rule editor tests build sample rules and operate the editors with synthetic mouse and key
 * events. It opens a rule's editor inside a RuleSetEditorPanel, clicks cells in a JGraph,
 * right-clicks tree nodes and components to get their popup menus, walks menu paths, types into
 * text components and reads JOptionPane messages. Events that may open a modal dialog are posted
 * with invokeLater and followed by sync, an empty invokeAndWait that returns once they are
 * handled. Key typing runs entirely inside one invokeAndWait. It builds on StudioDriver's find,
 * window, click and close.
 */
package com.obmerex.shufflestudio.editor;

import static com.obmerex.shufflestudio.StudioDriver.*;

import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;
import com.obmerex.shufflestudio.ui.MainEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jgraph.JGraph;

/**
 * 规则编辑器测试的驱动：在规则集树、图形和文本框上像用户一样点鼠标，读出弹出菜单与提示框。
 */
public class EditorDriver {


	/** 打开带参数“年龄”“结果”的规则集，建决策树T1：年龄>=18时结果为“成年”（尚未加入规则集） */
	public static RulesTreeWrapper ageTree() throws Exception {
		// openRuleSet saves RS1 on the server and reopens it, so the 结果 parameter added next
		// exists only in the opened rule set, not on the server.
		openRuleSet("年龄", "integer");
		RuleSetEditorPanel.getRuleSet().getParamWrapper().addParameters(Parameter.createParam("结果", "string", "输出"));
		RulesTreeWrapper tree = RulesTreeWrapper.createRuleWrapper("T1", "年龄判断");
		// The new tree's root starts with an if node whose first child is its then node; together
		// they give "if $年龄>=18 then $结果:='成年'".
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		ifNode.setCondition("$年龄>=18");
		((ThenTreeNode) ifNode.getChildAt(0)).addOperation("$结果:='成年'");
		return tree;
	}
	/** 在事件线程上执行并等待 */
	public static void edt(Runnable r) throws Exception {
		// Blocks until r has run; calling it from the event thread itself throws an Error.
		SwingUtilities.invokeAndWait(r);
	}

	/** 规则集树第n项的名称 */
	public static String menuLabel(int n) {
		// The -1 limit keeps trailing empty items, so index n still matches the menu string when
		// it ends in empty names.
		return MainEditor.getMainEditor().rulesetmenu.split(";", -1)[n];
	}

	/** 像双击规则集树中的规则那样打开其编辑器，返回编辑器中某类的组件 */
	public static <T> T openEditor(final RuleSetEditorPanel panel, final ModelWrapper rule, Class<T> type)
			throws Exception {
		edt(new Runnable() {
			public void run() {
				// openEditer gets a new tree node wrapping the rule, as a double-click on the
				// rule's node would give it; validate lays out the new editor so find can see it
				// in the split pane.
				panel.openEditer(new DefaultMutableTreeNode(rule));
				panel.validate();
			}
		});
		// Returns the first component of the type in the split pane; if there is none, get(0)
		// throws IndexOutOfBoundsException.
		return find(panel.getJSplitPane(), type).get(0);
	}

	/** 图中某单元的中心点 */
	public static Point2D at(JGraph graph, Object cell) {
		// Centre of the cell's bounds in graph coordinates; e.g. x 10 and width 40 give a centre X
		// of 30.
		return new Point2D.Double(graph.getCellBounds(cell).getCenterX(), graph.getCellBounds(cell).getCenterY());
	}

	/** 在组件的某点按下（id为MOUSE_PRESSED等）左键或右键；可能打开模态对话框，不等待 */
	public static void mouse(final Component c, final int id, final int x, final int y, final boolean right,
			final int clicks) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// For a right click, popupTrigger is set to true, which is the flag Swing
				// components check before showing a context menu on press.
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
						right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, right,
						right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
			}
		});
	}

	/** 左键单击选中图中的单元 */
	public static void select(JGraph graph, Object cell) throws Exception {
		// Press and release at the cell's centre, with coordinates truncated to int; sync then
		// waits for both events.
		Point2D p = at(graph, cell);
		mouse(graph, MouseEvent.MOUSE_PRESSED, (int) p.getX(), (int) p.getY(), false, 1);
		mouse(graph, MouseEvent.MOUSE_RELEASED, (int) p.getX(), (int) p.getY(), false, 1);
		sync();
	}

	/** 双击组件的某点 */
	public static void doubleClick(Component c, Point2D p) {
		// A single press with click count 2 counts as a double-click. It is not synced, so it may
		// leave a modal dialog open.
		mouse(c, MouseEvent.MOUSE_PRESSED, (int) p.getX(), (int) p.getY(), false, 2);
	}

	/** 菜单中按路径（菜单名……菜单项，可只写到第一个空格前）点击一项 */
	public static void item(MenuElement menu, String... path) throws Exception {
		for (String key : path) {
			MenuElement found = null;
			// For a JMenu the items live in its popup menu. Each key matches exactly or as a
			// prefix followed by a space, e.g. "Add" matches "Add rule". If several items match,
			// the last one wins.
			for (MenuElement e : (menu instanceof JMenu ? ((JMenu) menu).getPopupMenu() : menu).getSubElements()) {
				String text = ((JMenuItem) e).getText();
				if (text.equals(key) || text.startsWith(key + " "))
					found = e;
			}
			if (found == null)
				throw new AssertionError("找不到菜单项 " + key);
			menu = found;
		}
		// Only the last element of the path is clicked; the menus before it are walked through
		// their elements, not opened.
		click((JMenuItem) menu);
		sync();
	}

	/** 等事件线程处理完已排队的事件 */
	public static void sync() throws Exception {
		edt(new Runnable() {
			public void run() {
			}
		});
	}

	/** 右键点击组件的某点，返回弹出的菜单 */
	public static JPopupMenu popup(Component c, int x, int y) throws Exception {
		// Clearing the selection path first makes sure the menu read afterwards is the one this
		// press opened.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, true, 1);
		sync();
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	/** 右键点击规则集树中用户对象为obj的节点 */
	public static JPopupMenu treeMenu(RuleSetEditorPanel panel, Object obj) throws Exception {
		JTree tree = find(panel, JTree.class).get(0);
		// Depth-first search by user object; if no node matches, nextElement throws
		// NoSuchElementException. The press lands 5 pixels inside the node's row.
		Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
		while (!obj.equals(node.getUserObject()))
			node = (DefaultMutableTreeNode) nodes.nextElement();
		Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
		return popup(tree, r.x + 5, r.y + 5);
	}

	/** 元素树（按根节点名找）中选中名为name的节点并双击 */
	public static void doubleClick(Container editor, String treeName, String name) throws Exception {
		for (final JTree tree : find(editor, JTree.class)) {
			// Element trees are told apart by the text of their root node.
			if (!treeName.equals(tree.getModel().getRoot().toString()))
				continue;
			Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			while (!name.equals(node.toString()))
				node = (DefaultMutableTreeNode) nodes.nextElement();
			final TreePath path = new TreePath(node.getPath());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tree.setSelectionPath(path);
					Rectangle r = tree.getPathBounds(path);
					// The node is selected first, then a MOUSE_CLICKED event with click count 2 is
					// dispatched 5 pixels inside its row as the double-click.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
							0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
				}
			});
			sync();
			return;
		}
		throw new AssertionError("找不到元素树 " + treeName);
	}

	/** 在文本框中逐字键入（回车用回车键），每键松开 */
	public static void keys(final JTextComponent c, final String text) throws Exception {
		edt(new Runnable() {
			public void run() {
				// A newline is sent as an Enter key press so the component's Enter handling runs.
				// Other characters go as KEY_TYPED. Every character is followed by a KEY_RELEASED.
				for (char ch : text.toCharArray()) {
					long now = System.currentTimeMillis();
					if (ch == '\n')
						c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, 0, KeyEvent.VK_ENTER, ch));
					else
						c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, ch));
					c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_A, ch));
				}
			}
		});
	}

	/** 等待提示框，读出其内容并关闭 */
	public static String message() throws Exception {
		Window w = window(JOptionPane.class);
		// The message is read before the dialog is disposed.
		String text = String.valueOf(find(w, JOptionPane.class).get(0).getMessage());
		close(w, null);
		return text;
	}

	/**
	 * 启动Studio；函数中有取整(integer)
	 */
	public static void startEditors() throws Exception {
		startStudio();
		// Adds 取整 with one integer argument only if the function list lacks it, so repeated calls
		// in one JVM keep a single copy.
		for (Object f : FuncEditerPanel.getWrapper().getAllFunctionsList())
			if ("取整".equals(((Function) f).getName()))
				return;
		Function round = new Function("取整", "com.obmerex.Round");
		round.addArgsList("integer");
		FuncEditerPanel.getWrapper().addFunctionsList(round);
	}
}
