/*
 * Prepares rule sets on the server and drives the Studio resource tree with synthetic mouse
 * events. startOnServer brings up the server and Studio, gives the main editor the admin login,
 * closes any open rule set and reloads the tree. ruleSetOnServer creates, fills and saves a rule
 * set and then refreshes, so its node is present when tests look it up by text. Mouse presses are
 * queued on the event thread and followed by settle, which returns once the press and the work it
 * queued are handled, or once a modal dialog is showing.
 */
package com.obmerex.shufflestudio;

import com.obmerex.shuffleserver.TestServer;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 连着测试服务的Studio：在服务端备好规则集；像用户一样在树上用鼠标，按节点的文字找到它，双击或右键，取出弹出的菜单。
 */
public class ViewsDriver {

	/** 启动连着测试服务的Studio：带admin的会话，不保存地关掉打开的规则集，重新列出资源树 */
	public static void startOnServer() throws Exception {
		TestServer.start();
		StudioDriver.startStudio();
		// Set every time so the editor holds the admin login even when startStudio returned early
		// because Studio was already running.
		MainEditor.getMainEditor().setUserInfo(TestServer.admin());
		closeRuleSet();
		refresh();
	}

	/** 不保存地关掉打开的规则集 */
	public static void closeRuleSet() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A null rule set with false flags empties the editor without a save prompt.
				MainEditor.getMainEditor().reloadRuleSetView(null, false, false, null, null);
			}
		});
	}

	/** 刷新资源树 */
	public static void refresh() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MainEditor.getMainEditor().reloadResourceView();
			}
		});
	}

	/** 在服务端新建规则集（检出给admin），放入这些规则后保存，再刷新资源树；资源树中显示为“id名称” */
	public static void ruleSetOnServer(String id, ModelWrapper... rules) throws Exception {
		// The name is id + "名称", which is the text later looked up in the tree; e.g.
		// ruleSetOnServer("A") appears as "A名称".
		TestServer.call("create", "id", id, "name", id + "名称", "desc", "", "levels", "", "type", "", "appsign", "",
				"publishext", "", "forder", "default");
		RuleSetWrapper rs = (RuleSetWrapper) ((Map) TestServer.call("open", "rsId", id).getObj()).get("rsWra");
		// Free-text rules and table rules go into separate lists; any other wrapper type fails the
		// cast to RulesTableWrapper.
		for (ModelWrapper rule : rules) {
			if (rule instanceof RulesFreeWrapper)
				rs.addRulesFreeList((RulesFreeWrapper) rule, "MODLE_ADD");
			else
				rs.addRulesTableList((RulesTableWrapper) rule, "MODLE_ADD");
		}
		TestServer.call("save", "rsWra", rs);
		refresh();
	}

	/** 资源树 */
	public static JTree resourceTree() {
		return MainEditor.getMainEditor().getResourceViewPanel().getJTree();
	}

	/** 文字为text的节点，没有时为null */
	public static DefaultMutableTreeNode node(JTree tree, String text) {
		// Breadth-first from the root, so the shallowest node whose toString equals text wins.
		Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (text.equals(node.toString()))
				return node;
		}
		return null;
	}

	/** 在节点上双击（处理完或弹出模态框后返回） */
	public static void doubleClick(JTree tree, String text) throws Exception {
		press(tree, text, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 2);
	}

	/** 在节点上右键，返回最后弹出的菜单 */
	public static JPopupMenu rightClick(JTree tree, String text) throws Exception {
		press(tree, text, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 1);
		// The popup opened by the press is the first element of the menu selection path.
		MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
		return (JPopupMenu) shown[0];
	}

	private static void press(final JTree tree, String text, final int mask, final int button, final int clicks)
			throws Exception {
		DefaultMutableTreeNode node = node(tree, text);
		if (node == null)
			throw new AssertionError("树中没有 " + text);
		// makeVisible expands the parents so getPathBounds has bounds to return, and the press
		// lands at the centre of the node's row.
		final TreePath path = new TreePath(node.getPath());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tree.makeVisible(path);
				Rectangle r = tree.getPathBounds(path);
				// clicks is the event's click count, so 2 makes a single press count as a
				// double-click.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask,
						r.x + r.width / 2, r.y + r.height / 2, clicks, false, button));
			}
		});
		settle();
	}

	/** 等事件线程处理完已排入的事件（或停在弹出的模态框上） */
	public static void settle() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
}
