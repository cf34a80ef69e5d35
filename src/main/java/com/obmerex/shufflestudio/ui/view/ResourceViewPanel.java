/*
 * Shows the resource tree in one tab and turns mouse presses on its nodes into editor actions. A
 * left double-click opens a rule set, one of the level-1 views, a transaction, or an item inside a
 * rule set. A right-click builds a context menu chosen by the node's level, label and user object.
 * Opening a rule set calls the servlet with "?method=open", sending the rule-set id, user name and
 * session id, and reads back a ReturnObj. initRuleset keeps the editor's shared current rule set
 * in step with the clicked node and sets ruleSetOpenFailed so the double-click path can stop
 * early.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.SLog;
import com.obmerex.shufflestudio.editor.ModelWrapper;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.action.CheckInAction;
import com.obmerex.shufflestudio.ui.action.CheckOutAction;
import com.obmerex.shufflestudio.ui.action.CreateAppAction;
import com.obmerex.shufflestudio.ui.action.CreateRuleSetAction;
import com.obmerex.shufflestudio.ui.action.CreateTransAction;
import com.obmerex.shufflestudio.ui.action.DeleteAppAction;
import com.obmerex.shufflestudio.ui.action.DeleteRuleSetAction;
import com.obmerex.shufflestudio.ui.action.DeleteTransAction;
import com.obmerex.shufflestudio.ui.action.ImportAction;
import com.obmerex.shufflestudio.ui.action.ListHistoryAction;
import com.obmerex.shufflestudio.ui.action.ListRuleSetsAction;
import com.obmerex.shufflestudio.ui.action.MoveRuleSetAction;
import com.obmerex.shufflestudio.ui.action.OpenRuleSetAction;
import com.obmerex.shufflestudio.ui.action.RenameRuleSetAction;
import com.obmerex.shufflestudio.ui.action.RenameTransAction;
import com.obmerex.shufflestudio.ui.action.SaveRuleSetAction;
import com.obmerex.shufflestudio.ui.action.StudioAbstractAction;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ResourceViewPanel extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by getJTree; initialize calls getJTree before building listAction, so the
	 * action is given a non-null tree.
	 */
	private JTree jTree = null;

	// 树中添加后台数据的主函数
	private ListRuleSetsAction listAction = null;

	// 最近一次打开节点所属规则集是否失败
	private boolean ruleSetOpenFailed = false;

	/**
	 * This is the default constructor
	 */
	public ResourceViewPanel() {
		super();
		initialize();
	}

	private void initialize() {
		this.setSize(300, 200);
		// Must run before the next line, because the list action is constructed with the jTree
		// field that getJTree fills in.
		this.addTab("目录", null, new JScrollPane(getJTree()), null);
		listAction = new ListRuleSetsAction(jTree);
	}

	public void reload() {
		// Runs the list action directly with a null event, so the tree can be refreshed without
		// any menu or button.
		listAction.actionPerformed(null);
	}

	/**
	 * This method initializes jTree
	 * 
	 * @return javax.swing.JTree
	 */
	public JTree getJTree() {
		// The mouse listener is attached only here, on first creation, so repeated calls never
		// stack listeners.
		if (jTree == null) {
			jTree = new JTree();

			// 增加jTree事件
			jTree.addMouseListener(new MouseAdapter() {
				public void mousePressed(final MouseEvent e) {
					// Takes the closest row rather than the exact hit, so a press on blank space
					// below the last row still selects and acts on the nearest node.
					TreePath sPath = jTree.getClosestPathForLocation(e.getX(),
							e.getY());
					jTree.setSelectionPath(sPath);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) sPath
							.getLastPathComponent();
					// Depth from the root, which is level 0; kept so the deeper-than-2 check
					// further down uses the level of the pressed node.
					int nodeLevel = node.getLevel();
					// mousePressed fires on every press, so the open happens on the second press
					// of a double-click, when the click count reaches 2.
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
						// 鼠标左键双击打开画面
						Object obj = node.getUserObject();
						if (obj instanceof RuleSetInfo) {
							ModelWrapper rsInfo = (RuleSetInfo) obj;
							// Same request as initRuleset builds: keys rsId, userName and
							// sessionId, sent with the open method.
							Map map = new HashMap();
							String ruleSetId = rsInfo.getId();
							String userName = MainEditor.getMainEditor()
									.getUserInfo().getUserName();
							String sessionId = MainEditor.getMainEditor()
									.getUserInfo().getSessionId();
							map.put("rsId", ruleSetId);
							map.put("userName", userName);
							map.put("sessionId", sessionId);

							String param = "?method=open";
							ReturnObj retobj = (ReturnObj) StudioApplication
									.invokeServlet(param, map);
							// On success the payload must be a map holding a RuleSetWrapper under
							// "rsWra" and a Boolean under "editable"; if "editable" is missing,
							// unboxing it throws.
							if (retobj.isFlag()) {
								SLog.info("打开应用【" + ruleSetId + "】成功！");
								Map returnMap = (Map) retobj.getObj();
								RuleSetWrapper rsWrapper = (RuleSetWrapper) returnMap
										.get("rsWra");

								boolean editable = ((Boolean) returnMap
										.get("editable")).booleanValue();

								RuleSetWrapper rsWra = RuleSetEditorPanel
										.getRuleSet();
								// The second argument of reloadRuleSetView is true only when the
								// editor already holds a rule set.
								if (rsWra == null) {
									MainEditor.getMainEditor()
											.reloadRuleSetView(rsWrapper,
													false, editable, null,
													null);
								} else {
									MainEditor.getMainEditor()
											.reloadRuleSetView(rsWrapper,
													true, editable, null,
													null);
								}
							} else {
								JOptionPane.showMessageDialog(
										MainEditor.getMainEditor(),
										retobj.getInfo());
							}
						} else if (node.getLevel() == 1
								&& node.toString().equalsIgnoreCase(
										listAction.smenu_qjhs)) { // 按下区间函数
																	// 叶子节点
							MainEditor.getMainEditor().getRuleSetEditorPanel();
							RuleSetWrapper rsWra = RuleSetEditorPanel
									.getRuleSet();
							// The level-1 view nodes all follow this pattern: their labels are
							// compared case-insensitively with the list action's menu strings, and
							// the flag passed on says whether a rule set is loaded in the editor.
							if (rsWra == null) {
								MainEditor.getMainEditor()
										.reloadFunctionView(false);
							} else {
								MainEditor.getMainEditor()
										.reloadFunctionView(true);
							}
						} else if (node.getLevel() == 1
								&& node.toString().equalsIgnoreCase(
										listAction.smenu_cldy)) { // 按下常量定义
																	// 叶子节点
							RuleSetWrapper rsWra = RuleSetEditorPanel
									.getRuleSet();
							if (rsWra == null) {
								MainEditor.getMainEditor()
										.reloadConstantView(false);
							} else {
								MainEditor.getMainEditor()
										.reloadConstantView(true);
							}
						} else if (node.getLevel() == 1
								&& node.toString().equalsIgnoreCase(
										listAction.smenu_qjbl)) { // 按下全局变量
																	// 叶子节点
							RuleSetWrapper rsWra = RuleSetEditorPanel
									.getRuleSet();
							if (rsWra == null) {
								MainEditor.getMainEditor()
										.reloadVariableView(false);
							} else {
								MainEditor.getMainEditor()
										.reloadVariableView(true);
							}
						} else if (obj instanceof TransInfo) {
							// A transaction node opens its own view, with the same loaded-rule-set
							// flag as the other views.
							RuleSetWrapper rsWra = RuleSetEditorPanel
									.getRuleSet();
							// 将规则集模型对象传给EDIT界面，并刷新EDIT界面
							if (rsWra == null) {
								MainEditor.getMainEditor().reloadTransView(
										(TransInfo) obj, false);
							} else {
								MainEditor.getMainEditor().reloadTransView(
										(TransInfo) obj, true);
							}
						} else {
							// 先打开节点所属的规则集
							initRuleset(node);
							// initRuleset returns at once for levels other than 4, 5 and 6 and
							// leaves the flag false, so nodes at those other levels still go on
							// below.
							if (ruleSetOpenFailed) {
								return;
							}

							// With no open rule id on the panel, the view is reloaded from the
							// shared rule set, using the panel's own saveFlag and editable values.
							if (MainEditor.getMainEditor()
									.getRuleSetEditorPanel().getOpenruleid() == null) {
								MainEditor
										.getMainEditor()
										.reloadRuleSetView(
												RuleSetEditorPanel.getRuleSet(),
												MainEditor
														.getMainEditor()
														.getRuleSetEditorPanel().saveFlag,
												MainEditor
														.getMainEditor()
														.getRuleSetEditorPanel().editable,
												null, null);
							}

							// Only nodes below level 2 are handed to the editor panel; shallower
							// nodes stop after the rule-set view.
							if (nodeLevel > 2) {
								MainEditor.getMainEditor()
										.getRuleSetEditorPanel()
										.openEditer(node);
							}
						}
					} else if (SwingUtilities.isRightMouseButton(e)) {
						// 鼠标右键
						if (node.isRoot()) {
							// The root is at level 0, so initRuleset only resets ruleSetOpenFailed
							// here and opens nothing.
							initRuleset(node);
							JPopupMenu menu = createRootPopupMenu(e.getPoint());
							menu.show(jTree, e.getX(), e.getY());
						} else if (node.isLeaf()
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[0].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[1].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[2].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[3].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[4].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[5].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[6].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().rulesetmenu
										.split(";", -1)[7].equals(node
										.getUserObject())
								&& !(node.getUserObject() instanceof ParametersWrapper)
								&& !MainEditor.getMainEditor().resourcemenu
										.split(";", -1)[0].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().resourcemenu
										.split(";", -1)[1].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().resourcemenu
										.split(";", -1)[2].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().resourcemenu
										.split(";", -1)[3].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().resourcemenu
										.split(";", -1)[4].equals(node
										.getUserObject())
								&& !MainEditor.getMainEditor().resourcemenu
										.split(";", -1)[5].equals(node
										.getUserObject())) {
							// Reached only for a leaf whose user object matches none of the first
							// eight ";"-separated entries of rulesetmenu, none of the first six of
							// resourcemenu, and is not a ParametersWrapper. The limit -1 keeps
							// trailing empty entries, but each string still needs at least that
							// many entries or the indexing throws.
							initRuleset(node);
							JPopupMenu menu = MainEditor.getMainEditor()
									.getRuleSetEditorPanel()
									.createLeafPopupMenu1(e.getPoint(), node);
							menu.show(jTree, e.getX(), e.getY());
						}
						// These checks run after the leaf branch above, not as alternatives to it,
						// so a node that passes both shows a second menu at the same point.
						Object obj = node.getUserObject();
						if (node.getLevel() == 1
								&& node.toString().equalsIgnoreCase(
										listAction.smenu_gzdy)) {
							// A level-1 node labelled with smenu_gzdy gets the same menu as the
							// root.
							JPopupMenu menu = createRootPopupMenu(e.getPoint());
							menu.show(jTree, e.getX(), e.getY());
						} else if (node.getLevel() == 1
								&& node.toString().equalsIgnoreCase(
										listAction.smenu_jydy)) {
							// A level-1 node labelled with smenu_jydy gets a single
							// create-transaction entry.
							JPopupMenu menu = new JPopupMenu();
							StudioAbstractAction action = new CreateTransAction(
									"新增规则交易", ResourceManager
											.getImage("addNode.png"));
							action.add2PopupMenu(menu);
							menu.show(jTree, e.getX(), e.getY());
						} else if (obj instanceof RuleSetInfo) {
							// 规则集
							JPopupMenu menu = createLeafPopupMenu(
									e.getPoint(), (RuleSetInfo) obj, node);
							menu.show(jTree, e.getX(), e.getY());
						} else if (obj instanceof AppClassify) {// 目录
							JPopupMenu menu = createParentPopupMenu(
									e.getPoint(), (AppClassify) obj);
							menu.show(jTree, e.getX(), e.getY());
						} else if (obj instanceof TransInfo) {// 交易
							// A transaction node gets delete and rename entries, both bound to
							// that TransInfo.
							JPopupMenu menu = new JPopupMenu();
							TransInfo trans = (TransInfo) obj;
							StudioAbstractAction action = new DeleteTransAction(
									trans, ResourceManager
											.getImage("deleteRule.png"));
							action.add2PopupMenu(menu);
							action = new RenameTransAction("修改信息", trans,
									ResourceManager.getImage("rename.png"));
							action.add2PopupMenu(menu);
							menu.show(jTree, e.getX(), e.getY());
						}
					}
				}
			});
		}
		return jTree;
	}

	// 打开节点所属的规则集；当前打开的是另一个规则集时，必要时先保存
	public void initRuleset(DefaultMutableTreeNode node) {
		// Reset on each call, so a failure from an earlier node cannot stop a later open.
		ruleSetOpenFailed = false;
		// Depth picks the rule-set ancestor: level 4 uses the parent, level 5 the grandparent,
		// level 6 the great-grandparent. For example, a level-5 node's grandparent sits at level
		// 3, the same level a level-4 node's parent has.
		int deptIndex = node.getLevel();
		DefaultMutableTreeNode gzjNode = null;

		// 找到这条规则集或者规则集下面的各项所属规则集的名称
		if (deptIndex == 6) {
			gzjNode = (DefaultMutableTreeNode) node.getParent().getParent()
					.getParent();
		} else if (deptIndex == 4) {
			gzjNode = (DefaultMutableTreeNode) node.getParent();
		}

		else if (deptIndex == 5) {
			gzjNode = (DefaultMutableTreeNode) node.getParent().getParent();
		} else {
			return;
		}

		// A static getter: the current rule set is shared editor-wide, not held by this panel.
		RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();

		// 如果为空，直接打开规则集，得到规则集的id
		if (ruleSet == null) {
			// 得到树中存储的后台信息ID 及其他信息
			RuleSetInfo rulesetInfo = (RuleSetInfo) gzjNode.getUserObject();

			// The ancestor's user object is cast to RuleSetInfo, so any other type there throws
			// ClassCastException.
			ModelWrapper rsInfo = rulesetInfo;
			Map map = new HashMap();
			String ruleSetId = rsInfo.getId();
			map.put("rsId", ruleSetId);

			String userName = MainEditor.getMainEditor().getUserInfo()
					.getUserName();
			map.put("userName", userName);

			String sessionId = MainEditor.getMainEditor().getUserInfo()
					.getSessionId();
			map.put("sessionId", sessionId);

			String param = "?method=open";
			ReturnObj retobj = (ReturnObj) StudioApplication.invokeServlet(
					param, map);

			// On failure the message is logged and shown, the flag is set, and the editor keeps
			// its previous state.
			if (!retobj.isFlag()) {
				SLog.debug(retobj.getInfo());
				JOptionPane.showMessageDialog(MainEditor.getMainEditor(),
						retobj.getInfo());
				ruleSetOpenFailed = true;
				return;
			}

			Map returnMap = (Map) retobj.getObj();
			RuleSetWrapper rsWrapper = (RuleSetWrapper) returnMap.get("rsWra");

			boolean editable = ((Boolean) returnMap.get("editable"))
					.booleanValue();

			// The wrapper is stored as the shared rule set before the view is reloaded from it.
			RuleSetEditorPanel.setRuleSet(rsWrapper);

			MainEditor.getMainEditor().reloadRuleSetView(rsWrapper,
					MainEditor.getMainEditor().getRuleSetEditorPanel().saveFlag,
					editable, null, null);
		} else {
			String gzjbm = ((ModelWrapper) gzjNode.getUserObject()).getId();

			// If the node belongs to the rule set already open, nothing is done, which keeps the
			// current edit state and save flag.
			if (!gzjbm.equals(ruleSet.getId())) {

				// 当编辑规则集界面显示规则集时，判断规则集是否为不修改状态
				// 不修改状态下，直接打开新的规则集
				// 修改状态下，自动保存，并更改规则集状态。然后再勾选点击其他规则集的时候，打开新的
				if (MainEditor.getMainEditor().getRuleSetEditorPanel().saveFlag) {
					// The open rule set is saved with a null event only while saveFlag is true,
					// before the other rule set replaces it.
					new SaveRuleSetAction().actionPerformed(null);
				}

				// 得到树中存储的后台信息ID 及其他信息
				RuleSetInfo rulesetInfo = (RuleSetInfo) gzjNode.getUserObject();

				ModelWrapper rsInfo = rulesetInfo;
				Map map = new HashMap();
				String ruleSetId = rsInfo.getId();
				map.put("rsId", ruleSetId);

				String userName = MainEditor.getMainEditor().getUserInfo()
						.getUserName();
				map.put("userName", userName);

				String sessionId = MainEditor.getMainEditor().getUserInfo()
						.getSessionId();
				map.put("sessionId", sessionId);

				String param = "?method=open";
				ReturnObj retobj = (ReturnObj) StudioApplication
						.invokeServlet(param, map);

				if (!retobj.isFlag()) {
					SLog.debug(retobj.getInfo());
					JOptionPane.showMessageDialog(MainEditor.getMainEditor(),
							retobj.getInfo());
					ruleSetOpenFailed = true;
					return;
				}

				Map returnMap = (Map) retobj.getObj();
				RuleSetWrapper rsWrapper = (RuleSetWrapper) returnMap
						.get("rsWra");

				boolean editable = ((Boolean) returnMap.get("editable"))
						.booleanValue();

				MainEditor.getMainEditor().getRuleSetEditorPanel();
				// Replaces the shared rule set only after a successful open, so a failed open
				// leaves the saved previous one in place.
				RuleSetEditorPanel.setRuleSet(rsWrapper);

				MainEditor.getMainEditor().reloadRuleSetView(
						rsWrapper,
						MainEditor.getMainEditor().getRuleSetEditorPanel().saveFlag,
						editable, null, null);
			}
		}
	}

	// /////////////////////////////////////以下为右键具体实现//////////////////////////////////////////////

	/** 树中非规则集点击右键 */
	private JPopupMenu createParentPopupMenu(Point point, ModelWrapper wrapper) {
		JPopupMenu menu = new JPopupMenu();
		// The caller passes only AppClassify objects, so the cast holds on that path.
		AppClassify app = (AppClassify) wrapper;
		StudioAbstractAction action = null;
		// Items are added in order: create rule set, delete category, then import, all bound to
		// the same category.
		action = new CreateRuleSetAction(app, ResourceManager
				.getImage("addRuleSet.png"));
		action.add2PopupMenu(menu);
		action = new DeleteAppAction(app, ResourceManager
				.getImage("deleteApp.png"));
		action.add2PopupMenu(menu);
		action = new ImportAction(app, ResourceManager.getImage("import.png"));
		action.add2PopupMenu(menu);
		return menu;
	}

	/** 树中根节点点击右键 */
	private JPopupMenu createRootPopupMenu(Point point) {
		JPopupMenu menu = new JPopupMenu();
		StudioAbstractAction action = new CreateAppAction("新增应用分类",
				ResourceManager.getImage("addApp.png"));
		action.add2PopupMenu(menu);
		return menu;
	}

	/** 树中规则集点击右键 */
	private JPopupMenu createLeafPopupMenu(Point point, ModelWrapper wrapper,
			DefaultMutableTreeNode  node) {
		// Check-in and rename are enabled only when the rule set's checkOut value equals the
		// current user name; check-out is the reverse. If checkOut holds that name, check-in and
		// rename stay on and check-out is off; for any other value, including null, it is the
		// other way round.
		JPopupMenu menu = new JPopupMenu();

		RuleSetInfo rsInfo = (RuleSetInfo) wrapper;

		String checkOut = rsInfo.getCheckOut();
		String userName = MainEditor.getMainEditor().getUserInfo()
				.getUserName();

		StudioAbstractAction action = new OpenRuleSetAction("打开", wrapper,
				ResourceManager.getImage("open.png"), null);
		action.add2PopupMenu(menu);

		action = new DeleteRuleSetAction("删除", wrapper, ResourceManager
				.getImage("deleteRuleSet.png"));
		action.add2PopupMenu(menu);

		action = new CheckInAction("checkIn", wrapper, ResourceManager
				.getImage("checkIn.png"));
		action.add2PopupMenu(menu);
		if (!userName.equals(checkOut)) {
			action.setEnabled(false);
		}

		action = new CheckOutAction("checkOut", wrapper, ResourceManager
				.getImage("checkOut.png"));
		action.add2PopupMenu(menu);
		if (userName.equals(checkOut)) {
			action.setEnabled(false);
		}

		action = new ListHistoryAction("版本管理", wrapper, ResourceManager
				.getImage("versionManager.png"));
		action.add2PopupMenu(menu);

		action = new MoveRuleSetAction("移动", wrapper, ResourceManager
				.getImage("move.png"));
		action.add2PopupMenu(menu);

		action = new RenameRuleSetAction("修改信息", wrapper, ResourceManager
				.getImage("rename.png"));
		action.add2PopupMenu(menu);
		if (!userName.equals(checkOut)) {
			action.setEnabled(false);
		}

		// ExportDialog is used here as a menu action bound to the rule set, like the entries
		// above.
		action = new ExportDialog("导出规则集", wrapper, ResourceManager
				.getImage("import.png"));
		action.add2PopupMenu(menu);

		return menu;
	}
}
