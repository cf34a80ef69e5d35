/*
 * Drives the three global entries of the resource tree: functions, constants and variables. Their
 * tree labels come from the main editor's resourcemenu string split on ";", with entries 1, 2 and
 * 3 opening the function, constant and variable panels. The constant and variable tests share
 * editTable, which adds a KEEP row and a DROP row, deletes the DROP row and saves. Each test then
 * checks what the server table holds.
 */
package com.obmerex.shufflestudio.ui.view;

import static com.obmerex.shuffleserver.TestServer.query;
import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.variable.ConstantEditorPanel;
import com.obmerex.shufflestudio.editor.variable.VariableEditorPanel;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.action.GetFunctionAction;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 资源树中的全局函数、常量定义、全局变量：函数的浏览，常量与变量的新增、删除、保存。
 */
public class GlobalViewsTest {

	@BeforeClass
	public static void studio() throws Exception {
		startOnServer();
	}

	/** 资源树第i项的名称 */
	private static String resourceMenu(int i) {
		// The -1 limit keeps trailing empty entries, so indexes stay aligned; for example "a;b;"
		// splits into three entries rather than two.
		return MainEditor.getMainEditor().resourcemenu.split(";", -1)[i];
	}

	@Test
	public void functionsView() throws Exception {
		// function.xml is resolved in the "shuffle" resource directory on the test class path. It
		// is replaced with a one-function file only while the action loads it, and its old bytes
		// are written back in finally even if loading fails.
		File file = new File(new File(Thread.currentThread().getContextClassLoader().getResource("shuffle").toURI()),
				"function.xml");
		byte[] old = Files.readAllBytes(file.toPath());
		GetFunctionAction action = new GetFunctionAction();
		try {
			Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<function.xml>\n"
					+ "<function name=\"连接\" implClass=\"demo.Concat\" retType=\"string\">"
					+ "<refStr>@连接(a,b)</refStr><args><arg type=\"string\"/><arg type=\"integer\"/></args></function>\n"
					+ "</function.xml>\n").getBytes("UTF-8"));
			// 面板每个JVM只取一次函数（静态初始化时），这里像它那样取一次交给面板
			action.actionPerformed(null);
		} finally {
			Files.write(file.toPath(), old);
		}
		// The panel is built after the file is restored but from the wrapper loaded earlier, so it
		// holds the single "连接" function.
		new FuncEditerPanel(action.getWrapper());
		doubleClick(resourceTree(), resourceMenu(1));

		final FuncEditerPanel panel = find(MainEditor.getMainEditor(), FuncEditerPanel.class).get(0);
		final JTree tree = find(panel, JTree.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.setSelectionPath(new TreePath(node(tree, "连接").getPath()));
			}
		});
		// In the function panel, text field 1 shows the name and field 0 the implementing class;
		// list entry 1 is the second argument, shown as "args1 [integer]".
		assertEquals("连接", find(panel, JTextField.class).get(1).getText());
		assertEquals("demo.Concat", find(panel, JTextField.class).get(0).getText());
		assertEquals("args1 [integer]", find(panel, JList.class).get(0).getModel().getElementAt(1));
	}

	@Test
	public void constantsAddDeleteAndSave() throws Exception {
		doubleClick(resourceTree(), resourceMenu(2));
		editTable(find(MainEditor.getMainEditor(), ConstantEditorPanel.class).get(0), "TC_");

		// Only KEEP is stored, with value 0.17 and name "名" plus its id; the deleted DROP row
		// never reaches the table.
		assertEquals("0.17", query("select constant_value from sf_constant where constant_id='TC_KEEP'"));
		assertEquals("名TC_KEEP", query("select constant_name from sf_constant where constant_id='TC_KEEP'"));
		assertNull(query("select constant_id from sf_constant where constant_id='TC_DROP'"));
	}

	@Test
	public void variablesAddDeleteAndSave() throws Exception {
		doubleClick(resourceTree(), resourceMenu(3));
		editTable(find(MainEditor.getMainEditor(), VariableEditorPanel.class).get(0), "TV_");

		assertEquals("0.17", query("select var_value from sf_var where var_id='TV_KEEP'"));
		assertNull(query("select var_id from sf_var where var_id='TV_DROP'"));
	}

	/** 新增两行并填写，删除第二行，保存 */
	private static void editTable(JPanel panel, String prefix) throws Exception {
		final JTable table = find(panel, JTable.class).get(0);
		// Each new row is taken to be the last one. Column 0 gets the id, column 1 the name "名"
		// plus the id, and column 3 the value 0.17; column 2 is not set.
		for (String id : new String[] { prefix + "KEEP", prefix + "DROP" }) {
			click(button(panel, "新增"));
			settle();
			int row = table.getRowCount() - 1;
			table.setValueAt(id, row, 0);
			table.setValueAt("名" + id, row, 1);
			table.setValueAt("0.17", row, 3);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The last row is DROP, since it was added second; the selection is set on the
				// event thread before "删除" is clicked.
				table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
			}
		});
		click(button(panel, "删除"));
		confirm();
		click(button(panel, "保存"));
		close(window(JOptionPane.class), null);
	}
}
