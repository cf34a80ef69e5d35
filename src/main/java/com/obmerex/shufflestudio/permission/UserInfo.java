/*
 * Holds the logged-in user's name, password, session id and the names of the permissions they
 * have. A permission check passes for the NONE permission or for any name found in the list.
 */
package com.obmerex.shufflestudio.permission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户：用户名、口令、会话号与其拥有的权限名
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName = null;
	private String password = null;
	private String sessionId = null;
	/**
	 * getPermissions returns this list itself, so callers fill or change the user's permissions
	 * through it.
	 */
	private List<String> permissions = new ArrayList<String>();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/** 权限 none 总是允许 */
	public boolean hasPermission(String permission) {
		// contains compares names with equals, so names are case-sensitive, and a duplicate entry
		// changes nothing.
		return PermissionType.NONE.equals(permission) || permissions.contains(permission);
	}
}
