/*
 * Exercises the parameter editor that the main toolbar's param.png button opens, in a studio
 * started against a test server. Each test opens a rule set with an integer 年龄 parameter and keeps
 * its ParametersWrapper, the editor panel and the panel's JTree. menu right-clicks a tree node by
 * label and clicks an item. The assertions read the model: categories in inputPS, each parameter's
 * ps, the rule set's parameter names, and attributes after 应用. The import test rewrites
 * shuffleParameters.xml on the classpath and always restores the old bytes.
 */
package com.obmerex.shufflestudio.editor.param;

import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shuffleserver.TestServer;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.view.NewParameterSortDialog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 参数定义：工具栏“参数”打开，分类的增删，参数的增删与转移，类型、别名、可选值、扩展属性（指标选择）与应用，导入参数。
 */
public class ParamEditerPanelTest {

	/**
	 * Parameter model of the rule set opened for the current test.
	 */
	private ParametersWrapper params;

	private ParamEditerPanel panel;

	private JTree tree;

	@BeforeClass
	public static void studio() throws Exception {
		// The server connection is needed because the guideline test inserts a row through
		// TestServer.
		startOnServer();
	}

	/** 打开规则集，按工具栏的“参数”按钮 */
	@Before
	public void openParameters() throws Exception {
		RuleSetEditorPanel ruleSetPanel = openRuleSet("年龄", "integer");
		params = RuleSetEditorPanel.getRuleSet().getParamWrapper();
		JToolBar bar = find(MainEditor.getMainEditor(), JToolBar.class).get(0);
		click(button(bar, "param.png"));
		// settle lets the click finish before the panel and its tree are looked up.
		settle();
		panel = find(ruleSetPanel, ParamEditerPanel.class).get(0);
		tree = find(panel, JTree.class).get(0);
	}

	/** 右键节点，点弹出菜单中的一项 */
	private void menu(String node, String item) throws Exception {
		click(button(rightClick(tree, node), item));
		settle();
	}

	@Test
	public void categoriesAndParameters() throws Exception {
		menu("输入", "增加分类");
		NewParameterSortDialog dlg = (NewParameterSortDialog) window(NewParameterSortDialog.class);
		// Field 0 becomes the category's path and field 1 the label shown in the tree.
		type(dlg, 0, "base");
		type(dlg, 1, "基本信息");
		close(dlg, "确定");
		ParameterSort sort = (ParameterSort) params.inputPS.get(0);
		assertEquals("base", sort.path);

		// One parameter is added inside the category and one directly under 输入, where its ps stays
		// null.
		menu("基本信息", "增加参数");
		menu("输入", "增加参数");
		Parameter inSort = params.getParam("IN_参数1");
		Parameter moved = params.getParam("IN_参数3");
		assertSame(sort, inSort.ps);
		assertNull(moved.ps);

		// 转移至分类 is a submenu with one entry per category.
		JMenu move = (JMenu) button(rightClick(tree, "IN_参数3"), "转移至分类");
		click(button(move.getPopupMenu(), "基本信息"));
		settle();
		assertSame(sort, moved.ps);
		assertEquals(2, node(tree, "基本信息").getChildCount());

		// A category that still holds parameters is not removed. The dialog that appears is only
		// closed, and the category is deleted later, once it is empty.
		menu("基本信息", "删除分类");
		close(window(JOptionPane.class), null);
		menu("IN_参数1", "删除");
		confirm();
		menu("IN_参数3", "删除");
		confirm();
		assertNull(params.getParam("IN_参数1"));
		menu("基本信息", "删除分类");
		confirm();
		assertTrue(params.inputPS.isEmpty());
		// Only the names the rule set had before the test are left.
		assertEquals(Arrays.asList("OUT_得分", "年龄"), RuleSetEditorPanel.getRuleSet().getAllParamNms());
	}

	@Test
	public void typeAliasValuesAndGuidelineAreApplied() throws Exception {
		// The guideline row is what lets the selection dialog offer a GL_AGE checkbox.
		TestServer.connect().createStatement().execute("insert into sf_guideline values ('GL_AGE','年龄指标')");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selecting 年龄 on the event thread loads it into the detail fields that are edited
				// below.
				tree.setSelectionPath(new TreePath(node(tree, "年龄").getPath()));
			}
		});
		// Field 2 of the panel is the alias, and combo 0 is the data type.
		type(panel, 2, "AGE");
		find(panel, JComboBox.class).get(0).setSelectedItem("float");
		for (String value : new String[] { "少年:1", "成年:2" }) {
			click(button(panel, "添加"));
			Window add = window(JDialog.class);
			type(add, 0, value);
			close(add, "确定");
		}
		find(panel, JList.class).get(0).setSelectedIndex(1);
		click(button(panel, "删除"));
		click(button(panel, "选择"));
		Window dlg = window(SelGuideLineDlg.class);
		button(dlg, "GL_AGE").setSelected(true);
		close(dlg, "确定");
		// The assertions read the Parameter only after 应用.
		click(button(panel, "应用"));
		settle();

		Parameter age = params.getParam("年龄");
		assertEquals("AGE", age.getAlias());
		assertEquals("float", age.getDataType());
		assertEquals(Arrays.asList("成年:2"), age.getSelectList());
		assertEquals("GL_AGE", age.getExt());
	}

	@Test
	public void importParametersOfTheRuleSet() throws Exception {
		// The file is found next to the classpath resource shuffle.
		File file = new File(new File(Thread.currentThread().getContextClassLoader().getResource("shuffle").toURI()),
				"shuffleParameters.xml");
		byte[] old = Files.readAllBytes(file.toPath());
		try {
			// Ruleset RS1 declares 收入 and 年龄 as inputs and 等级 as an output whose list is A|B.
			Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<parameters><ruleset id=\"RS1\">"
					+ "<in><param name=\"收入\" alias=\"INCOME\" type=\"decimal\" list=\"\" ext=\"\"/>"
					+ "<param name=\"年龄\" alias=\"AGE\" type=\"integer\" list=\"\" ext=\"\"/></in>"
					+ "<out><param name=\"等级\" alias=\"GRADE\" type=\"string\" list=\"A|B\" ext=\"\"/></out>"
					+ "<tmp/><der/></ruleset></parameters>").getBytes("UTF-8"));
			// The import item sits in the popup of the first rule-set tree label. The -1 limit
			// keeps empty trailing labels in the split.
			menu(MainEditor.getMainEditor().rulesetmenu.split(";", -1)[0], "导入参数");
			settle();
		} finally {
			Files.write(file.toPath(), old);
		}
		// 年龄 already existed and is not added twice, while 收入 and 等级 are appended.
		assertEquals(Arrays.asList("OUT_得分", "年龄", "收入", "等级"), RuleSetEditorPanel.getRuleSet().getAllParamNms());
		assertEquals("INCOME", params.getParam("收入").getAlias());
		assertEquals("输出", params.getParam("等级").getParamType());
		// The list attribute "A|B" is split into separate selectable values.
		assertEquals(Arrays.asList("A", "B"), params.getParam("等级").getSelectList());
	}
}
