/*
 * Runs each rule type end to end against a test server started once for the class. Each test
 * builds a rule set in code the way the Studio editors would and adds rules, then fire creates,
 * saves, checks in and publishes it under a fresh id and runs one rule through the invokeshuffle
 * service with string inputs, returning the parameter values after the run. assertFails invokes
 * without publishing and uses lastId, so it must follow a fire in the same test.
 */
package com.obmerex.shuffle.upgrade;

import static com.obmerex.shuffleserver.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmerex.shuffle.rule.RuleConstant;
import com.obmerex.shuffleserver.PropertiesLoader;
import com.obmerex.shuffleserver.TestServer;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulesdata.RulesDataWrapper;
import com.obmerex.shufflestudio.editor.rulesddscript.RulesDerivedDataScriptWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulessheet.model.RulesSheetWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 规则引擎：按编辑器的方式建立规则集，经服务发布后以invokeshuffle（仿真执行）执行
 */
public class RuleSetInstanceTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** function.xml中的函数的实现类 */
	public static class Functions {
		/**
		 * Named as implClass of the function 连接 written by
		 * functionOfFunctionXmlRunsThroughItsImplClass; A and B give A-B.
		 */
		public String join(String a, String b) {
			return a + "-" + b;
		}
	}

	@Test
	public void formulaRuleRunsItsPreprocessingScriptThenTheBranchOfItsCondition() throws Exception {
		RuleSetWrapper rs = ruleSet();
		RulesFormulaWrapper formula = new RulesFormulaWrapper("R_formula", "表达式");
		formula.formula = "($年龄 >= 18) and ($收入 > 5000)";
		formula.runScript = "$结果 := '通过';";
		formula.runScriptElse = "$结果 := '拒绝';";
		// The preprocessing script doubles 收入 from 3000 to 6000 before the condition, so 20 >= 18
		// and 6000 > 5000 both hold and the then script runs.
		formula.setExtScript("$收入 := $收入 * 2;");
		rs.addRulesFormulaList(formula, "MODLE_ADD");

		Map out = fire(rs, "R_formula", "年龄", "20", "收入", "3000");
		assertEquals("通过", out.get("结果"));
		assertEquals("20", out.get("年龄"));
		assertEquals("6000", out.get("收入"));
	}

	@Test
	public void decisionTreeFollowsTheLinkWhoseConditionHolds() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesTreeList(ageTree("R_tree"), "MODLE_ADD");

		// 12 fails $年龄>=18, so the second child of the if node runs.
		assertEquals("未成年", fire(rs, "R_tree", "年龄", "12").get("结果"));
	}

	@Test
	public void textRuleRunsItsText() throws Exception {
		RuleSetWrapper rs = ruleSet();
		// The same tree converted to a text rule; 30 passes the condition.
		rs.addRulesTreeList(RulesTextWrapper.translate2Text(ageTree("R_text")), "MODLE_ADD");

		assertEquals("成年", fire(rs, "R_text", "年龄", "30").get("结果"));
	}

	@Test
	public void freeRuleRunsItsStatementsInOrder() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesFreeList(free("R_free", "如果\n$收入 > 5000\n那么{\n$税额 := ($收入 - 5000) * 0.1;\n}否则{\n$税额 := 0;\n}\n"
				+ "$结果 := '税额' + $税额;\n@打印debug信息('结果：', $结果);"), "MODLE_ADD");

		Map out = fire(rs, "R_free", "收入", "6000");
		// 6000 > 5000, so (6000 - 5000) * 0.1 = 100, and joining the string with it gives 税额100.
		assertEquals("100", out.get("税额"));
		assertEquals("税额100", out.get("结果"));
	}

	@Test
	public void derivedDataScriptGivesValuesTheTypeOfTheirParameter() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesDdScriptList(derived(), "MODLE_ADD");

		// 6500 / 12 is about 541.67; 月收入 is an integer parameter and comes back as 541, the
		// fraction dropped.
		assertEquals("541", fire(rs, "R_derived", "收入", "6500").get("月收入"));
	}

	@Test
	public void policyRuleSetStopsAtTheFirstRowWhoseConditionHolds() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesDdScriptList(derived(), "MODLE_ADD");
		RulesDataWrapper data = new RulesDataWrapper("R_data", "政策规则集");
		data.setListContent(Arrays.asList(new String[] { "规则A,@规则调用('R_derived'),1,$月收入 > 1000,$结果:='高'",
				"请选择规则...,,2,$月收入 > 100,$结果:='中'", "请选择规则...,,3,(1=1),$结果:='低'" }));
		rs.addRulesDataList(data, "MODLE_ADD");

		Map out = fire(rs, "R_data", "收入", "6000");
		// R_derived, named in the first row, sets 月收入 to 6000 / 12 = 500; 500 > 1000 fails and 500
		// > 100 holds, so the second row sets 中 and the third row, whose (1=1) always holds, is
		// not reached.
		assertEquals("500", out.get("月收入"));
		assertEquals("中", out.get("结果"));
	}

	@Test
	public void scoreTableAddsTheWeightedScoresIntoItsOutputField() throws Exception {
		RuleSetWrapper rs = ruleSet();
		RulesTableWrapper table = new RulesTableWrapper("R_table", "评分卡");
		table.getListUO().add(row("年龄", "0.5", "float", "-∞<$IN<18", "10"));
		table.getListUO().add(row("年龄", "0.5", "float", "18<=$IN<+∞", "20"));
		table.getListUO().add(row("负债率", "1", "percent", "10%<$IN<=50%", "30"));
		table.getListUO().add(row("负债率", "1", "percent", "缺省", "5"));
		table.getListUO().add(row("等级", "2", "string", "优:A", "7"));
		rs.addRulesTableList(table, "MODLE_ADD");

		// 年龄 18 meets only the second formula, 20 × 0.5 = 10; 负债率 0.5 is 50%, which meets
		// 10%<$IN<=50%, 30 × 1 = 30; 等级 B misses 优:A and adds nothing, giving 40.
		assertEquals("40", fire(rs, "R_table", "年龄", "18", "负债率", "0.5", "等级", "B").get("OUT_得分"));
	}

	@Test
	public void sheetRunsTheRuleCellOfTheFirstRowWhoseCellsAllHold() throws Exception {
		RuleSetWrapper rs = ruleSet();
		RulesSheetWrapper sheet = new RulesSheetWrapper("R_sheet", "决策表");
		sheet.getColNames().addAll(Arrays.asList("年龄", "负债率", "规则"));
		sheet.getListRow().add(Arrays.asList("18<=$IN<+∞", "0%<$IN<50%", "$结果:='通过'"));
		sheet.getListRow().add(Arrays.asList("18<=$IN<+∞", "", "$结果:='复核'"));
		sheet.getListRow().add(Arrays.asList("", "", "$结果:='拒绝'"));
		rs.addRulesSheetList(sheet, "MODLE_ADD");

		// 30 and 0.6 fail the first row's 0%<$IN<50%, the second row holds because its empty cell
		// sets no condition, so 复核 is set and the catch-all third row is not reached.
		assertEquals("复核", fire(rs, "R_sheet", "年龄", "30", "负债率", "0.6").get("结果"));
	}

	@Test
	public void flowRunsNodeRulesThenTheFirstLinkWhoseConditionHolds() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesDdScriptList(derived(), "MODLE_ADD");
		rs.addRulesFreeList(free("R_minor", "$结果 := '未成年';"), "MODLE_ADD");
		rs.addRulesFreeList(free("R_adult", "$结果 := '成年';"), "MODLE_ADD");
		RulesFlowWrapper flow = RulesFlowWrapper.createRuleFlowWrapper("R_flow", "规则流");
		// The new flow already has nodes node0 and node1 and a link at index 0 of node0, which the
		// test reuses.
		FlowNode start = flow.getFlowNode("node0");
		start.addRule("R_derived");
		// RulesFlowConditionDialog保存条件时把 < 转义为 &lt;
		start.getLinkListValue(0).setCondition("$年龄 &lt; 18");
		flow.getFlowNode("node1").addRule("R_minor");
		FlowNode adult = new FlowNode("node2", "成年", "300", "150");
		flow.addFlowNode(adult);
		adult.addRule("R_adult");
		Link link = new Link("link1", "node2", "条件");
		link.setCondition("(1=1)");
		start.addLink(link);
		rs.addRulesFlowList(flow, "MODLE_ADD");

		// node0 runs R_derived, 1200 / 12 = 100; 20 < 18 fails on the first link and the added
		// link's (1=1) holds, so node2 runs R_adult.
		Map out = fire(rs, "R_flow", "年龄", "20", "收入", "1200");
		assertEquals("100", out.get("月收入"));
		assertEquals("成年", out.get("结果"));
	}

	@Test
	public void unknownRuleSetOrRuleIsReportedAsTheCause() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesFreeList(free("R_free", "$结果 := 'x';"), "MODLE_ADD");
		// This fire publishes a rule set so lastId names a real one for the second check.
		fire(rs, "R_free");

		assertFails("规则集[无此规则集]不存在或未发布", "无此规则集", "R_free");
		assertFails("规则集[" + lastId + "]中没有规则[R_none]", lastId, "R_none");
	}

	@Test
	public void ruleCallSharesValuesAndRuleConstantsBelongToTheirRule() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesDdScriptList(derived(), "MODLE_ADD");
		RulesFreeWrapper caller = free("R_call", "@规则调用('R_derived');\n$税额 := $月收入 * $$税率;");
		RuleConstant rate = new RuleConstant();
		rate.name = "税率";
		rate.type = "float";
		rate.value = "0.2";
		caller.ruleConstants.add(rate);
		rs.addRulesFreeList(caller, "MODLE_ADD");

		// R_derived puts 6000 / 12 = 500 into the shared values, and the rule constant 税率 0.2
		// gives 500 × 0.2 = 100.
		assertEquals("100", fire(rs, "R_call", "收入", "6000").get("税额"));
	}

	@Test
	public void globalConstantsAndVariablesComeFromTheDatabase() throws Exception {
		// Rows go straight into the database tables that hold global constants and variables.
		TestServer.connect().createStatement().execute("insert into sf_constant values ('C_RATE','税率','float','0.1','')");
		TestServer.connect().createStatement().execute("insert into sf_var values ('V_BASE','基数','float','70','')");
		RuleSetWrapper rs = ruleSet();
		rs.addRulesFreeList(free("R_global", "$税额 := @读取变量('基数') * $$税率;"), "MODLE_ADD");
		rs.addRulesFreeList(free("R_global_bad", "$税额 := $$无此常量;"), "MODLE_ADD");

		// 基数 70 × 税率 0.1 = 7; an unknown constant fails with a message naming it.
		assertEquals("7", fire(rs, "R_global").get("税额"));
		assertFails("常量[无此常量]", lastId, "R_global_bad");
	}

	@Test
	public void functionOfFunctionXmlRunsThroughItsImplClass() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesFreeList(free("R_func", "$结果 := @连接('A', $等级);"), "MODLE_ADD");
		File file = new File(PropertiesLoader.getInstance().getFunctionFilePath());
		// The function file is replaced by one holding only 连接 and written back from these bytes
		// in finally, even when the assertion fails.
		byte[] old = Files.readAllBytes(file.toPath());
		try {
			Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<function.xml>\n"
					+ "<function name=\"连接\" implClass=\"" + Functions.class.getName() + "\" retType=\"string\">"
					+ "<refStr>@连接(a,b)</refStr><args><arg type=\"string\"/><arg type=\"string\"/></args></function>\n"
					+ "</function.xml>\n").getBytes("UTF-8"));
			assertEquals("A-B", fire(rs, "R_func", "等级", "B").get("结果"));
		} finally {
			Files.write(file.toPath(), old);
		}
	}

	@Test
	public void runtimeErrorIsReportedWithItsMessage() throws Exception {
		RuleSetWrapper rs = ruleSet();
		rs.addRulesFreeList(free("R_div", "$税额 := 100 / $收入;"), "MODLE_ADD");
		// The run with 收入 1 publishes the set and succeeds; dividing by 0 then fails with the rule
		// id and expression in the message.
		fire(rs, "R_div", "收入", "1");

		assertFails("规则[R_div]：除数为零：100/0", lastId, "R_div", "收入", "0");
	}

	/** 新建规则集，同NewRuleSetDialog，再添加参数 */
	private static RuleSetWrapper ruleSet() {
		RuleSetWrapper rs = RuleSetWrapper.createRuleSet("engine", "引擎测试");
		// Each entry is name, data type and kind; 月收入 is an integer, which makes derived values
		// whole numbers.
		String[][] params = { { "年龄", "integer", "输入" }, { "收入", "float", "输入" }, { "等级", "string", "输入" }, { "负债率", "decimal", "输入" },
				{ "结果", "string", "输出" }, { "税额", "float", "输出" }, { "月收入", "integer", "临时" } };
		for (String[] p : params) {
			rs.getParamWrapper().addParameters(Parameter.createParam(p[0], p[1], p[2]));
		}
		return rs;
	}

	/** 新建决策树规则，同NewRulesTreeDialog，再如条件、操作对话框那样编辑 */
	private static RulesTreeWrapper ageTree(String id) {
		RulesTreeWrapper tree = RulesTreeWrapper.createRuleWrapper(id, "年龄判断");
		// The new tree's root holds an if node whose first child runs when the condition holds and
		// second when it fails, as decisionTreeFollowsTheLinkWhoseConditionHolds checks.
		IfTreeNode ifNode = (IfTreeNode) tree.getRootTreeNode().getChildAt(0);
		ifNode.setCondition("$年龄>=18");
		((ThenTreeNode) ifNode.getChildAt(0)).addOperation("$结果:='成年'");
		((ThenTreeNode) ifNode.getChildAt(1)).addOperation("$结果:='未成年'");
		return tree;
	}

	private static RulesFreeWrapper free(String id, String text) {
		RulesFreeWrapper free = new RulesFreeWrapper(id, "自由规则");
		free.setRulesText(new StringBuffer(text));
		return free;
	}

	private static RulesDerivedDataScriptWrapper derived() {
		RulesDerivedDataScriptWrapper script = new RulesDerivedDataScriptWrapper("R_derived", "衍生数据");
		script.setRulesText("$月收入 := $收入 / 12;");
		return script;
	}

	/** 评分卡的一行（PropertyTable的行，指标项的id为参数名） */
	private static Map row(String name, String weight, String type, String formula, String score) {
		Map row = new HashMap();
		row.put("id", name);
		row.put("name", name);
		row.put("weight", weight);
		row.put("type", type);
		row.put("value", "");
		row.put("formula", formula);
		row.put("score", score);
		return row;
	}

	/**
	 * Counts fire calls within the JVM so each published rule set gets a new id E1, E2 and so on.
	 */
	private static int count = 0;

	private static String lastId;

	/** 像Studio一样经服务新建、保存、检入、发布规则集，再以参数名、值交替的输入仿真执行规则 */
	private static Map fire(RuleSetWrapper rs, String ruleId, String... input) throws Exception {
		lastId = "E" + (++count);
		// The id is set before save so the saved wrapper carries the id used by create, checkIn
		// and publish.
		rs.setId(lastId);
		call("create", "id", lastId, "name", rs.getName(), "desc", "", "forder", "default");
		call("save", "rsWra", rs);
		call("checkIn", "name", lastId, "version", "1.0", "versionDesc", "");
		call("publish", "id", lastId, "version", "1.0");
		ReturnObj obj = invoke(lastId, ruleId, input);
		// On failure the engine's info message becomes the assertion message.
		assertTrue(obj.getInfo(), obj.isFlag());
		return (Map) obj.getObj();
	}

	private static ReturnObj invoke(String ruleSetId, String ruleId, String... input) throws Exception {
		return call("invokeshuffle", "ruleSetId", ruleSetId, "ruleId", ruleId, "input", input(input));
	}

	private static Map input(String... input) {
		Map map = new HashMap();
		// Input alternates name and value, so its length must be even.
		for (int i = 0; i < input.length; i += 2) {
			map.put(input[i], input[i + 1]);
		}
		return map;
	}

	private static void assertFails(String message, String ruleSetId, String ruleId, String... input) throws Exception {
		ReturnObj obj = invoke(ruleSetId, ruleId, input);
		assertFalse(obj.isFlag());
		assertTrue(obj.getInfo(), obj.getInfo().contains(message));
	}
}
