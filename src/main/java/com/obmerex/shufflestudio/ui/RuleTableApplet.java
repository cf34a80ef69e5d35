/*
 * Runs the rules-table editor as an applet. init reads the servlet URL and rule identifiers from
 * parameters, points StudioApplication at that servlet, fetches the rule with getRule and shows it
 * in a PropertyTable sized to nearly the whole screen. The servlet URL has to be stored before the
 * fetch, because invokeServlet builds every request from it. When the fetch fails the applet is
 * laid out empty, and any exception during init is only printed.
 */
package com.obmerex.shufflestudio.ui;

import com.obmerex.shufflestudio.editor.rulestable.PropertyTable;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;

public class RuleTableApplet extends Applet
{
	private boolean isStandalone = false;

	String ShuffleServlet;

	String userName;

	String sessionId;

	String ruleSetId;

	String ruleId;

	private RulesTableWrapper ruleTableWrappler;

	public RuleTableApplet() throws HeadlessException
	{
		super();
	}

	public void destroy()
	{
	}

	public void stop()
	{
	}

	public String getAppletInfo()
	{
		return "Shuffle规则引擎交易维护";
	}

	/**
	 * isStandalone is only ever initialized to false, so values come from the applet's parameters,
	 * falling back to def when a parameter is absent.
	 */
	public String getParameter(String key, String def)
	{
		return isStandalone ? System.getProperty(key, def) : (getParameter(key) != null ? getParameter(key) : def);
	}

	public void init()
	{
		try
		{
			// A missing ruleSetId or ruleId becomes an empty string and is still sent to the
			// server.
			ShuffleServlet = getParameter("ShuffleServlet", "http://127.0.0.1/echain/ShuffleServlet");
			ruleSetId = getParameter("ruleSetId", "");
			ruleId = getParameter("ruleId", "");
			System.out.println("获取的参数信息如下：");
			System.out.println("ShuffleServlet===" + ShuffleServlet);
			System.out.println("ruleSetId===" + ruleSetId);
			System.out.println("ruleId===" + ruleId);

			// This must come before the request below, because invokeServlet prefixes every call
			// with this URL.
			StudioApplication.servletUrl = ShuffleServlet;
			// Skips the fetch if a wrapper is already held, so a repeated init reuses it.
			if (ruleTableWrappler == null)
			{
				Map map = new HashMap();
				map.put("ruleSetId", ruleSetId);
				map.put("ruleId", ruleId);
				String param = "?method=getRule";
				ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(param, map);
				// A false flag, which invokeServlet also returns on communication errors, leaves
				// the wrapper null.
				if (obj.isFlag())
				{
					ruleTableWrappler = (RulesTableWrapper) obj.getObj();
				}
			}

			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); // 最大化
		// Nearly fills the screen; for example, 1920x1080 gives 1915x1075.
		this.setSize(new Dimension(screenSize.width - 5, screenSize.height - 5));
		this.setLayout(new BorderLayout());
		// Without a wrapper nothing is added, so the applet shows an empty area.
		if (ruleTableWrappler != null)
		{
			this.add(new JScrollPane(new PropertyTable(ruleTableWrappler)), BorderLayout.CENTER);
		}
		this.validate();
		this.setVisible(true);
	}
}
