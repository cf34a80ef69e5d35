/*
 * Builds the studio's main panel: a toolbar on top, a resource tree on the left and, on the right,
 * a vertical split whose upper half shows the open editor and whose lower half is a console tab. A
 * single instance is created when the class loads, and its constructor first asks the server for
 * three properties through StudioApplication.invokeServlet, so the servlet URL must be set before
 * anything touches this class. The reload methods swap the upper editor or the left tree in place,
 * optionally saving first, and reloadRuleSetView also toggles toolbar buttons by their position.
 * Console output comes from redirecting System.out and System.err into the text area.
 */
package com.obmerex.shufflestudio.ui;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.variable.ConstantEditorPanel;
import com.obmerex.shufflestudio.editor.variable.VariableEditorPanel;
import com.obmerex.shufflestudio.permission.UserInfo;
import com.obmerex.shufflestudio.ui.action.CheckInAction;
import com.obmerex.shufflestudio.ui.action.CheckOutAction;
import com.obmerex.shufflestudio.ui.action.CreateAppAction;
import com.obmerex.shufflestudio.ui.action.CreateRuleSetAction;
import com.obmerex.shufflestudio.ui.action.SaveRuleSetAction;
import com.obmerex.shufflestudio.ui.view.ResourceViewPanel;
import com.obmerex.shufflestudio.ui.view.ReturnObj;
import com.obmerex.shufflestudio.ui.view.TransEditorPanel;
import com.obmerex.shufflestudio.ui.view.TransInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

public class MainEditor extends JPanel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Created eagerly at class initialization, so the three server lookups in the constructor run
	 * on the first reference to MainEditor.
	 */
	private static MainEditor editor = new MainEditor();
	private JToolBar jJToolBarBar = null;
	private JSplitPane jSplitPane = null;
	private ResourceViewPanel resourceViewPanel = null;
	private JSplitPane jSplitPane1 = null;
	private JTabbedPane jTabbedPane1 = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextArea = null;
	private RuleSetEditorPanel ruleSetEditorPanel = null;
	private UserInfo userInfo = null;

	/**
	 * Stays null unless set from outside; StudioApplication fills it from its fifth argument, and
	 * the window title shows "-" while it is null.
	 */
	public String sysid = null;

	/**
	 * Default class name, replaced by the server's publishExtClass property when that lookup
	 * succeeds.
	 */
	public String publishext = "com.obmerex.shuffleserver.manager.PublishExtClass";

	/**
	 * Semicolon-separated label lists, replaced by the trimmed resourcemenu and rulesetmenu server
	 * properties when those lookups succeed.
	 */
	public String resourcemenu = "资源根目录;全局函数;常量定义;全局变量;规则定义;交易定义";
	public String rulesetmenu = "参数定义;规则定义;表达式;评分卡;决策树;自由规则;规则流定义;决策表;衍生数据脚本;政策规则集";

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public RuleSetEditorPanel getRuleSetEditorPanel()
	{
		return ruleSetEditorPanel;
	}

	public static MainEditor getMainEditor()
	{
		return editor;
	}

	private MainEditor()
	{
		Map map = new HashMap();
		map.put("propKey", "publishExtClass");
		// invokeServlet turns communication failures into a ReturnObj with a false flag, so a
		// failed lookup leaves the default value in place.
		ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet("?method=getProperties", map);
		if (obj.isFlag())
		{
			publishext = (String) obj.getObj();
		}

		map = new HashMap();
		map.put("propKey", "resourcemenu");
		obj = (ReturnObj) StudioApplication.invokeServlet("?method=getProperties", map);
		if (obj.isFlag())
		{
			resourcemenu = ((String) obj.getObj()).trim();
		}

		map = new HashMap();
		map.put("propKey", "rulesetmenu");
		obj = (ReturnObj) StudioApplication.invokeServlet("?method=getProperties", map);
		if (obj.isFlag())
		{
			rulesetmenu = ((String) obj.getObj()).trim();
		}

		// The layout is built only after the properties are loaded, because the toolbar reads
		// rulesetmenu for a tooltip.
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(1024, 700);
		this.setLayout(new BorderLayout());
		this.add(getJJToolBarBar(), BorderLayout.NORTH);
		this.add(getJSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jJToolBarBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJJToolBarBar()
	{
		// The add order fixes each component's index: buttons sit at even indices 0 to 12 with a
		// separator after each. reloadRuleSetView toggles save (6), checkOut (8), checkIn (10) and
		// the parameter button (12) by those indices, so inserting or reordering items here breaks
		// that method.
		if (jJToolBarBar == null)
		{
			jJToolBarBar = new JToolBar();
			jJToolBarBar.setFloatable(true);
			JButton jButton = (JButton) jJToolBarBar.add(new CreateAppAction("新建应用", ResourceManager.getImage("addApp.png")));
			jButton.setToolTipText("新建应用分类");
			jJToolBarBar.addSeparator(new Dimension(5, -1));
			jButton = (JButton) jJToolBarBar.add(new CreateRuleSetAction("新建规则集", ResourceManager.getImage("addRuleSet.png"), true));
			jButton.setToolTipText("新建规则集");
			jJToolBarBar.addSeparator(new Dimension(5, -1));
			jButton = (JButton) jJToolBarBar.add(new AbstractAction("刷新", ResourceManager.getImage("refresh.png"))
			{
				public void actionPerformed(ActionEvent arg0)
				{
					reloadResourceView();
				}
			});
			jButton.setToolTipText("刷新");
			jJToolBarBar.addSeparator(new Dimension(40, -1));
			jButton = (JButton) jJToolBarBar.add(new SaveRuleSetAction("保存", ResourceManager.getImage("save.png")));
			jButton.setToolTipText("保存当前规则集");
			// Save, checkIn and the parameter button start disabled; reloadRuleSetView switches
			// them on when a rule set is shown.
			jButton.setEnabled(false);
			jJToolBarBar.addSeparator(new Dimension(5, -1));
			jButton = (JButton) jJToolBarBar.add(new CheckOutAction("checkOut", ResourceManager.getImage("checkOut.png"), true));
			jButton.setToolTipText("checkOut");
			jJToolBarBar.addSeparator(new Dimension(5, -1));
			jButton = (JButton) jJToolBarBar.add(new CheckInAction("checkIn", ResourceManager.getImage("checkIn.png"), true));
			jButton.setToolTipText("checkIn");
			jButton.setEnabled(false);
			jJToolBarBar.addSeparator(new Dimension(10, -1));
			jButton = (JButton) jJToolBarBar.add(new AbstractAction("参数", ResourceManager.getImage("param.png"))
			{
				public void actionPerformed(ActionEvent e)
				{
					// Reads the currently open rule set from RuleSetEditorPanel; when none is
					// open, a message is shown and nothing else happens.
					RuleSetWrapper rsWra = RuleSetEditorPanel.getRuleSet();
					if (rsWra == null)
					{
						JOptionPane.showMessageDialog(MainEditor.getMainEditor(), "请先打开规则集！");
						return;
					}
					ParametersWrapper paramWra = rsWra.getParamWrapper();
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(paramWra);
					// Opens the parameter editor in the panel most recently created by
					// getRuleSetViewPanel.
					ruleSetEditorPanel.openEditer(node);
				}
			});
			jButton.setEnabled(false);
			// The tooltip is the first entry of rulesetmenu. Splitting with limit -1 keeps empty
			// entries, so an empty property still yields one empty label.
			jButton.setToolTipText(rulesetmenu.split(";", -1)[0]);
			jJToolBarBar.addSeparator(new Dimension(5, -1));
		}
		return jJToolBarBar;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane()
	{
		if (jSplitPane == null)
		{
			jSplitPane = new JSplitPane();
			jSplitPane.setRightComponent(getJSplitPane1());
			jSplitPane.setLeftComponent(getResourceViewPanel());
			// Gives the resource tree 175 pixels; reloadResourceView restores the same width after
			// swapping the tree.
			jSplitPane.setDividerLocation(175);
		}
		return jSplitPane;
	}

	/**
	 * This method initializes resourceViewPanel
	 * 
	 * @return com.obmerex.shufflestudio.ui.view.ResourceViewPanel
	 */
	public ResourceViewPanel getResourceViewPanel()
	{
		if (resourceViewPanel == null)
		{
			resourceViewPanel = new ResourceViewPanel();
		}
		return resourceViewPanel;
	}

	/**
	 * This method initializes jSplitPane1
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane1()
	{
		if (jSplitPane1 == null)
		{
			jSplitPane1 = new JSplitPane();
			jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
			jSplitPane1.setBottomComponent(getJTabbedPane1());
			// Starts with an empty, read-only rule set editor that has no wrapper, version or rule
			// id.
			jSplitPane1.setTopComponent(getRuleSetViewPanel(null, false, null, null));
			// Gives 500 pixels to the editor area above the console; every reload method resets
			// the divider to this value after replacing the top component.
			jSplitPane1.setDividerLocation(500);
		}
		return jSplitPane1;
	}

	/**
	 * This method initializes ruleSetViewPanel
	 * 
	 * @return com.obmerex.shufflestudio.editor.RuleSetEditorPanel
	 */
	public RuleSetEditorPanel getRuleSetViewPanel(RuleSetWrapper wrapper, boolean editable, String version, String openruleid)
	{
		// Unlike the lazy getters, this always builds a new panel and records it in
		// ruleSetEditorPanel, which the parameter button and getRuleSetEditorPanel then use.
		ruleSetEditorPanel = new RuleSetEditorPanel(wrapper, editable, version, openruleid);
		return ruleSetEditorPanel;
	}

	/**
	 * This method initializes jTabbedPane1
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane1()
	{
		if (jTabbedPane1 == null)
		{
			jTabbedPane1 = new JTabbedPane();
			jTabbedPane1.addTab("控制台", null, getJScrollPane(), null);
		}
		return jTabbedPane1;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea()
	{
		if (jTextArea == null)
		{
			jTextArea = new JTextArea();
			// Only println(String) is overridden: each such line is appended to the text area on
			// the event thread and is also written to the in-memory buffer. Other print methods
			// are not overridden here and write only to the buffer.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			PrintStream pStream = new PrintStream(outStream)
			{
				public void println(String x)
				{
					final String s = x;
					EventQueue.invokeLater(new Runnable()
					{
						public void run()
						{
							// Appends CRLF. Setting the scroll bar to the text length, which the
							// scroll model clamps to its range, keeps the view scrolled to the
							// newest line.
							jTextArea.append(s + "\r\n");
							// jScrollPane is assigned in getJScrollPane before this text area is
							// created, and the runnable runs later on the event thread, so the
							// field is set by then.
							JScrollBar vBar = jScrollPane.getVerticalScrollBar();
							vBar.setValue(jTextArea.getText().length());
						}
					});
					super.println(x);
				}
			};
			// Replaces the process-wide standard and error streams, so output from every class
			// passes through this stream.
			System.setOut(pStream);
			System.setErr(pStream);
		}
		return jTextArea;
	}

	public void reloadRuleSetView(RuleSetWrapper wrapper, boolean save, boolean editable, String version, String openruleid)
	{
		// The save runs before ruleSetEditorPanel is replaced below.
		if (save)
		{
			new SaveRuleSetAction().actionPerformed(null);
		}
		// Walks indices 6, 8, 10 and 12, which are the save, checkOut, checkIn and parameter
		// buttons. Example: a read-only wrapper with no version turns save off, checkOut on,
		// checkIn off and parameter on; an editable one turns save on, checkOut off, checkIn on
		// and parameter on.
		for (int i = 6; i < 14; i += 2)
		{
			Component component = jJToolBarBar.getComponentAtIndex(i);
			if (i == 8)
			{
				// checkOut is offered only for a version-less rule set that is not already
				// editable; any versioned view keeps it off.
				if (version == null)
				{
					component.setEnabled(!editable);
				}
				else
				{
					component.setEnabled(false);
				}
			}
			else if (i == 12)
			{
				// Net effect: the parameter button is on when the view is editable or when a
				// read-only rule set is shown, and off only for a read-only view with no wrapper.
				if (wrapper != null && !editable)
				{
					component.setEnabled(!editable);
				}
				else
				{
					component.setEnabled(editable);
				}
			}
			else
			{
				component.setEnabled(editable);
			}
		}
		jSplitPane1.setTopComponent(getRuleSetViewPanel(wrapper, editable, version, openruleid));
		jSplitPane1.setDividerLocation(500);
	}

	public void reloadFunctionView(boolean save)
	{
		if (save)
		{
			new SaveRuleSetAction().actionPerformed(null);
		}
		// The function editor is wrapped in a scroll pane; the constant, variable and transaction
		// editors below are set directly.
		jSplitPane1.setTopComponent(new JScrollPane(new FuncEditerPanel(null)));
		jSplitPane1.setDividerLocation(500);
	}

	public void reloadConstantView(boolean save)
	{
		if (save)
		{
			new SaveRuleSetAction().actionPerformed(null);
		}
		jSplitPane1.setTopComponent(new ConstantEditorPanel());
		jSplitPane1.setDividerLocation(500);
	}

	public void reloadVariableView(boolean save)
	{
		if (save)
		{
			new SaveRuleSetAction().actionPerformed(null);
		}
		jSplitPane1.setTopComponent(new VariableEditorPanel());
		jSplitPane1.setDividerLocation(500);
	}

	public void reloadTransView(TransInfo trans, boolean save)
	{
		if (save)
		{
			new SaveRuleSetAction().actionPerformed(null);
		}
		jSplitPane1.setTopComponent(new TransEditorPanel(trans));
		jSplitPane1.setDividerLocation(500);
	}

	public void reloadResourceView()
	{
		// Builds a new tree panel instead of reusing the old one, then restores the 175-pixel
		// divider. The refresh button calls this, and so does StudioApplication after its frame is
		// shown.
		resourceViewPanel = new ResourceViewPanel();
		resourceViewPanel.reload();
		jSplitPane.setLeftComponent(resourceViewPanel);
		jSplitPane.setDividerLocation(175);
	}

}
