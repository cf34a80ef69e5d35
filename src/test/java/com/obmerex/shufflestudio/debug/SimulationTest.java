package com.obmerex.shufflestudio.debug;

import static com.obmerex.shuffleserver.TestServer.call;
import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;

import java.awt.Window;
import java.awt.event.MouseEvent;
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
		call("create", "id", "SIM_RS", "name", "SIM_RS名称", "desc", "", "forder", "default");
		RuleSetWrapper rs = (RuleSetWrapper) ((Map) call("open", "rsId", "SIM_RS").getObj()).get("rsWra");
		rs.getParamWrapper().addParameters(Parameter.createParam("收入", "float", "输入"));
		rs.getParamWrapper().addParameters(Parameter.createParam("结果", "float", "输出"));
		RulesFreeWrapper free = new RulesFreeWrapper("R_SIM", "仿真规则");
		free.setRulesText(new StringBuffer("$结果 := 100 / $收入;"));
		rs.addRulesFreeList(free, "MODLE_ADD");
		call("save", "rsWra", rs);
		call("checkIn", "name", "SIM_RS", "version", "1.0", "versionDesc", "");
		call("publish", "id", "SIM_RS", "version", "1.0");
		refresh();
	}

	/** 输入收入，按“执行”（它响应鼠标按下），返回执行结果框的文字 */
	private static String run(final Window dialog, String income) throws Exception {
		for (JTextField f : find(dialog, JTextField.class))
			if ("收入".equals(f.getName()))
				f.setText(income);
		final AbstractButton run = button(dialog, "执行");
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
		closeRuleSet();
		doubleClick(resourceTree(), "SIM_RS名称");
		JTree tree = find(MainEditor.getMainEditor().getRuleSetEditorPanel(), JTree.class).get(0);
		click(button(rightClick(tree, "仿真规则"), "仿真执行"));
		Window dialog = window(RulesDebugDialog.class);
		try {
			assertEquals("【仿真结果】\n结果 = 25\n", run(dialog, "4"));
			String error = run(dialog, "0");
			assertTrue(error, error.startsWith("【错误信息】") && error.contains("除数为零"));
		} finally {
			close(dialog, null);
		}
	}
}
