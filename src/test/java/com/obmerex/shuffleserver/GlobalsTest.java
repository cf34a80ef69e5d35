/*
 * Exercises the server's global data methods on the test server: whole-table saving of constants
 * and variables, the transaction lifecycle with its rule links, and the role, group and user
 * lists. Each call goes through invoke, which attaches the admin's session, and results are
 * checked both through the returned ReturnObj and by querying the tables directly.
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.TestServer.query;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** 全局常量、变量、规则交易与组织机构列表 */
public class GlobalsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/** 带有 admin 会话的请求 */
	private static ReturnObj invoke(String method, Map map) throws Exception {
		// The session is written into the caller's own map, so a map reused for later calls keeps
		// it.
		map.put("userName", TestServer.admin().getUserName());
		map.put("sessionId", TestServer.admin().getSessionId());
		return (ReturnObj) StudioApplication.invokeServlet("?method=" + method, map);
	}

	/** ConstantWrapper / VariableWrapper 发送的整表：编号 -> {varid,varname,vartype,varvalue,vardesc} */
	private static Map rows(String... idValues) {
		// Insertion order is kept so rows reach the server in argument order. Arguments come as
		// id, value pairs: rows("C1", "1", "C2", "2") gives row C1 with value 1 and row C2 with
		// value 2; an odd count fails on idValues[i + 1].
		Map varMap = new LinkedHashMap();
		for (int i = 0; i < idValues.length; i += 2) {
			Map hm = new HashMap();
			hm.put("varid", idValues[i]);
			hm.put("varname", idValues[i] + "名");
			hm.put("vartype", "string");
			hm.put("varvalue", idValues[i + 1]);
			hm.put("vardesc", "");
			varMap.put(idValues[i], hm);
		}
		return varMap;
	}

	@Test
	public void constantsAreReplacedAsAWhole() throws Exception {
		assertTrue(invoke("setConstant", rows("C1", "1", "C2", "2")).isFlag());
		// Sending only C1 replaces the whole table, so C2 disappears and C1 becomes 10.
		assertTrue(invoke("setConstant", rows("C1", "10")).isFlag());
		Map got = (Map) invoke("getConstant", new HashMap()).getObj();
		assertEquals(Arrays.asList("C1"), Arrays.asList(got.keySet().toArray()));
		assertEquals("10", ((Map) got.get("C1")).get("varvalue"));

		// 没有会话的请求被拒绝，常量不变
		assertEquals("用户[null]不存在！", ((ReturnObj) StudioApplication.invokeServlet("?method=setConstant", rows("C1", "99"))).getInfo());
		// Checked in the table itself, since the rejected call returns no data.
		assertEquals("10", query("select constant_value from sf_constant where constant_id='C1'"));

		// 一行失败时整表回滚，并如实报告失败
		char[] tooLong = new char[100];
		Arrays.fill(tooLong, 'X');
		// The 100-character id in the second row makes the save fail, and the first row C3 must
		// then be absent too, showing the rows are written as one unit.
		ReturnObj failed = invoke("setConstant", rows("C3", "3", new String(tooLong), "4"));
		assertFalse(failed.isFlag());
		assertEquals("设置规则常量失败", failed.getInfo());
		assertEquals("10", query("select constant_value from sf_constant where constant_id='C1'"));
		assertNull(query("select constant_id from sf_constant where constant_id='C3'"));
	}

	@Test
	public void variablesAreReplacedAsAWhole() throws Exception {
		assertTrue(invoke("setVariable", rows("V1", "a", "V2", "b")).isFlag());
		Map got = (Map) invoke("getVariable", new HashMap()).getObj();
		assertEquals("b", ((Map) got.get("V2")).get("varvalue"));
		// A count of 2 confirms the table holds exactly the rows sent.
		assertEquals("2", query("select count(*) from sf_var"));
	}

	@Test
	public void transactions() throws Exception {
		Map trans = new HashMap();
		trans.put("id", "T1");
		trans.put("name", "开户");
		trans.put("desc", "");
		trans.put("permission", "R.admin");
		trans.put("ext", "");
		trans.put("sysid", "S9");
		assertTrue(invoke("newTrans", trans).isFlag());
		trans.put("id", "T2");
		// T2 is created without a sysid, so filtering by S9 must return T1 alone.
		trans.remove("sysid");
		invoke("newTrans", trans);
		Map bySys = new HashMap();
		bySys.put("sysid", "S9");
		assertEquals(Arrays.asList("T1"), Arrays.asList(((Map) invoke("getTransList", bySys).getObj()).keySet().toArray()));

		trans.put("name", "销户");
		assertTrue(invoke("updateTrans", trans).isFlag());
		assertEquals("销户", query("select trans_name from sf_trans where trans_id='T2'"));

		Map ruleMap = new HashMap();
		ruleMap.put("RS1", Arrays.asList("R1", "R2"));
		trans.put("ruleMap", ruleMap);
		assertTrue(invoke("saveTrans", trans).isFlag());
		// The rule ids of one transaction are stored in one column, joined by semicolons.
		assertEquals("R1;R2", query("select ruleid from sf_transrule where trans_id='T2'"));

		Map byRule = new HashMap();
		byRule.put("rulesetid", "RS1");
		byRule.put("ruleid", "R3");
		Map ticked = new HashMap();
		ticked.put("T2", "");
		byRule.put("transMap", ticked);
		invoke("saveTransByRule", byRule);
		// Sending the same tick twice must add R3 only once.
		invoke("saveTransByRule", byRule);
		assertEquals("R1;R2;R3", query("select ruleid from sf_transrule where trans_id='T2'"));
		Map t2 = (Map) ((Map) invoke("getTransList", new HashMap()).getObj()).get("T2");
		// getTransList splits the stored string back into a list under the rule set id.
		assertEquals(Arrays.asList("R1", "R2", "R3"), ((Map) t2.get("ruleMap")).get("RS1"));
		// An empty transMap unticks T2 for R3, which removes just that rule id.
		ticked.clear();
		invoke("saveTransByRule", byRule);
		assertEquals("R1;R2", query("select ruleid from sf_transrule where trans_id='T2'"));

		// Removing the transaction must also clear its rule links.
		assertTrue(invoke("removeTrans", trans).isFlag());
		assertNull(query("select trans_id from sf_trans where trans_id='T2'"));
		assertNull(query("select trans_id from sf_transrule where trans_id='T2'"));
	}

	@Test
	public void organisationLists() throws Exception {
		// Relies on the roles, groups and users seeded into the test database.
		assertEquals("规则管理员", ((Map) invoke("getAllRoles", new HashMap()).getObj()).get("admin"));
		assertEquals("规则管理岗", ((Map) invoke("getAllGroups", new HashMap()).getObj()).get("rules"));
		assertEquals("访客", ((Map) invoke("getAllUsers", new HashMap()).getObj()).get("guest"));
	}
}
