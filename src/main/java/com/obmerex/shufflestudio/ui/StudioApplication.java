/*
 * Starts the desktop studio: main passes its arguments (servlet URL, debug path, user id, session
 * id and an optional subsystem id) to the constructor, which stores them in static fields and then
 * builds the window. initialize obtains the user either from the server's getLoginUser call or
 * from a login dialog, installs the MainEditor singleton as the content pane and loads the
 * resource tree once the frame is visible. invokeServlet is the shared request channel: it sends a
 * Java-serialized object to servletUrl plus a query string and deserializes the reply, turning any
 * failure into a ReturnObj with a false flag.
 */
package com.obmerex.shufflestudio.ui;

import com.obmerex.shufflestudio.permission.LoginDialog;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.action.LogoffAction;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class StudioApplication extends JFrame
{

	/**
	 * Set to the newest instance as the constructor's first step.
	 */
	public static StudioApplication mainFrame;

	private static final long serialVersionUID = 1L;

	/**
	 * Base URL for every server request; it is set from the first argument here or by
	 * RuleTableApplet.
	 */
	public static String servletUrl = null;

	/**
	 * Returned by getDebugPath unless the second argument replaces it.
	 */
	private static String debugPath = "E://shufflestudio//rules";
	
	private static String userid;
	
	private static String sessionid;

	public static String getDebugPath()
	{
		return debugPath;
	}

	public StudioApplication(String[] args)
	{
		mainFrame = this;
		String arg = null;
		try
		{
			// A missing or blank first or second argument is skipped by the empty catch blocks,
			// which keeps the defaults.
			arg = args[0];
			if (arg != null && arg.trim().length() != 0)
			{
				StudioApplication.servletUrl = arg;
			}
		}
		catch (Exception ex)
		{
		}
		System.out.println("初始化参数：servletUrl=" + StudioApplication.servletUrl);

		try
		{
			arg = args[1];
			if (arg != null && arg.trim().length() != 0)
			{
				StudioApplication.debugPath = arg;
			}
		}
		catch (Exception ex)
		{
		}
		System.out.println("初始化参数：debugPath=" + StudioApplication.debugPath);
		
		// args[2] and args[3] are read without a guard, so at least four arguments are required.
		StudioApplication.userid = args[2];
		StudioApplication.sessionid = args[3];
		if (args.length > 4)
		{
			String sysid = args[4];
			// Empty values and the literal token %sysid% are treated as no subsystem.
			if (sysid != null && !sysid.equals("") && !sysid.equals("%sysid%"))
			{
				// Touching MainEditor, here or in initialize, runs its constructor, which queries
				// the server; servletUrl is already set above by then.
				MainEditor.getMainEditor().sysid = sysid;
			}
		}

		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		try
        {
        	// Asks the server only when no user is stored yet, and accepts the reply only when it
        	// has a true flag and a UserInfo payload.
        	if (MainEditor.getMainEditor().getUserInfo() == null)
    		{
        		Map map = new HashMap();
    			map.put("userName", StudioApplication.userid);
    			map.put("sessionId", StudioApplication.sessionid);
    			String param = "?method=getLoginUser";
    			ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
    			if(obj.isFlag() && obj.getObj() != null && obj.getObj() instanceof UserInfo)
    			{
    				UserInfo userInfo = (UserInfo)obj.getObj();
    				MainEditor.getMainEditor().setUserInfo(userInfo);
    			}
        	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	
    	if (MainEditor.getMainEditor().getUserInfo() == null)
		{
			// Falls back to the login dialog when the server lookup gives no user or throws.
			LoginDialog dialog = new LoginDialog(null, "登录");
			dialog.setVisible(true);
			// Polls every 500 ms until the dialog closes, blocking this thread meanwhile; if login
			// does not succeed, the process exits with status 0.
			while (dialog.isShowing())
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if (!dialog.isLogin())
			{
				System.exit(0);
				return;
			}
		}

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); // 最大化
		this.setSize(screenSize);

		this.setContentPane(MainEditor.getMainEditor());
		// Reads the user name, so a UserInfo must be stored on the editor by this point; "-"
		// stands for a missing subsystem id.
		this
				.setTitle(
						"Shuffle规则引擎开发工具 ———— 当前用户："
								+ MainEditor.getMainEditor().getUserInfo().getUserName() + "；子系统："
								+ (MainEditor.getMainEditor().sysid == null ? "-" : MainEditor.getMainEditor().sysid));
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Swing notifies window listeners before it applies EXIT_ON_CLOSE, so the logoff request
		// runs before the process exits; a failure there is only printed.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				try
				{
					new LogoffAction().actionPerformed(null);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		});

		this.setVisible(true);

		// The tree is loaded after the frame is shown, so the window appears before this server
		// round trip.
		MainEditor.getMainEditor().reloadResourceView();
	}

	public static Object invokeServlet(String param, Object obj)
	{
		try
		{
			// Example: with servletUrl still null the address becomes "null?method=...", which
			// fails as a malformed URL and yields the false-flag ReturnObj below.
			URL url = new URL(servletUrl + param);
			URLConnection conn = url.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// With a null obj no body is written, although output stays enabled.
			if (obj != null)
			{
				OutputStream output = conn.getOutputStream();
				ObjectOutputStream ObjOut = new ObjectOutputStream(output);
				ObjOut.writeObject(obj);
				ObjOut.flush();
				ObjOut.close();
			}

			// The reply must be a single serialized object; callers cast it to ReturnObj.
			InputStream input = conn.getInputStream();
			ObjectInputStream objectInput = new ObjectInputStream(input);
			Object retObj = objectInput.readObject();
			objectInput.close();

			return retObj;
		}
		catch (Exception e)
		{
			// Any exception, including a malformed URL, an I/O error or an unknown reply class, is
			// returned as a ReturnObj carrying a false flag and the message.
			System.err.println("通信错误：" + e.getMessage());
			e.printStackTrace();
			ReturnObj retObj = new ReturnObj(false, "通信错误：" + e.getMessage(), null);
			return retObj;
		}
	}

	public static void recordStudioOperation(String TRANS_TYPE, String OPERATION_TYPE, String OPERATION_CONTENT)
	{
		Map map = new HashMap();
		// Requires a UserInfo on the editor, since the user name and session id are read without a
		// check.
		map.put("userName", MainEditor.getMainEditor().getUserInfo().getUserName());
		map.put("sessionId", MainEditor.getMainEditor().getUserInfo().getSessionId());
		map.put("TRANS_TYPE", TRANS_TYPE);
		map.put("OPERATION_TYPE", OPERATION_TYPE);
		map.put("OPERATION_CONTENT", OPERATION_CONTENT);
		try
		{
			URL url = new URL(StudioApplication.servletUrl + "?method=recordStudioOperation");
			URLConnection conn = url.openConnection();

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream output = conn.getOutputStream();
			ObjectOutputStream ObjOut = new ObjectOutputStream(output);
			ObjOut.writeObject(map);
			ObjOut.flush();
			ObjOut.close();

			InputStream input = conn.getInputStream();
			ObjectInputStream objectInput = new ObjectInputStream(input);
			// The reply is read and discarded; errors are only printed, so a failed audit call
			// does not interrupt the caller.
			objectInput.readObject();
			objectInput.close();
		}
		catch (Exception e)
		{
			System.err.println("ShuffleStudio操作记录异常，错误信息如下：");
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		new StudioApplication(args);
	}
}
