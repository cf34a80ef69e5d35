/*
 * Keeps one shared instance that looks up a JNDI DataSource on first use and caches it, then runs
 * parameterized SQL through it. Each query or execute borrows its own connection, binds the
 * arguments in order and hands the connection back through releaseConnection in a finally block,
 * so no connection is held between calls.
 */
package com.obmerex.shuffleserver.db;

import com.obmerex.shuffleserver.PropertiesLoader;
import com.obmerex.shuffleserver.ShuffleServlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 数据库访问：由 JNDI 名称取得数据源，语句中的 ? 依次取 args 的值，结果行为以小写列名为键、字符串为值的 Map
 */
public class DbControl {

	private static DbControl instance = new DbControl();

	private DataSource dataSource = null;

	public static DbControl getInstance() {
		return instance;
	}

	/** 数据源JNDI名称：优先取 ShuffleServlet 的配置，否则取 shuffle.properties 的 JNDIName */
	private synchronized DataSource getDataSource() throws SQLException {
		// The null check is guarded by synchronized, so two first callers at the same time do only
		// one lookup. If the lookup throws, the field stays null and the next call tries again.
		if (dataSource == null) {
			String name = ShuffleServlet.getJNDIName();
			if (name == null || name.trim().length() == 0)
				name = PropertiesLoader.getInstance().getJNDIName();
			try {
				InitialContext ctx = new InitialContext();
				try {
					dataSource = (DataSource) ctx.lookup(name);
				} catch (NamingException e) {
					// Fallback: a name X that is not found as given is looked up again as
					// java:comp/env/X.
					dataSource = (DataSource) ctx.lookup("java:comp/env/" + name);
				}
			} catch (NamingException e) {
				throw new SQLException("找不到数据源[" + name + "]", e);
			}
		}
		return dataSource;
	}

	public Connection getConnection() throws SQLException {
		return getDataSource().getConnection();
	}

	/** 恢复自动提交（未提交的内容回滚）后关闭连接 */
	public void releaseConnection(Connection conn) throws SQLException {
		try {
			// Work a caller left uncommitted with auto-commit off is thrown away, and auto-commit
			// is restored, before the connection is closed. The close in finally still runs if
			// rollback throws.
			if (!conn.getAutoCommit()) {
				conn.rollback();
				conn.setAutoCommit(true);
			}
		} finally {
			conn.close();
		}
	}

	/** 查询所有行，没有结果时返回空列表 */
	public List queryAllInfos(String sql, Object... args) throws SQLException {
		Connection conn = getConnection();
		try {
			PreparedStatement stmt = prepare(conn, sql, args);
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				// Keys are lower-cased column labels, so an alias USER_ID becomes user_id. When
				// two columns share a label, the later column's value replaces the earlier one in
				// the row map. SQL NULL becomes a null value.
				for (int i = 1; i <= meta.getColumnCount(); i++)
					row.put(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getString(i));
				list.add(row);
			}
			rs.close();
			stmt.close();
			return list;
		} finally {
			releaseConnection(conn);
		}
	}

	/** 查询第一行，没有结果时返回空 Map */
	public Map querySingle(String sql, Object... args) throws SQLException {
		List list = queryAllInfos(sql, args);
		return list.isEmpty() ? new HashMap() : (Map) list.get(0);
	}

	/** 执行一条语句，执行成功即返回 true */
	public boolean singleExecute(String sql, Object... args) throws SQLException {
		Connection conn = getConnection();
		try {
			PreparedStatement stmt = prepare(conn, sql, args);
			stmt.execute();
			stmt.close();
			// Never returns false: any failure comes out as an SQLException instead.
			return true;
		} finally {
			releaseConnection(conn);
		}
	}

	private PreparedStatement prepare(Connection conn, String sql, Object[] args) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql);
		// JDBC parameters start at 1. For args ("a", 7), "a" is bound to the first ? and 7 to the
		// second, so the caller must pass exactly one value per placeholder.
		for (int i = 0; i < args.length; i++)
			stmt.setObject(i + 1, args[i]);
		return stmt;
	}
}
