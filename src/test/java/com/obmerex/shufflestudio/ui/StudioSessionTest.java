/*
 * Checks the studio session against the test server: startStudio shows the main frame logged in as
 * admin, the toolbar "刷新" reloads the resource tree from the server, and the login dialog reports
 * server errors before logging in. The login test switches the static main editor's user to guest,
 * so its finally block restores TestServer.admin() for the other tests that share that editor.
 */
package com.obmerex.shufflestudio.ui;

import static com.obmerex.shufflestudio.StudioDriver.*;
import static com.obmerex.shufflestudio.ViewsDriver.*;
import static org.junit.Assert.*;

import com.obmerex.shuffleserver.TestServer;
import com.obmerex.shufflestudio.permission.LoginDialog;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 会话与资源树：带会话启动、登录框、关窗注销、列表与刷新（连到 TestServer）。
 */
public class StudioSessionTest {

	@BeforeClass
	public static void studio() throws Exception {
		startStudio();
	}

	@Test
	public void startWithTheSessionShowsTheMainWindowAndTheTree() {
		assertTrue(StudioApplication.mainFrame.isShowing());
		assertTrue(StudioApplication.mainFrame.getTitle().endsWith("当前用户：admin；子系统：-"));
		assertNotNull(node(resourceTree(), "默认分类"));
		assertNotNull(node(resourceTree(), "全局函数"));
	}

	@Test
	public void refreshShowsWhatTheServerHoldsNow() throws Exception {
		TestServer.call("createApp", "forder", "REFRESHED", "cnname", "新到的分类", "descInfo", "");
		// A category created directly on the server stays out of the tree until the toolbar
		// refresh is clicked.
		assertNull(node(resourceTree(), "新到的分类"));
		clickAndWait(button(find(MainEditor.getMainEditor(), JToolBar.class).get(0), "刷新"));
		assertNotNull(node(resourceTree(), "新到的分类"));
	}

	@Test
	public void loginShowsTheServersMessageAndTheWindowLogsOffOnClosing() throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// invokeLater lets the test thread go on while the dialog is shown, so window can
				// find the dialog and the test can fill it in.
				new LoginDialog(null, "登录").setVisible(true);
			}
		});
		Window dlg = window(LoginDialog.class);
		type(dlg, 0, "guest");
		type(dlg, 1, "wrong");
		click(button(dlg, "登录"));
		assertEquals("用户[guest]口令错误！", answer());
		type(dlg, 1, "guest");
		close(dlg, "登录");
		UserInfo guest = MainEditor.getMainEditor().getUserInfo();
		try {
			assertEquals("guest", guest.getUserName());
			// Calling windowClosing on every listener runs the frame's closing handling without a
			// real window event; afterwards getLoginUser must report the guest session as not
			// logged in.
			for (WindowListener l : StudioApplication.mainFrame.getWindowListeners())
				l.windowClosing(null);
			Map map = new HashMap();
			map.put("userName", "guest");
			map.put("sessionId", guest.getSessionId());
			assertFalse(((ReturnObj) StudioApplication.invokeServlet("?method=getLoginUser", map)).isFlag());
		} finally {
			MainEditor.getMainEditor().setUserInfo(TestServer.admin());
		}
	}
}
