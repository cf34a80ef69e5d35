/*
 * Publishes one rule set, SIM_RS, with a free-text rule, a derived-data script and a policy data
 * rule. Tests open the simulation dialog from each rule's context menu in the rule set tree and
 * check the text it shows. The class setup goes through the servlet: create, open, add parameters
 * and rules, save, check in and publish version 1.0. Each test reopens the rule set by
 * double-clicking its resource-tree node and disposes the dialog in finally, so a failure does not
 * leave it open for the next test.
 */
package com.obmerex.shufflestudio.debug;

import static com.obmerex.shuffleserver.TestServer.call;
import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** 仿真执行：规则的右键菜单打开RulesDebugDialog，经invokeshuffle执行已发布的规则，显示结果或错误 */
public class SimulationTest {

	@BeforeClass
	public static void publishedRuleSet() throws Exception {
		startOnServer();
		// Created with the admin session; the resource tree shows it by its name, SIM_RS名称.
		call("create", "id", "SIM_RS", "name", "SIM_RS名称", "desc", "", "forder", "default");
		RuleSetWrapper rs = (RuleSetWrapper) ((Map) call("open", "rsId", "SIM_RS").getObj()).get("rsWra");
		rs.getParamWrapper().addParameters(Parameter.createParam("收入", "float", "输入"));
		rs.getParamWrapper().addParameters(Parameter.createParam("结果", "float", "输出"));
		RulesFreeWrapper free = new RulesFreeWrapper("R_SIM", "仿真规则");
		// R_SIM divides 100 by 收入, so 4 gives 25 and 0 triggers the division-by-zero error.
		free.setRulesText(new StringBuffer("$结果 := 100 / $收入;"));
		rs.addRulesFreeList(free, "MODLE_ADD");
		// 衍生数据脚本；政策规则集的第一行调用它，各行另用年龄
		rs.getParamWrapper().addParameters(Parameter.createParam("年龄", "integer", "输入"));
		rs.getParamWrapper().addParameters(Parameter.createParam("额度", "float", "输出"));
		RulesDerivedDataScriptWrapper script = new RulesDerivedDataScriptWrapper("R_DD", "衍生脚本");
		script.setRulesText("$结果 := $收入 * 2;");
		rs.addRulesDdScriptList(script, "MODLE_ADD");
		RulesDataWrapper data = new RulesDataWrapper("R_DATA", "政策规则");
		// Each row is one comma-separated string. The first row calls R_DD and, when 年龄>=18, sets
		// 额度 to 结果+1. The second row's condition (1=1) is always true and sets 额度 to 0.
		data.setListContent(Arrays.asList("衍生脚本,@规则调用('R_DD'),1,$年龄>=18,$额度:=$结果+1",
				"请选择规则...,,2,(1=1),$额度:=0"));
		rs.addRulesDataList(data, "MODLE_ADD");
		call("save", "rsWra", rs);
		// Checked in and published as version 1.0, so simulation runs the published copy.
		call("checkIn", "name", "SIM_RS", "version", "1.0", "versionDesc", "");
		call("publish", "id", "SIM_RS", "version", "1.0");
		refresh();
	}

	/** 从规则集树中规则的右键菜单打开仿真执行 */
	private static Window open(String rule) throws Exception {
		closeRuleSet();
		doubleClick(resourceTree(), "SIM_RS名称");
		// The first JTree in the editor panel is the rule set tree, whose nodes are labelled with
		// the rule names.
		JTree tree = find(MainEditor.getMainEditor().getRuleSetEditorPanel(), JTree.class).get(0);
		click(button(rightClick(tree, rule), "仿真执行"));
		// The menu item is found by its text; window then waits for the RulesDebugDialog to
		// appear.
		return window(RulesDebugDialog.class);
	}

	/** 对话框中的规则ID与输入框的参数名 */
	private static List<String> idAndInputs(Window dialog) {
		List<JTextField> fields = find(dialog, JTextField.class);
		// The second text field holds the rule ID. Input fields are those with a name, which is
		// the parameter name, collected in tree order.
		List<String> names = new ArrayList<String>(Arrays.asList(fields.get(1).getText()));
		for (JTextField f : fields)
			if (f.getName() != null)
				names.add(f.getName());
		return names;
	}

	/** 按参数名、值成对输入，按“执行”（它响应鼠标按下），返回执行结果框的文字 */
	private static String run(final Window dialog, String... inputs) throws Exception {
		// Only fields whose name matches a given input name are filled; other fields keep their
		// text.
		for (JTextField f : find(dialog, JTextField.class))
			for (int i = 0; i < inputs.length; i += 2)
				if (inputs[i].equals(f.getName()))
					f.setText(inputs[i + 1]);
		final AbstractButton run = button(dialog, "执行");
		// The 执行 button acts on mouse press, so a MOUSE_PRESSED event is dispatched instead of
		// doClick. Because invokeAndWait returns after the handler, the result area is filled when
		// it is read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				run.dispatchEvent(new MouseEvent(run, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false,
						MouseEvent.BUTTON1));
			}
		});
		return find(dialog, JTextArea.class).get(0).getText();
	}

	@Test
	public void simulationShowsTheResultOrTheError() throws Exception {
		Window dialog = open("仿真规则");
		try {
			// 100 / 4 = 25; a zero divisor yields text that starts with the error header and names
			// the division by zero.
			assertEquals("【仿真结果】\n结果 = 25\n", run(dialog, "收入", "4"));
			String error = run(dialog, "收入", "0");
			assertTrue(error, error.startsWith("【错误信息】") && error.contains("除数为零"));
		} finally {
			close(dialog, null);
		}
	}

	@Test
	public void simulationOfADerivedDataScriptAndOfAPolicyRuleSet() throws Exception {
		Window dialog = open("衍生脚本");
		try {
			assertEquals(Arrays.asList("R_DD", "收入"), idAndInputs(dialog));
			// R_DD doubles 收入: 4 gives 8 and 5 gives 10.
			assertEquals("【仿真结果】\n结果 = 8\n", run(dialog, "收入", "4"));
			assertEquals("【仿真结果】\n结果 = 10\n", run(dialog, "收入", "5"));
		} finally {
			close(dialog, null);
		}
		// 政策规则集：自己各行的参数与所调用规则的参数
		dialog = open("政策规则");
		try {
			// The policy rule asks for 收入, needed by the called script, plus its own 年龄.
			assertEquals(Arrays.asList("R_DATA", "收入", "年龄"), idAndInputs(dialog));
			// With 年龄 30 the first row applies: R_DD makes 结果 = 8, then 额度 = 8 + 1 = 9. With 年龄 12
			// only the second row's condition holds, so 额度 = 0.
			String adult = run(dialog, "收入", "4", "年龄", "30");
			assertTrue(adult, adult.contains("额度 = 9\n") && adult.contains("结果 = 8\n"));
			assertTrue(run(dialog, "收入", "4", "年龄", "12").contains("额度 = 0\n"));
		} finally {
			close(dialog, null);
		}
	}
}
