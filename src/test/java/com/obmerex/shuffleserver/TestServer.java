/*
 * Starts one embedded Jetty server per JVM, serving src/main/webapp at /shuffle on a free local
 * port. Before starting, it rebuilds the public schema of the test PostgreSQL database from
 * shuffle.sql, seeds a view-only guest user and empties the wrappers folder under the shuffle
 * resource directory. The web app reads the database name from the shuffle.db system property, so
 * that property is set before server.start. admin and call both run start themselves and share one
 * cached admin login, whose session every call reuses.
 */
package com.obmerex.shuffleserver;

import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用服务：在嵌入的 Jetty 中启动 web 应用（同一个 web.xml 与 jetty-env.xml），
 * 数据源 jdbc/shuffle 指向测试数据库（系统属性 shuffle.test.db，默认 shuffle_test），每个 JVM 启动一次。
 */
public class TestServer {

	/**
	 * Name of the test database; it can be overridden with -Dshuffle.test.db.
	 */
	public static final String DB = System.getProperty("shuffle.test.db", "shuffle_test");

	/**
	 * Non-null once started; this makes later start calls return early.
	 */
	private static Server server;

	/**
	 * Set by the first admin() call and never refreshed after that.
	 */
	private static UserInfo admin;

	/** 建库表、清理 shufflepath 下的规则集文件，然后启动服务；StudioApplication.servletUrl 指向它 */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		try (Connection con = connect(); Statement st = con.createStatement()) {
			// Drops and recreates the public schema so each run starts from the SQL script alone;
			// this wipes all data in the target database.
			st.execute("drop schema public cascade; create schema public");
			st.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/shuffle.sql")), StandardCharsets.UTF_8));
			// 只有“打开”权限的用户 guest，口令 guest
			st.execute("insert into sf_role values ('viewer','浏览','open')");
			// The password column holds a precomputed hash; the tests log guest in with the
			// password "guest".
			st.execute("insert into sf_user values ('guest','访客','84983c60f7daadc1cb8698621f802c0d9f9a3c3c295c810748fb048115c186ec','viewer','rules')");
		}
		// The shuffle folder is located on the test classpath and must be a directory there.
		// wrappers is emptied recursively and then recreated, so rule-set files from earlier runs
		// are gone.
		File home = new File(Thread.currentThread().getContextClassLoader().getResource("shuffle").toURI());
		delete(new File(home, "wrappers"));
		new File(home, "wrappers").mkdirs();
		System.setProperty("shuffle.db", DB);
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/shuffle");
		// Parent-first loading makes the web app use the test JVM's copies of shared classes, so
		// singletons such as AccessManager are the same instances the tests change.
		webapp.setParentLoaderPriority(true);
		// EnvConfiguration and PlusConfiguration process jetty-env.xml so the jdbc/shuffle JNDI
		// data source exists; this list replaces Jetty's default configuration list.
		webapp.setConfigurationClasses(new String[] { "org.eclipse.jetty.webapp.WebInfConfiguration",
				"org.eclipse.jetty.webapp.WebXmlConfiguration", "org.eclipse.jetty.webapp.MetaInfConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration", "org.eclipse.jetty.webapp.JettyWebXmlConfiguration" });
		server.setHandler(webapp);
		server.start();
		// The connector was given no port, so it bound a free one. The URL can only be built after
		// start, when getLocalPort reports that port.
		StudioApplication.servletUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/shuffle/ShuffleServlet";
	}

	public static Connection connect() throws Exception {
		// Connects to the default local PostgreSQL port; every call opens a new connection.
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "");
	}

	/** 查询第一行第一列 */
	public static String query(String sql) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Only the first column of the first row is read; an empty result gives null.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** 管理员 admin 的登录（每个 JVM 一次） */
	public static synchronized UserInfo admin() throws Exception {
		start();
		if (admin == null) {
			Map map = new HashMap();
			map.put("userName", "admin");
			map.put("password", "admin");
			// Logs in through the servlet like any client; the UserInfo it returns carries the
			// session id that call adds to every request.
			admin = (UserInfo) ((ReturnObj) StudioApplication.invokeServlet("?method=login", map)).getObj();
		}
		return admin;
	}

	/** 带有 admin 会话的请求 */
	public static ReturnObj call(String method, Object... keyValues) throws Exception {
		Map map = new HashMap();
		map.put("userName", admin().getUserName());
		map.put("sessionId", admin().getSessionId());
		// The pairs are put after userName and sessionId, so a caller can override either one by
		// passing the same key.
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return (ReturnObj) StudioApplication.invokeServlet("?method=" + method, map);
	}

	/**
	 * Deletes depth first so a directory is empty before its own delete; for a plain file or a
	 * missing path listFiles gives null and the recursion stops.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
