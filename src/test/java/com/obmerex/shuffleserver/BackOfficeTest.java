/*
 * Drives the back-office endpoint (method=shufflemanage) with plain HTTP form posts, the way a
 * browser on a GBK page would, and checks both the returned HTML and the database rows each action
 * changes. The class-level login stores the session cookie in a static field, and every later post
 * sends it back, so each test relies on that login and on the single logoff after all tests. The
 * publish test first builds a rule set through the Studio-side helpers of LifeCycleTest. It then
 * publishes, exports, checks out and checks in that rule set through the back office.
 */
package com.obmerex.shuffleserver;

import static com.obmerex.shuffleserver.TestServer.call;
import static com.obmerex.shuffleserver.TestServer.query;
import static org.junit.Assert.*;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** 业务后台（method=shufflemanage）：登录签退、常量与变量、版本发布、决策表导出、检出检入，如同浏览器以 GBK 页面提交表单 */
public class BackOfficeTest {

	/**
	 * Servlet address taken once at login; the export test clears StudioApplication.servletUrl and
	 * compares it back to this copy.
	 */
	private static String url;

	/**
	 * Only the "name=value" part of the last Set-Cookie header; null until the first response, and
	 * shared by every test in the class.
	 */
	private static String cookie;

	@BeforeClass
	public static void login() throws Exception {
		TestServer.admin();
		url = StudioApplication.servletUrl;
		// The wrong password is tried before the right one, so the error page is checked while no
		// user is logged in; any cookie from these replies becomes the session for the whole
		// class.
		assertTrue(post("login", "userid", "guest", "password", "x").contains("用户[guest]口令错误！"));
		assertTrue(post("login", "userid", "guest", "password", "guest").contains("欢迎，guest"));
	}

	@AfterClass
	public static void logoff() throws Exception {
		assertTrue(post("logoff").contains("Shuffle 业务后台登录"));
	}

	/** 向 ShuffleServlet?method=shufflemanage 以 GBK 提交表单（带会话 cookie），返回 GBK 页面 */
	static String post(String actionType, String... params) throws Exception {
		// "\\A" only matches at the start of input, so next() returns the whole response decoded
		// as GBK.
		return new Scanner(open(actionType, params), "GBK").useDelimiter("\\A").next();
	}

	static InputStream open(String actionType, String... params) throws Exception {
		// Params come in name/value pairs; an odd count fails at params[i + 1]. Only the values
		// are URL-encoded, so names must already be plain ASCII.
		StringBuilder body = new StringBuilder("actionType=" + actionType);
		for (int i = 0; i < params.length; i += 2)
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "GBK"));
		HttpURLConnection con = (HttpURLConnection) new URL(url + "?method=shufflemanage").openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST.
		con.setDoOutput(true);
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		// After encoding, the body is pure ASCII, so ISO-8859-1 bytes equal its characters; for
		// example, "年" has already become the %-escapes of its two GBK bytes.
		con.getOutputStream().write(body.toString().getBytes("iso-8859-1"));
		// Reading a header sends the request; the cookie is replaced whenever the server sets a
		// new one.
		if (con.getHeaderField("Set-Cookie") != null)
			cookie = con.getHeaderField("Set-Cookie").split(";")[0];
		// The caller reads the stream, either as text in post or as a binary workbook in the
		// export test.
		return con.getInputStream();
	}

	@Test
	public void loginTwiceIsRefused() throws Exception {
		// With the cookie cleared the post looks like a new browser, and it is refused because
		// guest is still logged in from login(); restoring the cookie keeps the session for the
		// other tests.
		String saved = cookie;
		cookie = null;
		assertTrue(post("login", "userid", "guest", "password", "guest").contains("用户[guest]已登录"));
		cookie = saved;
	}

	@Test
	public void saveConstantAndVariable() throws Exception {
		// The rows are inserted directly so the save actions update existing ids; the values
		// follow the column order of each table.
		TestServer.connect().createStatement().execute("insert into sf_constant values ('BO_C','利率','string','1','')");
		TestServer.connect().createStatement().execute("insert into sf_var values ('BO_V','额度','string','2','')");
		// The quote and percent characters test the GBK round trip into the database and the HTML
		// escaping of the echoed value (&quot;).
		String page = post("saveConstant", "varid", "BO_C", "vartype", "number", "varvalue", "年利率\"3%\"", "vardesc", "常量说明");
		assertEquals("年利率\"3%\"", query("select constant_value from sf_constant where constant_id='BO_C'"));
		assertEquals("常量说明", query("select constant_desc from sf_constant where constant_id='BO_C'"));
		assertTrue(page, page.contains("value=\"年利率&quot;3%&quot;\""));
		page = post("saveVar", "varid", "BO_V", "vartype", "number", "varvalue", "二万", "vardesc", "变量说明");
		assertEquals("二万", query("select var_value from sf_var where var_id='BO_V'"));
		assertTrue(page, page.contains("value=\"变量说明\""));
	}

	@Test
	public void publishExportCheckOutAndCheckIn() throws Exception {
		// 由服务新建规则集，加入一张决策表（如评分卡编辑器生成的指标项），保存并检入
		LifeCycleTest.create("BO_T", "default");
		// The "rsWra" entry of the opened map is the editable RuleSetWrapper.
		RuleSetWrapper rs = (RuleSetWrapper) LifeCycleTest.open("BO_T").get("rsWra");
		RulesTableWrapper card = new RulesTableWrapper("T1", "信用评分卡");
		// Both rows share the indicator "年龄"; the export merges that indicator and its weight
		// across the two rows.
		card.getListUO().add(indicator("年龄", "缺省", "0"));
		card.getListUO().add(indicator("年龄", "18<$IN<60", "10"));
		rs.addRulesTableList(card, "MODLE_ADD");
		assertTrue(call("save", "rsWra", rs).isFlag());
		assertTrue(LifeCycleTest.checkIn("BO_T", "1.0").isFlag());

		// Publishing version 1.0 flips pubinfo to "published" and writes rules/default/BO_T.rule
		// under the classpath folder "shuffle".
		assertTrue(post("rulePublish", "ruleSetId", "BO_T", "version", "1.0").contains("<h3>规则集</h3>"));
		assertEquals("published", query("select pubinfo from sf_ruleSetVersion where name='BO_T'"));
		File home = new File(Thread.currentThread().getContextClassLoader().getResource("shuffle").toURI());
		assertTrue(new File(home, "rules/default/BO_T.rule").exists());

		// 导出时服务经 HTTP 调用自己的 getRule：独自运行时它自己得出地址
		StudioApplication.servletUrl = null;
		// The raw stream is handed to POI because the reply is a binary .xls file. The expected
		// layout puts the title in row 1, the first indicator in row 3, and the second row's
		// formula and score in cells 3 and 4 of row 4.
		HSSFSheet sheet = new HSSFWorkbook(open("exportRuleTable2Excel", "ruleSetId", "BO_T", "ruleId", "T1")).getSheetAt(0);
		// After the export, the servlet URL is set again to the address the server serves on,
		// which equals the one saved at login.
		assertEquals(url, StudioApplication.servletUrl);
		assertEquals("规则集ID：BO_T   规则ID：T1", sheet.getRow(1).getCell((short) 0).getStringCellValue());
		assertEquals("年龄", sheet.getRow(3).getCell((short) 0).getStringCellValue());
		assertEquals("18<$IN<60", sheet.getRow(4).getCell((short) 3).getStringCellValue());
		assertEquals("10", sheet.getRow(4).getCell((short) 4).getStringCellValue());
		// 4 = two title regions plus the indicator and weight columns, each merged over the two
		// "年龄" rows.
		assertEquals(4, sheet.getNumMergedRegions()); // 标题两行；同一指标项的两行合并指标项与权重

		// The first checkout locks the rule set to guest; the second is refused. The check-in then
		// creates version 2.0 and shows the checkout column reset to "checkIn".
		assertTrue(post("checkOut", "ruleSetId", "BO_T").contains("<p>BO_T BO_T名称 检出：guest</p>"));
		assertTrue(post("checkOut", "ruleSetId", "BO_T").contains("该规则集已被用户guest锁定"));
		assertTrue(post("checkIn", "name", "BO_T", "version", "2.0", "versionDesc", "第二版").contains("<p>BO_T BO_T名称 检出：checkIn</p>"));
		assertEquals("第二版", query("select versiondesc from sf_ruleSetVersion where name='BO_T' and version='2.0'"));
	}

	/** 评分卡的一行：指标项、规则（计算公式）与得分 */
	private static Map indicator(String name, String formula, String score) {
		// Raw map in the key layout of a scorecard row; weight and type are fixed to "1" and
		// "float".
		Map hm = new HashMap();
		hm.put("id", name);
		hm.put("name", name);
		hm.put("weight", "1");
		hm.put("type", "float");
		hm.put("value", "");
		hm.put("formula", formula);
		hm.put("score", score);
		return hm;
	}
}
