/*
 * Drives the decision-tree and rules-flow editors through their Swing UI (popup menus, dialogs,
 * toolbar buttons, synthetic mouse events) and checks the model objects behind them. The editors
 * are started once per class, and each test gets a rule set with an integer input 年龄, a string
 * output 结果 and a tree T1 registered on it. menu picks a tree node's graph cell and clicks a popup
 * item. shape turns a model tree into a compact string, so one assertion checks a whole structure.
 * cell maps flow node or link ids to graph cells, and frame polls for a standalone window.
 * Persistence tests reopen the rule set and compare the reloaded wrappers with the edited ones.
 */
package com.obmerex.shufflestudio.editor;

import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.editor.EditorDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulesflow.RulesFlowGraph;
import com.obmerex.shufflestudio.editor.rulesflow.dialog.NewRulesflowDialog;
import com.obmerex.shufflestudio.editor.rulesflow.dialog.RuleSelectedDialog;
import com.obmerex.shufflestudio.editor.rulesflow.dialog.RulesFlowConditionDialog;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulestree.RulesTreeGraph;
import com.obmerex.shufflestudio.editor.rulestree.dialog.ConditionDefineDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.NewRulesTreeDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.OperationDefineDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.OperationWizardDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.TextEditor;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 决策树与规则流编辑器：新建、插入与删除节点、条件与操作对话框、连线、节点规则与连线条件、缩放、保存后重开。
 */
public class TreeAndFlowEditorsTest {

	/**
	 * Panel of the rule set opened for the current test. Tests that reopen the rule set reassign
	 * it, so that later openEditor calls use the new panel.
	 */
	private RuleSetEditorPanel panel;

	/**
	 * Tree T1 from setup. The tests expect its root's first child to be an IfTreeNode with a yes
	 * child at index 0 and a no child at index 1.
	 */
	private RulesTreeWrapper tree;

	@BeforeClass
	public static void studio() throws Exception {
		startEditors();
	}

	@Before
	public void openTree() throws Exception {
		// Name/type pairs define the input parameters. Here there is one integer parameter, 年龄,
		// which the condition and operation dialogs list under 输入参数.
		panel = openRuleSet("年龄", "integer");
		// The output 结果 is what the operation wizard's target combo selects, and what the
		// assignments in the tests write to.
		RuleSetEditorPanel.getRuleSet().getParamWrapper().addParameters(Parameter.createParam("结果", "string", "输出"));
		tree = RulesTreeWrapper.createRuleWrapper("T1", "年龄判断");
		// Registering T1 under the name 年龄判断 is what lets the rule-call popup offer 年龄判断 and
		// insert @规则调用('T1').
		RuleSetEditorPanel.getRuleSet().addRulesTreeList(tree, "MODLE_ADD");
	}

	/** 单击选中决策树节点（只有根节点时即其单元），再右键点菜单项 */
	private static void menu(RulesTreeGraph graph, RulesTreeNode node, String item) throws Exception {
		// A root that has no children is picked through the graph's first root cell rather than
		// graphNodeMap. This is the case after 删除全部分支 leaves only 开始.
		Object cell = node.isRoot() && node.isLeaf() ? graph.getRoots()[0] : graph.graphNodeMap.get(node);
		// Selecting first makes the popup act on this node. The popup is then opened at the cell's
		// own position and the item is clicked by its label.
		select(graph, cell);
		Point2D p = at(graph, cell);
		item(popup(graph, (int) p.getX(), (int) p.getY()), item);
	}

	/** 节点的形状：名称，是/否分支以+/-标出 */
	private static String shape(RulesTreeNode node) {
		// Children of an IfTreeNode get "+" when isThenNode is true and "-" otherwise. Other nodes
		// get no sign, and the node's toString follows.
		String s = (node.getParent() instanceof IfTreeNode ? node.isThenNode() ? "+" : "-" : "") + node;
		// Children are rendered recursively, with "(" before the first and "," between the rest.
		// For example, a start node holding a condition with operations 操作1 (yes) and 操作2 (no)
		// gives 开始(条件(+操作1,-操作2)).
		for (int i = 0; i < node.getChildCount(); i++)
			s += (i == 0 ? "(" : ",") + shape((RulesTreeNode) node.getChildAt(i));
		// The bracket is closed only when at least one child was written, so a leaf is just its
		// name.
		return node.getChildCount() > 0 ? s + ")" : s;
	}

	@Test
	public void newTreeRule() throws Exception {
		// The new-tree item sits in the rule-set tree popup for the category labelled by
		// menuLabel(4). Field 0 of the dialog is the id and field 1 is the name.
		click(button(treeMenu(panel, menuLabel(4)), "新建决策树规则"));
		Window dlg = window(NewRulesTreeDialog.class);
		type(dlg, 0, "T2");
		type(dlg, 1, "收入判断");
		close(dlg, "确定");

		RulesTreeWrapper created = (RulesTreeWrapper) RuleSetEditorPanel.getRuleSet().getRule("T2");
		// A tree created from the dialog already holds one condition with a yes operation and a no
		// operation.
		assertEquals("开始(条件(+操作1,-操作2))", shape(created.getRootTreeNode()));
		// The new rule also appears in the rule-set tree, where its popup starts with 打开.
		assertEquals("打开", ((JMenuItem) treeMenu(panel, created).getComponent(0)).getText());
	}

	@Test
	public void insertConditionAndOperationNodes() throws Exception {
		RulesTreeGraph graph = openEditor(panel, tree, RulesTreeGraph.class);
		RulesTreeNode root = tree.getRootTreeNode();
		IfTreeNode ifNode = (IfTreeNode) root.getChildAt(0);
		// Each step acts on whatever is ifNode's child 1 at that moment, so the inserts nest.
		// First a condition with two operations is added under 操作2. Next a condition is put
		// between ifNode and 操作2, and 操作2 stays on its no branch. Last an operation is put above
		// that new condition.
		menu(graph, (RulesTreeNode) ifNode.getChildAt(1), "节点后插入条件节点");
		menu(graph, (RulesTreeNode) ifNode.getChildAt(1), "节点前插入条件节点");
		menu(graph, (RulesTreeNode) ifNode.getChildAt(1), "节点前插入操作节点");
		// 插入的节点留在原节点的是/否分支上
		assertEquals("开始(条件(+操作1,-操作(条件(-操作2(条件(+操作,-操作)),+操作))))", shape(root));
	}

	@Test
	public void deleteBranchesAndNodes() throws Exception {
		RulesTreeGraph graph = openEditor(panel, tree, RulesTreeGraph.class);
		RulesTreeNode root = tree.getRootTreeNode();
		IfTreeNode ifNode = (IfTreeNode) root.getChildAt(0);
		// After these two inserts, both 操作1 and 操作2 carry a condition with two operations.
		menu(graph, (RulesTreeNode) ifNode.getChildAt(1), "节点后插入条件节点");
		menu(graph, (RulesTreeNode) ifNode.getChildAt(0), "节点后插入条件节点");
		// Deleting the yes branch drops 操作1 with its subtree. A fresh 操作 is added as the yes child
		// after the no child.
		menu(graph, ifNode, "删除'是'分支");
		assertEquals("开始(条件(-操作2(条件(+操作,-操作)),+操作))", shape(root));
		// Child 0 is now 操作2. Deleting only that node lifts its condition into its place on the no
		// branch, and the yes child moves to the front.
		menu(graph, (RulesTreeNode) ifNode.getChildAt(0), "删除节点本身");
		assertEquals("开始(条件(+操作,-条件(+操作,-操作)))", shape(root));
		// Deleting the no branch swaps the lifted condition for a plain operation.
		menu(graph, ifNode, "删除'否'分支");
		assertEquals("开始(条件(+操作,-操作))", shape(root));
		// Deleting all branches removes the condition itself, so only 开始 is left. The insert that
		// follows goes through the root-only case in menu.
		menu(graph, ifNode, "删除全部分支");
		assertEquals("开始", shape(root));
		menu(graph, root, "节点后插入条件节点");
		assertEquals("开始(条件(+操作,-操作))", shape(root));
	}

	@Test
	public void conditionDialogWithThePopup() throws Exception {
		RulesTreeGraph graph = openEditor(panel, tree, RulesTreeGraph.class);
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		// Double-clicking the condition node's cell opens its definition dialog. Field 0 holds the
		// description and field 1 the condition text.
		doubleClick(graph, at(graph, graph.graphNodeMap.get(ifNode)));
		Window dlg = window(ConditionDefineDialog.class);
		type(dlg, 0, "成年");
		TextEditor area = find(dlg, TextEditor.class).get(0);
		// Popup items insert at the caret. Here the text is " 18", then ">= 18" after the operator
		// item, then "$年龄>= 18" after the parameter item, both inserted at caret 0.
		type(dlg, 1, " 18");
		area.setCaretPosition(0);
		item(popup(area, 5, 5), "运算符", ">=");
		area.setCaretPosition(0);
		item(popup(area, 5, 5), "参数列表", "输入参数", "年龄");
		area.append(" and ");
		area.setCaretPosition(area.getText().length());
		// With the caret at the end, picking the rule by its name 年龄判断 inserts the call by its id,
		// 'T1'.
		item(popup(area, 5, 5), "规则调用", "年龄判断");
		close(dlg, "保存");
		assertEquals("成年", ifNode.getDesc());
		assertEquals("$年龄>= 18 and @规则调用('T1')", ifNode.getCondition());
	}

	@Test
	public void operationDialogWithTheWizard() throws Exception {
		// A second tree is registered so that the wizard's rule-call combo can offer 收入判断, which
		// resolves to 'T2'.
		RuleSetEditorPanel.getRuleSet().addRulesTreeList(RulesTreeWrapper.createRuleWrapper("T2", "收入判断"),
				"MODLE_ADD");
		RulesTreeGraph graph = openEditor(panel, tree, RulesTreeGraph.class);
		ThenTreeNode yes = (ThenTreeNode) tree.getRootTreeNode().getChildAt(0).getChildAt(0);
		doubleClick(graph, at(graph, graph.graphNodeMap.get(yes)));
		Window dlg = window(OperationDefineDialog.class);
		JToolBar bar = find(dlg, JToolBar.class).get(0);
		// 赋值语句：参数，右键菜单插入函数与参数
		click(button(bar, "addOp.png"));
		Window wizard = window(OperationWizardDialog.class);
		// Combo 0 is the assignment target. The text area receives the expression.
		find(wizard, JComboBox.class).get(0).setSelectedItem("结果");
		TextEditor area = find(wizard, TextEditor.class).get(0);
		item(popup(area, 5, 5), "函数列表", "取整");
		// The function item leaves "@取整()" in the area. Caret 4 sits just after "@取整(", so the
		// parameter lands inside the brackets and the result is $结果:=@取整($年龄).
		area.setCaretPosition(4);
		item(popup(area, 5, 5), "参数列表", "输入参数", "年龄");
		close(wizard, "添加");
		// 函数调用
		click(button(bar, "addOp.png"));
		wizard = window(OperationWizardDialog.class);
		// The mode button switches the wizard to function calls. Combo 1 picks the function and
		// field 1 takes its argument.
		button(wizard, "函数调用").doClick();
		find(wizard, JComboBox.class).get(1).setSelectedItem("取整");
		type(wizard, 1, "$年龄");
		close(wizard, "添加");
		// 规则调用
		click(button(bar, "addOp.png"));
		wizard = window(OperationWizardDialog.class);
		// In rule-call mode combo 2 lists the rules by name.
		button(wizard, "规则调用").doClick();
		find(wizard, JComboBox.class).get(2).setSelectedItem("收入判断");
		close(wizard, "添加");
		// 删除第二条，在表格中改第一条
		final JTable table = find(dlg, JTable.class).get(0);
		// Row 1 is the function call added second, and this is the row that gets deleted.
		table.setRowSelectionInterval(1, 1);
		click(button(bar, "deleteOp.png"));
		// The cell is edited on the event thread through edt. The cell editor is a container, and
		// its JTextArea gets "+1" appended to the first row's assignment.
		edt(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
				table.editCellAt(0, 1);
				find((Container) table.getEditorComponent(), JTextArea.class).get(0).append("+1");
			}
		});
		close(dlg, "保存");

		// Only the edited assignment and the rule call remain, and saving the dialog writes them
		// to the yes node.
		assertEquals(Arrays.asList("$结果:=@取整($年龄)+1", "@规则调用('T2')"), yes.getOperations());
	}

	@Test
	public void treeIsSavedAndReopened() throws Exception {
		RulesTreeGraph graph = openEditor(panel, tree, RulesTreeGraph.class);
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		// The no branch gets a condition with two operations. The condition and operation below
		// are then set straight on the model, not through the dialogs.
		menu(graph, (RulesTreeNode) ifNode.getChildAt(1), "节点后插入条件节点");
		ifNode.setCondition("$年龄>=18");
		((ThenTreeNode) ifNode.getChildAt(0)).addOperation("$结果:='成年'");

		// 插入的条件节点尚无条件
		panel = reopen(RuleSetEditorPanel.getRuleSet());
		RulesTreeWrapper back = (RulesTreeWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1");
		// The reloaded tree must match the edited one both in its text translation and in its
		// shape.
		assertEquals(tree.translate2Text().toString(), back.translate2Text().toString());
		assertEquals(shape(tree.getRootTreeNode()), shape(back.getRootTreeNode()));
		// 重开后编辑器画出每个节点，改动再保存后仍在
		graph = openEditor(panel, back, RulesTreeGraph.class);
		// Seven cells are drawn: 开始, the condition, its two operations, and the inserted condition
		// with its two operations.
		assertEquals(7, graph.graphNodeMap.size());
		// The yes operation of the reloaded tree gets a new condition. The second reopen checks
		// that this edit also persists.
		menu(graph, (RulesTreeNode) back.getRootTreeNode().getChildAt(0).getChildAt(0), "节点后插入条件节点");
		String edited = shape(back.getRootTreeNode());
		reopen(RuleSetEditorPanel.getRuleSet());
		assertEquals(edited, shape(((RulesTreeWrapper) RuleSetEditorPanel.getRuleSet().getRule("T1")).getRootTreeNode()));
	}

	@Test
	public void newFlowRule() throws Exception {
		// The new-flow item sits in the popup for the category labelled by menuLabel(6).
		click(button(treeMenu(panel, menuLabel(6)), "新建决策流规则"));
		Window dlg = window(NewRulesflowDialog.class);
		type(dlg, 0, "F1");
		type(dlg, 1, "审批流程");
		close(dlg, "确定");

		RulesFlowWrapper flow = (RulesFlowWrapper) RuleSetEditorPanel.getRuleSet().getRule("F1");
		// A new flow starts with two flow nodes. The next test refers to them as node0 and node1.
		assertEquals(2, flow.sizeFlowNode());
		assertEquals("打开", ((JMenuItem) treeMenu(panel, flow).getComponent(0)).getText());
	}

	@Test
	public void flowIsEditedSavedAndReopened() throws Exception {
		RulesFlowWrapper flow = RulesFlowWrapper.createRuleFlowWrapper("F1", "审批流程");
		RuleSetEditorPanel.getRuleSet().addRulesFlowList(flow, "MODLE_ADD");
		RulesFlowGraph graph = openEditor(panel, flow, RulesFlowGraph.class);
		// The flow editor's toolbar is the first JToolBar inside the panel.
		JToolBar bar = find(panel, JToolBar.class).get(0);
		// 添加一个节点，删除node1(连同开始节点到它的连线)
		click(button(bar, "添加节点"));
		select(graph, cell(graph, "node1"));
		click(button(bar, "删除节点"));
		sync();
		FlowNode start = flow.getFlowNode("node0");
		// node0 lost its only link together with node1.
		assertEquals(0, start.sizeLinkList());
		// 从开始节点连到新节点
		Point2D from = at(graph, cell(graph, "node0")), to = at(graph, cell(graph, "node2"));
		// A press on node0, a drag to node2 and a release there draw a link. sync lets the graph
		// finish before the model is read.
		mouse(graph, MouseEvent.MOUSE_PRESSED, (int) from.getX(), (int) from.getY(), false, 1);
		mouse(graph, MouseEvent.MOUSE_DRAGGED, (int) to.getX(), (int) to.getY(), false, 0);
		mouse(graph, MouseEvent.MOUSE_RELEASED, (int) to.getX(), (int) to.getY(), false, 1);
		sync();
		// The new link is the first entry of node0's link list.
		Link link = start.getLinkListValue(0);
		assertEquals("node2", link.getTarget());
		// 节点绑定规则
		doubleClick(graph, at(graph, cell(graph, "node2")));
		Window dlg = window(RuleSelectedDialog.class);
		type(dlg, 0, "审批");
		find(dlg, JTabbedPane.class).get(0).setSelectedIndex(3);
		button(dlg, "thumb_down.png").doClick();
		close(dlg, "确定");
		// 连线条件
		doubleClick(graph, at(graph, cell(graph, link.getId())));
		dlg = window(RulesFlowConditionDialog.class);
		type(dlg, 0, "成年");
		type(dlg, 1, "$年龄>=18");
		close(dlg, "保存");
		// 缩放
		click(button(bar, "放大节点"));
		sync();
		// One zoom step brings the scale to 1.2. The scale is reset before reopening.
		assertEquals(1.2, graph.getScale(), 0.001);
		click(button(bar, "恢复到正常大小"));

		panel = reopen(RuleSetEditorPanel.getRuleSet());
		RulesFlowWrapper back = (RulesFlowWrapper) RuleSetEditorPanel.getRuleSet().getRule("F1");
		FlowNode node = back.getFlowNode("node2");
		assertEquals("审批", node.getDesc());
		assertEquals(Arrays.asList("T1"), node.getRefRules());
		assertNull(back.getFlowNode("node1"));
		Link backLink = back.getFlowNode("node0").getLinkListValue(0);
		assertEquals("node2", backLink.getTarget());
		assertEquals("成年", backLink.getDesc());
		assertEquals("$年龄>=18", backLink.getCondition());
		// 节点引用的规则已不在规则集中时，对话框照常打开，确定后只留下存在的规则
		node.getRefRules().add(0, "T0");
		graph = openEditor(panel, back, RulesFlowGraph.class);
		doubleClick(graph, at(graph, cell(graph, "node2")));
		close(window(RuleSelectedDialog.class), "确定");
		assertEquals(Arrays.asList("T1"), node.getRefRules());
	}

	/** 规则流图中节点或连线id对应的单元 */
	private static Object cell(RulesFlowGraph graph, String id) {
		// Every cell is treated as a DefaultMutableTreeNode. Nodes and links both carry a
		// ModelWrapper user object, so both are matched by getId.
		for (Object c : graph.getGraphLayoutCache().getCells(false, true, false, true)) {
			Object o = ((DefaultMutableTreeNode) c).getUserObject();
			if (o instanceof ModelWrapper && id.equals(((ModelWrapper) o).getId()))
				return c;
		}
		// An unknown id fails the test, with the id as the message.
		throw new AssertionError(id);
	}

	@Test
	public void mainsOpenTheirWindows() throws Exception {
		// The graph's main opens its own frame, which frame() finds and closes.
		RulesTreeGraph.main(new String[0]);
		close(frame(), null);

		// 独自运行时没有打开的规则集和登录用户
		UserInfo user = MainEditor.getMainEditor().getUserInfo();
		// The user is kept before this step and restored at the end, so the tests that follow
		// still see it.
		RuleSetEditorPanel.setRuleSet(null);
		// main runs on its own thread so that this thread is free to find and cancel the dialog.
		new Thread(new Runnable() {
			public void run() {
				OperationWizardDialog.main(new String[0]);
			}
		}).start();
		close(window(OperationWizardDialog.class), "取消");
		close(frame(), null);
		MainEditor.getMainEditor().setUserInfo(user);
	}

	/** 等待Studio主窗口之外的框架窗口出现 */
	private static JFrame frame() throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 seconds, for a showing JFrame other than the
		// studio's main frame.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && w != StudioApplication.mainFrame)
					return (JFrame) w;
			Thread.sleep(100);
		}
		throw new AssertionError("窗口未出现");
	}
}
