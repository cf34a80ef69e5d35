/*
 * Covers the server's first group of methods: login, session lookup, timeout and logoff, property
 * reading, category and rule set lists filtered by sysid, category deletion, and the function,
 * extension class, guideline and parameter lookups. The local invoke sends requests with no
 * session attached, while TestServer.call and TestServer.admin are used where the admin's session
 * is needed.
 */
package com.obmerex.shuffleserver;

import static org.junit.Assert.*;

import com.obmerex.shuffleserver.manager.AccessManager;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.AppClassify;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.RuleSetInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** 服务的第一批功能：登录与会话、属性、列表、应用分类、函数与配置文件 */
public class ServerJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Builds the request map from alternating keys and values, so invoke("login", "userName",
	 * "guest", "password", "x") sends two entries; no session is added.
	 */
	private static ReturnObj invoke(String method, Object... keyValues) {
		Map map = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return (ReturnObj) StudioApplication.invokeServlet("?method=" + method, map);
	}

	@Test
	public void loginSessionAndLogoff() {
		ReturnObj wrong = invoke("login", "userName", "guest", "password", "x");
		assertFalse(wrong.isFlag());
		assertEquals("用户[guest]口令错误！", wrong.getInfo());
		assertEquals("用户[nobody]不存在！", invoke("login", "userName", "nobody", "password", "x").getInfo());

		UserInfo guest = (UserInfo) invoke("login", "userName", "guest", "password", "guest").getObj();
		assertNotNull(guest.getSessionId());
		assertTrue(guest.hasPermission("open"));
		assertFalse(guest.hasPermission("create"));
		// A second login by a user who is still logged in is refused.
		assertEquals("用户[guest]已登录！", invoke("login", "userName", "guest", "password", "guest").getInfo());

		UserInfo again = (UserInfo) invoke("getLoginUser", "userName", "guest", "sessionId", guest.getSessionId()).getObj();
		assertEquals("guest", again.getUserName());
		// A session id that does not match the logged-in one is rejected.
		assertFalse(invoke("getLoginUser", "userName", "guest", "sessionId", "other").isFlag());
		assertTrue(invoke("list", "userName", "guest", "sessionId", guest.getSessionId()).isFlag());

		// After logoff the old session id is reported as timed out rather than unknown.
		invoke("logoff", "userName", "guest", "sessionId", guest.getSessionId());
		assertEquals("用户[guest]操作超时，请重新登录！",
				invoke("list", "userName", "guest", "sessionId", guest.getSessionId()).getInfo());
		assertEquals("用户[nobody]不存在！", invoke("list", "userName", "nobody", "sessionId", "x").getInfo());
	}

	@Test
	public void idleSessionTimesOut() throws Exception {
		// Makes sure an admin session exists before the timeout is lowered.
		TestServer.admin();
		// A timeout of 0 plus the 5 ms sleep leaves the admin session idle longer than allowed.
		AccessManager.getInstance().setLoginTimeOut("0");
		try {
			Thread.sleep(5);
			assertEquals("用户[admin]操作超时，请重新登录！", TestServer.call("list").getInfo());
		} finally {
			// Restored in finally so a failed assertion does not leave the zero timeout in place
			// for later tests.
			AccessManager.getInstance().setLoginTimeOut("30");
		}
	}

	@Test
	public void properties() {
		ReturnObj menu = invoke("getProperties", "propKey", "rulesetmenu");
		assertTrue(menu.isFlag());
		// The menu property is a semicolon-separated list, and index 8 is its ninth entry.
		assertEquals("衍生数据脚本", ((String) menu.getObj()).split(";")[8]);
		assertFalse(invoke("getProperties", "propKey", "noSuchKey").isFlag());
		// ftpPwd is refused just like an unknown key.
		assertFalse(invoke("getProperties", "propKey", "ftpPwd").isFlag());
	}

	@Test
	public void listCategoriesAndRuleSetsBySysid() throws Exception {
		assertTrue(TestServer.call("createApp", "forder", "LIST_A", "cnname", "甲", "descInfo", "", "sysid", "S1").isFlag());
		// The same category id cannot be created twice.
		assertFalse(TestServer.call("createApp", "forder", "LIST_A", "cnname", "甲", "descInfo", "").isFlag());
		// The rule set row is inserted directly, so the list result depends only on sysid
		// filtering and not on create.
		TestServer.connect().createStatement().execute(
				"insert into sf_ruleSetInfo(name,cnname,forder,checkOut,sysid) values('LIST_RS','列表','LIST_A','checkIn','S1')");
		Map all = (Map) TestServer.call("list", "sysid", "S1").getObj();
		List<AppClassify> apps = (List) ((ReturnObj) all.get("appList")).getObj();
		List<RuleSetInfo> sets = (List) ((ReturnObj) all.get("ruleSets")).getObj();
		assertEquals(1, apps.size());
		assertEquals("LIST_A", apps.get(0).getId());
		assertEquals(1, sets.size());
		assertEquals("LIST_RS", sets.get(0).getId());
		// Without a sysid the list is not filtered and returns more than one category.
		assertTrue(((List) ((ReturnObj) ((Map) TestServer.call("list").getObj()).get("appList")).getObj()).size() > 1);
	}

	@Test
	public void deleteCategoryRefusedWhileItHoldsARuleSet() throws Exception {
		TestServer.call("createApp", "forder", "DEL_A", "cnname", "乙", "descInfo", "");
		TestServer.connect().createStatement().execute(
				"insert into sf_ruleSetInfo(name,cnname,forder,checkOut) values('DEL_RS','删除','DEL_A','checkIn')");
		// A category holding a rule set cannot be deleted; once that row is removed, deletion
		// succeeds and the category row is gone.
		assertEquals("该应用分类下存在规则集，无法删除！", TestServer.call("deleteApp", "forder", "DEL_A").getInfo());
		TestServer.connect().createStatement().execute("delete from sf_ruleSetInfo where name='DEL_RS'");
		assertTrue(TestServer.call("deleteApp", "forder", "DEL_A").isFlag());
		assertNull(TestServer.query("select forder from sf_appClassify where forder='DEL_A'"));
	}

	@Test
	public void functionsExtClassesGuidelinesAndImportedParameters() throws Exception {
		Map map = new HashMap();
		map.put("userName", "admin");
		map.put("sessionId", TestServer.admin().getSessionId());
		// The function method returns a FunctionsWrapper directly instead of a ReturnObj, so its
		// result is tested with instanceof.
		assertTrue(StudioApplication.invokeServlet("?method=function", map) instanceof FunctionsWrapper);
		assertTrue(TestServer.call("getExtClass").getObj() instanceof Map);
		TestServer.connect().createStatement().execute("insert into sf_guideline values ('G1','指引一')");
		assertEquals("指引一", ((Map) TestServer.call("getGuideLine").getObj()).get("G1"));
		// Sent without a session through invoke; the result must contain the in, out, tmp and der
		// groups.
		Map params = (Map) invoke("importParam", "ruleSetName", "ANY").getObj();
		assertTrue(params.keySet().containsAll(java.util.Arrays.asList("in", "out", "tmp", "der")));
	}
}
