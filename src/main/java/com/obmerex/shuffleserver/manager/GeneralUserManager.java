/*
 * In-memory user store filled by init from a single join of sf_user with sf_role. Each row gives a
 * UserInfo with its permissions and the stored password digest. verifyUser compares the SHA-256
 * hex of the given password with that digest. Lookups read only these maps, so changes to the
 * tables are not seen until init runs again.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.db.DbControl;
import com.obmerex.shufflestudio.permission.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 默认的用户管理：初始化时从 sf_user、sf_role 表读入用户、口令（SHA-256）与角色的权限名（以“;”间隔）
 */
public class GeneralUserManager implements UserManagerImpl {

	// 用户名 -> 用户信息
	private Map<String, UserInfo> users = new HashMap<String, UserInfo>();

	// 用户名 -> 口令摘要
	private Map<String, String> passwords = new HashMap<String, String>();

	public void init() throws Exception {
		List list = DbControl.getInstance().queryAllInfos(
				"select u.user_id,u.password,r.permissions from sf_user u left join sf_role r on u.role_id=r.role_id");
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			UserInfo userInfo = new UserInfo();
			userInfo.setUserName((String) row.get("user_id"));
			String permissions = (String) row.get("permissions");
			if (permissions != null) {
				// Blank pieces are dropped and each name is trimmed, so "a; b;;c" gives a, b and
				// c.
				for (String p : permissions.split(";")) {
					if (p.trim().length() > 0)
						userInfo.getPermissions().add(p.trim());
				}
			}
			// If a user_id appears on more than one row, the later row replaces the earlier one.
			users.put(userInfo.getUserName(), userInfo);
			passwords.put(userInfo.getUserName(), (String) row.get("password"));
		}
	}

	public UserInfo verifyUser(String userCode, String password) throws PermissionException {
		if (!userExist(userCode))
			throw new PermissionException("用户[" + userCode + "]不存在！");
		// sha256Hex produces lowercase hex, so the stored digests must be lowercase hex to match;
		// a null password is rejected.
		if (password == null || !DigestUtils.sha256Hex(password).equals(passwords.get(userCode)))
			throw new PermissionException("用户[" + userCode + "]口令错误！");
		return users.get(userCode);
	}

	public boolean verifyPermission(String userCode, String permissionName) {
		return userExist(userCode) && users.get(userCode).hasPermission(permissionName);
	}

	public boolean userExist(String userCode) {
		// A null user code counts as not existing.
		return userCode != null && users.containsKey(userCode);
	}

	public UserInfo getUserInfo(String userCode) {
		// An unknown user code gives null.
		return users.get(userCode);
	}
}
