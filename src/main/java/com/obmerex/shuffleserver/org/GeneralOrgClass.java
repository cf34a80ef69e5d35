/*
 * Reads id-to-name pairs from the role, group and user tables. All three getters pass a fixed SQL
 * statement to one shared query helper. The caller owns the connection and must close it; only the
 * statement and the result set are closed here.
 */
package com.obmerex.shuffleserver.org;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 默认的组织机构类：从 sf_role、sf_group、sf_user 表读出编号与名称
 */
public class GeneralOrgClass {

	public Map getAllRoles(Connection con) throws SQLException {
		return query(con, "select role_id,role_name from sf_role order by role_id");
	}

	public Map getAllGroups(Connection con) throws SQLException {
		return query(con, "select group_id,group_name from sf_group order by group_id");
	}

	public Map getAllUsers(Connection con) throws SQLException {
		return query(con, "select user_id,user_name from sf_user order by user_id");
	}

	/** 编号 -> 名称 */
	private Map query(Connection con, String sql) throws SQLException {
		// A LinkedHashMap keeps the rows in the order the SQL "order by" clause returns them; a
		// duplicate id keeps the last name read.
		Map<String, String> map = new LinkedHashMap<String, String>();
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next())
			map.put(rs.getString(1), rs.getString(2));
		rs.close();
		stmt.close();
		return map;
	}
}
