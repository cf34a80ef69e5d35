/*
 * Tracks one login session per user name in a concurrent map, each session holding the UserInfo
 * and its last access time. registerUser issues a random session id and replaces any earlier
 * session for that name. checkSession and getUser validate name, id and age and refresh the access
 * time. beginCheckingTimeOut starts a timer that drops expired sessions every minute. A session
 * expires once more than loginTimeOut minutes have passed since its last access.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.permission.UserInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户访问管理：登录用户的会话号与最近访问时间，超过登录超时时间（分钟）未访问的会话失效
 */
public class AccessManager {

	private static AccessManager instance = new AccessManager();

	// 登录超时时间（分钟），默认30分钟
	private int loginTimeOut = 30;

	// 用户名 -> 会话
	private Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	private Timer timer = null;

	private static class Session {
		UserInfo userInfo;
		long lastAccess = System.currentTimeMillis();

		Session(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		boolean expired(int timeOut) {
			// The 60000L literal makes the multiplication long, so large timeouts cannot overflow
			// int; 30 minutes is 1,800,000 ms, and the comparison is strict.
			return System.currentTimeMillis() - lastAccess > timeOut * 60000L;
		}
	}

	public static AccessManager getInstance() {
		return instance;
	}

	public void setLoginTimeOut(String loginTimeOut) {
		// A non-numeric value throws NumberFormatException. expired reads the field on every
		// check, so a new timeout applies to existing sessions too.
		this.loginTimeOut = Integer.parseInt(loginTimeOut.trim());
	}

	public int getLoginTimeOut() {
		return loginTimeOut;
	}

	/** 启动超时检查：每分钟清除超时的会话 */
	public synchronized void beginCheckingTimeOut() {
		// The check for an existing timer, under synchronized, means repeated calls start only one
		// timer.
		if (timer != null)
			return;
		// A daemon timer does not keep the JVM alive; the first sweep runs one minute after start.
		timer = new Timer("AccessManager", true);
		timer.schedule(new TimerTask() {
			public void run() {
				// The ConcurrentHashMap iterator allows remove while other threads use the map.
				for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
					if (it.next().expired(loginTimeOut))
						it.remove();
				}
			}
		}, 60000L, 60000L);
	}

	/** 用户是否已登录（会话未超时） */
	public boolean userHasLogin(String userName) {
		Session s = sessions.get(userName);
		// This check does not refresh the last access time.
		return s != null && !s.expired(loginTimeOut);
	}

	/** 登记用户，生成会话号并设置到 userInfo */
	public void registerUser(UserInfo userInfo) {
		userInfo.setSessionId(UUID.randomUUID().toString());
		sessions.put(userInfo.getUserName(), new Session(userInfo));
	}

	public UserInfo getUser(String userName, String sessionId) throws PermissionException {
		if (!checkSession(userName, sessionId))
			throw new PermissionException("用户[" + userName + "]未登录或登录已超时！");
		// checkSession has just refreshed this session; the map lookup follows it separately.
		return sessions.get(userName).userInfo;
	}

	public void unregisterUser(String userName, String sessionId) {
		Session s = userName == null ? null : sessions.get(userName);
		// A session is removed only when its id matches, so an older id cannot log out a newer
		// login for the same name.
		if (s != null && s.userInfo.getSessionId().equals(sessionId))
			sessions.remove(userName);
	}

	/** 会话是否有效，有效时刷新最近访问时间 */
	public boolean checkSession(String userName, String sessionId) {
		Session s = userName == null ? null : sessions.get(userName);
		// Because registerUser replaces the session, a second login makes the first login's id
		// fail here.
		if (s == null || !s.userInfo.getSessionId().equals(sessionId) || s.expired(loginTimeOut))
			return false;
		s.lastAccess = System.currentTimeMillis();
		return true;
	}
}
