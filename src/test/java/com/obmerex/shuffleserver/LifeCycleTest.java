/*
 * Walks rule sets through their whole life on the test server, checking each step by the
 * ReturnObj, by rows in sf_ruleSetInfo and sf_ruleSetVersion, and by files under the server's
 * shuffle resource folder. The create, checkIn and open helpers wrap TestServer.call, which takes
 * alternating keys and values. Each test uses its own rule set ids, so the tests do not depend on
 * the order they run in.
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.TestServer.call;
import static com.obmerex.shuffleserver.TestServer.query;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.VersionInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** 规则集的生命周期：新建、打开、保存、检入检出、版本、发布、导入、重命名、移动、删除 */
public class LifeCycleTest {

	/**
	 * Server data folder found on the test classpath; working copies and versions appear under
	 * wrappers/null and published rules under rules/ plus the category.
	 */
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		home = new File(Thread.currentThread().getContextClassLoader().getResource("shuffle").toURI());
	}

	/** 新建规则集，如 NewRuleSetDialog */
	static ReturnObj create(String id, String forder) throws Exception {
		// Sends the same keys as the new rule set dialog, with empty level, type and sign.
		return call("create", "id", id, "name", id + "名称", "desc", "说明", "levels", "", "type", "", "appsign", "",
				"publishext", "com.obmerex.shuffleserver.manager.PublishExtClass", "forder", forder);
	}

	/** 检入一个版本，如 CheckInAction 与 VersionDescDialog */
	static ReturnObj checkIn(String id, String version) throws Exception {
		return call("checkIn", "name", id, "version", version, "versionDesc", "版本" + version);
	}

	static Map open(String id) throws Exception {
		// The opened map holds the wrapper under rsWra and a Boolean under editable.
		return (Map) call("open", "rsId", id).getObj();
	}

	@Test
	public void createOpenSaveCheckInAndOut() throws Exception {
		assertTrue(create("LC_A", "default").isFlag());
		// A new rule set starts checked out by its creator, whose name is stored in the checkout
		// column.
		assertEquals("admin", query("select checkout from sf_ruleSetInfo where name='LC_A'"));
		assertTrue(new File(home, "wrappers/null/LC_A.ruleset").exists());
		assertTrue(call("ifRuleSetExist", "id", "LC_A").isFlag());
		assertEquals("该规则集已存在，请更换规则集名称！", create("LC_A", "default").getInfo());

		Map opened = open("LC_A");
		assertEquals(Boolean.TRUE, opened.get("editable"));
		RuleSetWrapper rs = (RuleSetWrapper) opened.get("rsWra");
		rs.desc = "保存过的说明";
		assertTrue(call("save", "rsWra", rs).isFlag());

		assertTrue(checkIn("LC_A", "1.0").isFlag());
		// After check-in the checkout column holds the marker checkIn instead of a user, and the
		// new version starts unpublished.
		assertEquals("checkIn", query("select checkout from sf_ruleSetInfo where name='LC_A'"));
		assertEquals("unpublished", query("select pubinfo from sf_ruleSetVersion where name='LC_A' and version='1.0'"));
		opened = open("LC_A");
		// A checked-in rule set opens read-only but still shows the last saved content.
		assertEquals(Boolean.FALSE, opened.get("editable"));
		assertEquals("保存过的说明", ((RuleSetWrapper) opened.get("rsWra")).desc);

		ReturnObj out = call("checkOut", "name", "LC_A");
		assertTrue(out.getInfo(), out.isFlag());
		assertEquals("admin", query("select checkout from sf_ruleSetInfo where name='LC_A'"));
		assertEquals(Boolean.TRUE, open("LC_A").get("editable"));
		assertTrue(new File(home, "wrappers/null/LC_A.ruleset").exists());

		// 已有的版本号：拒绝，版本、工作文件与检出都不变；换个版本号再检入
		rs.desc = "检出后改的说明";
		call("save", "rsWra", rs);
		// Reusing version 1.0 must fail with no side effect: the stored 1.0 keeps its old text,
		// the working copy keeps the new one and the set stays checked out.
		assertEquals("插入版本信息失败", checkIn("LC_A", "1.0").getInfo());
		assertEquals("保存过的说明", ((RuleSetWrapper) call("version", "rsId", "LC_A", "version", "1.0").getObj()).desc);
		assertEquals("检出后改的说明", ((RuleSetWrapper) open("LC_A").get("rsWra")).desc);
		assertEquals("admin", query("select checkout from sf_ruleSetInfo where name='LC_A'"));
		assertTrue(checkIn("LC_A", "2.0").isFlag());
		assertEquals("检出后改的说明", ((RuleSetWrapper) call("version", "rsId", "LC_A", "version", "2.0").getObj()).desc);
		call("recordStudioOperation", "TRANS_TYPE", "0", "OPERATION_TYPE", "1", "OPERATION_CONTENT", "检出LC_A");
		// The operation log records the session's user, here admin.
		assertEquals("admin", query("select user_id from sf_operation where operation_content='检出LC_A'"));
	}

	@Test
	public void versionsHistoryRetrieveAndPublish() throws Exception {
		create("LC_V", "default");
		checkIn("LC_V", "1.0");
		call("checkOut", "name", "LC_V");
		checkIn("LC_V", "2.0");
		List<VersionInfo> history = (List) call("history", "rsId", "LC_V").getObj();
		assertEquals(2, history.size());
		// With two versions, 2.0, checked in second, is at index 1.
		assertEquals("2.0", history.get(1).getVersion());
		assertEquals("版本2.0", history.get(1).getVersionDesc());
		assertEquals("LC_V", ((RuleSetWrapper) call("version", "rsId", "LC_V", "version", "1.0").getObj()).getId());

		// Retrieving an old version checks the set out to the caller again.
		assertTrue(call("retrieve", "name", "LC_V", "version", "1.0").isFlag());
		assertEquals("admin", query("select checkout from sf_ruleSetInfo where name='LC_V'"));

		ReturnObj pub = call("publish", "id", "LC_V", "version", "2.0");
		assertTrue(pub.getInfo(), pub.isFlag());
		// Publishing writes the rule file into the folder of the set's category, default here.
		assertTrue(new File(home, "rules/default/LC_V.rule").exists());
		assertEquals("published", query("select pubinfo from sf_ruleSetVersion where name='LC_V' and version='2.0'"));

		assertTrue(call("deleteversion", "rsId", "LC_V", "version", "1.0").isFlag());
		assertFalse(new File(home, "wrappers/null/LC_V.1.0.version").exists());
		checkIn("LC_V", "3.0");
		// deleteUnpublished drops 3.0 but keeps the published 2.0, which is then the only version
		// row because 1.0 was deleted above.
		assertTrue(call("deleteUnpublished", "rsId", "LC_V").isFlag());
		assertFalse(new File(home, "wrappers/null/LC_V.3.0.version").exists());
		assertEquals("2.0", query("select version from sf_ruleSetVersion where name='LC_V'"));
	}

	@Test
	public void importRenameMoveAndDelete() throws Exception {
		// Built in memory rather than through create, so import is what first stores it.
		RuleSetWrapper rs = RuleSetWrapper.createRuleSet("LC_I", "导入");
		ReturnObj imported = call("import", "rsWra", rs, "descInfo", "导入的", "levels", "", "type", "", "appsign", "",
				"publishext", "", "forder", "default");
		assertTrue(imported.getInfo(), imported.isFlag());
		assertTrue(new File(home, "wrappers/null/LC_I.ruleset").exists());
		checkIn("LC_I", "1.0");
		call("checkOut", "name", "LC_I");

		// The apostrophe in the description checks that it reaches the table unchanged.
		ReturnObj renamed = call("rename", "oldId", "LC_I", "id", "LC_R", "name", "改名", "desc", "张三's 规则", "levels", "",
				"type", "", "appsign", "", "publishext", "");
		assertTrue(renamed.getInfo(), renamed.isFlag());
		assertEquals("改名", ((RuleSetWrapper) renamed.getObj()).getName());
		assertEquals("张三's 规则", query("select descinfo from sf_ruleSetInfo where name='LC_R'"));
		// Renaming moves the working file and the version files to the new id, and the stored
		// version reports the new id.
		assertTrue(new File(home, "wrappers/null/LC_R.ruleset").exists());
		assertTrue(new File(home, "wrappers/null/LC_R.1.0.version").exists());
		assertEquals("LC_R", ((RuleSetWrapper) call("version", "rsId", "LC_R", "version", "1.0").getObj()).getId());

		call("createApp", "forder", "LC_MOVED", "cnname", "移入", "descInfo", "");
		assertTrue(call("move", "rsId", "LC_R", "forder", "LC_MOVED").isFlag());
		assertEquals("LC_MOVED", query("select forder from sf_ruleSetInfo where name='LC_R'"));

		// With delAll set to no, the info row goes but the versions and their files remain.
		assertTrue(call("delete", "rsId", "LC_R", "delAll", "no").isFlag());
		assertNull(query("select name from sf_ruleSetInfo where name='LC_R'"));
		assertEquals("1", query("select count(*) from sf_ruleSetVersion where name='LC_R'"));
		assertTrue(new File(home, "wrappers/null/LC_R.1.0.version").exists());

		create("LC_D", "default");
		checkIn("LC_D", "1.0");
		// With delAll set to yes, the versions and version files are removed as well.
		assertTrue(call("delete", "rsId", "LC_D", "delAll", "yes").isFlag());
		assertEquals("0", query("select count(*) from sf_ruleSetVersion where name='LC_D'"));
		assertFalse(new File(home, "wrappers/null/LC_D.1.0.version").exists());
	}

	@Test
	public void refusals() throws Exception {
		create("LC_L", "default");
		Map map = new HashMap();
		map.put("userName", "guest");
		map.put("password", "guest");
		// Logs in as guest, a user allowed to open but not to create.
		UserInfo guest = (UserInfo) ((ReturnObj) StudioApplication.invokeServlet("?method=login", map)).getObj();
		try {
			map = new HashMap();
			map.put("userName", "guest");
			map.put("sessionId", guest.getSessionId());
			map.put("rsId", "LC_L");
			// Guest cannot open a set that has no checked-in version yet.
			assertEquals("该规则集当前无历史版本", ((ReturnObj) StudioApplication.invokeServlet("?method=open", map)).getInfo());
			map.put("id", "LC_G");
			assertEquals("用户[guest]没有操作[create]权限！",
					((ReturnObj) StudioApplication.invokeServlet("?method=create", map)).getInfo());
		} finally {
			// Logging off in finally matters because the server refuses a second login by a user
			// still logged in, which would break later guest logins.
			StudioApplication.invokeServlet("?method=logoff", map);
		}
		checkIn("LC_L", "1.0");
		call("checkOut", "name", "LC_L");
		// Marks the set as locked by guest directly in the table, so admin's checkout and delete
		// must both be refused.
		TestServer.connect().createStatement().execute("update sf_ruleSetInfo set checkout='guest' where name='LC_L'");
		assertEquals("该规则集已被用户guest锁定", call("checkOut", "name", "LC_L").getInfo());
		assertEquals("该规则集被用户guest锁定，您无法删除", call("delete", "rsId", "LC_L", "delAll", "yes").getInfo());
	}
}
