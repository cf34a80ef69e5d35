/*
 * Lets a user choose roles, groups and users and encodes the choice as a semicolon-separated
 * string of keys, each with a type prefix. The constructor first styles the widgets. Then, for
 * each of the three kinds, it fetches the full key-to-name map from the server and splits it into
 * "available" and "selected" slot arrays using the incoming string. Finally it builds one tab per
 * kind plus a free-text extension tab. The add and remove buttons move nodes between the paired
 * arrays and push them back into the lists. After the dialog closes, callers check isSelect and
 * read getOperatorList, which rebuilds the string from the selected arrays and the extension
 * field.
 */
package com.obmerex.shufflestudio.ui.view;

import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * A single listener serves every button. The six slot arrays are created by the init*Tab methods
 * in the constructor, before any button can fire. Each selected array keeps a fixed length of ten,
 * and getOperatorList relies on that length.
 */
public class OperatorDlg extends JDialog implements ActionListener
{
    JButton btnOK = new JButton("确定");
    JButton btnCancel = new JButton("退出");

    /**
     * Each kind has a pair of slot arrays: the "all" array holds unselected nodes, the plain one
     * holds selected nodes, and null marks a free slot. The arrays are handed straight to the
     * JLists, so every change is followed by setListData to refresh the view.
     */
    private ItemNode[] itemAllRole = null;
    private ItemNode[] itemRole = null;
    private ItemNode[] itemAllGroup = null;
    private ItemNode[] itemGroup = null;
    private ItemNode[] itemAllUser = null;
    private ItemNode[] itemUser = null;

    /**
     * Becomes true only when the OK button closes the dialog. Cancel and the window close button
     * leave it false, so callers can tell whether to use getOperatorList.
     */
    public boolean isSelect = false;
    private JTabbedPane tabPane = new JTabbedPane();
    private JPanel panel_btn = new JPanel(new FlowLayout(FlowLayout.RIGHT));//新建一个FlowLayout布局按钮面板

    //角色
    // ------------------------TAB 角色---------------------------
    JPanel plAllRole = new JPanel(new BorderLayout());
    JPanel plRole = new JPanel(new BorderLayout());
    private JPanel rolePanel = new JPanel(new GridBagLayout());
    /**
     * One constraints object per tab is reused for every cell. GridBagLayout stores its own copy
     * of the constraints on each add, so later changes to these fields do not move components
     * added earlier.
     */
    private GridBagConstraints roleBag = new GridBagConstraints();
    JScrollPane paneAllRole = new JScrollPane();
    JScrollPane paneRole = new JScrollPane();

    JList lstAllRole = new JList();
    JList lstRole = new JList();
    private JButton btnAddRole = new JButton("添加 >>");
    private JButton btnDelRole = new JButton("<< 删除");

    //岗位
    // ------------------------TAB 岗位---------------------------
    JPanel plAllGroup = new JPanel(new BorderLayout());
    JPanel plGroup = new JPanel(new BorderLayout());
    private JPanel groupPanel = new JPanel(new GridBagLayout());
    private GridBagConstraints groupBag = new GridBagConstraints();
    JScrollPane paneAllGroup = new JScrollPane();
    JScrollPane paneGroup = new JScrollPane();

    JList lstAllGroup = new JList();
    JList lstGroup = new JList();
    private JButton btnAddGroup = new JButton("添加 >>");
    private JButton btnDelGroup = new JButton("<< 删除");


    //用户
    // ------------------------TAB 用户---------------------------
    JPanel plAllUser = new JPanel(new BorderLayout());
    JPanel plUser = new JPanel(new BorderLayout());
    private JPanel userPanel = new JPanel(new GridBagLayout());
    private GridBagConstraints userBag = new GridBagConstraints();
    JScrollPane paneAllUser = new JScrollPane();
    JScrollPane paneUser = new JScrollPane();

    JList lstAllUser = new JList();
    JList lstUser = new JList();
    private JButton btnAddUser = new JButton("添加 >>");
    private JButton btnDelUser = new JButton("<< 删除");

    //自定义扩展人员列表
    // ------------------------TAB 自定义扩展---------------------------
    JPanel extPanel = new JPanel(new BorderLayout());
    /**
     * Holds the class name stored after "X." in the operator string. Empty text means no extension
     * entry is written.
     */
    JTextField ExtClassName = new JTextField();


    //构造函数
    public OperatorDlg(Frame parent, String sContent)
    {
        super(parent);
        try
        {
            // jbInit only sets fonts, colors, cursors and the title, so a failure there is printed
            // and construction continues.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Data is loaded before initLayout builds the tabs, so the lists are already filled when
        // they are placed. sContent is a saved operator string such as "R.k1;U.k2" and decides
        // which entries start out selected.
        initRoleTab(sContent);
        initGroupTab(sContent);
        initUserTab(sContent);
        initExtTab(sContent);

        initLayout();
    }

    private void jbInit() throws Exception
    {
        this.setTitle("人员选择");
        this.getContentPane().setBackground(new Color(235, 235, 235));

        this.getContentPane().setLayout(new BorderLayout());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        btnCancel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnCancel.setActionCommand("");
        btnCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnOK.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnOK.setActionCommand("");
        btnOK.setCursor(new Cursor(Cursor.HAND_CURSOR));
        panel_btn.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        panel_btn.setBackground(new Color(235, 235, 235));
        tabPane.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnDelRole.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnDelRole.setFocusPainted(true);
        btnAddRole.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lstRole.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lstAllRole.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnDelGroup.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnAddGroup.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lstGroup.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lstAllGroup.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnDelUser.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        btnAddUser.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lstUser.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lstAllUser.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    }

    private void initLayout()
    {
        initTabPane();
        this.getContentPane().add("Center", tabPane);

        initButtonPanel();
        this.getContentPane().add("South", panel_btn);
    }

    /**
     * Places c in cn at grid cell (x, y), spanning w columns and h rows, by writing those four
     * values into the shared constraints before adding.
     */
    private void add(Container cn, Component c, GridBagConstraints gbc,
                     int x, int y, int w, int h)
    {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        cn.add(c, gbc);
    }

    /**
     * The call order fixes the tab order: roles, groups, users, then the extension tab.
     */
    private void initTabPane()
    {
        initRolePanel();
        initGroupPanel();
        initUserPanel();
        initExtPane();
    }

    private void initExtPane()
    {
        ExtClassName.setToolTipText("这里输入应用自定义的办理人列表扩展实现类名");
        extPanel.add(ExtClassName, BorderLayout.NORTH);
        tabPane.add("自定义扩展", extPanel);
    }

    private void initRolePanel()
    {
        // The buttons sit in column 3, rows 2 and 3, between the two lists. Their small weights
        // give them little of the extra space.
        roleBag.fill = GridBagConstraints.CENTER;
        roleBag.weightx = 10.0;
        roleBag.weighty = 10.0;

        btnAddRole.addActionListener(this);
        add(rolePanel, btnAddRole, roleBag, 3, 2, 1, 1);

        btnDelRole.addActionListener(this);
        add(rolePanel, btnDelRole, roleBag, 3, 3, 1, 1);

        // The list panels get weight 100 against the buttons' 10, so resizing mostly widens them.
        // The "available" panel spans columns 0 to 2 and the "selected" panel columns 4 to 6, both
        // over rows 0 to 3.
        roleBag.fill = GridBagConstraints.BOTH;
        roleBag.weightx = 100.0;
        roleBag.weighty = 100.0;

        paneAllRole.getViewport().setView(lstAllRole);

        JLabel lb1 = new JLabel("可选角色：");
        lb1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        plAllRole.add(lb1, java.awt.BorderLayout.NORTH);
        plAllRole.add(paneAllRole, java.awt.BorderLayout.CENTER);

        add(rolePanel, plAllRole, roleBag, 0, 0, 3, 4);

        paneRole.getViewport().setView(lstRole);

        JLabel lb2 = new JLabel("已选角色：");
        lb2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        plRole.add(lb2, java.awt.BorderLayout.NORTH);
        plRole.add(paneRole, java.awt.BorderLayout.CENTER);

        add(rolePanel, plRole, roleBag, 4, 0, 3, 4);

        tabPane.add("角色", rolePanel);
    }

    private void initGroupPanel()
    {
        // Same grid as the role tab: buttons in column 3, the available list in columns 0 to 2,
        // the selected list in columns 4 to 6.
        groupBag.fill = GridBagConstraints.CENTER;
        groupBag.weightx = 10.0;
        groupBag.weighty = 10.0;

        btnAddGroup.addActionListener(this);
        add(groupPanel, btnAddGroup, groupBag, 3, 2, 1, 1);

        btnDelGroup.addActionListener(this);
        add(groupPanel, btnDelGroup, groupBag, 3, 3, 1, 1);

        groupBag.fill = GridBagConstraints.BOTH;
        groupBag.weightx = 100.0;
        groupBag.weighty = 100.0;

        paneAllGroup.getViewport().setView(lstAllGroup);

        JLabel lb1 = new JLabel("可选岗位：");
        lb1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        plAllGroup.add(lb1, java.awt.BorderLayout.NORTH);
        plAllGroup.add(paneAllGroup, java.awt.BorderLayout.CENTER);

        add(groupPanel, plAllGroup, groupBag, 0, 0, 3, 4);

        paneGroup.getViewport().setView(lstGroup);

        JLabel lb2 = new JLabel("已选岗位：");
        lb2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        plGroup.add(lb2, java.awt.BorderLayout.NORTH);
        plGroup.add(paneGroup, java.awt.BorderLayout.CENTER);

        add(groupPanel, plGroup, groupBag, 4, 0, 3, 4);

        tabPane.add("岗位", groupPanel);
    }

    private void initUserPanel()
    {
        // Same grid as the role and group tabs, applied to users.
        userBag.fill = GridBagConstraints.CENTER;
        userBag.weightx = 10.0;
        userBag.weighty = 10.0;

        btnAddUser.addActionListener(this);
        add(userPanel, btnAddUser, userBag, 3, 2, 1, 1);

        btnDelUser.addActionListener(this);
        add(userPanel, btnDelUser, userBag, 3, 3, 1, 1);

        userBag.fill = GridBagConstraints.BOTH;
        userBag.weightx = 100.0;
        userBag.weighty = 100.0;

        paneAllUser.getViewport().setView(lstAllUser);

        JLabel lb1 = new JLabel("可选用户：");
        lb1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        plAllUser.add(lb1, java.awt.BorderLayout.NORTH);
        plAllUser.add(paneAllUser, java.awt.BorderLayout.CENTER);

        add(userPanel, plAllUser, userBag, 0, 0, 3, 4);

        paneUser.getViewport().setView(lstUser);

        JLabel lb2 = new JLabel("已选用户：");
        lb2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        plUser.add(lb2, java.awt.BorderLayout.NORTH);
        plUser.add(paneUser, java.awt.BorderLayout.CENTER);

        add(userPanel, plUser, userBag, 4, 0, 3, 4);

        tabPane.add("用户", userPanel);
    }

    private void initButtonPanel()
    {
        btnOK.addActionListener(this);
        panel_btn.add(btnOK);

        btnCancel.addActionListener(this);
        panel_btn.add(btnCancel);
    }

    //响应事件方法
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // One event matches only one source, so the separate if-blocks act like a switch.
        Object src = event.getSource();
        if (src == btnOK)
            this.isSelect = true;
        // The dialog is disposed here, but its fields and getOperatorList can still be read
        // afterwards because they are plain object state.
        if ((src == btnOK) || (src == btnCancel))
        {
            this.setVisible(false);
            this.dispose();
        }

        if (src == btnAddRole)
        {
            // getSelectedValue is null when nothing is selected or when a blank (null) slot row is
            // selected; in either case nothing moves.
            ItemNode node = (ItemNode) lstAllRole.getSelectedValue();
            if (node == null)
                return;
            // The node object itself moves: it is nulled out of the source array and then stored
            // in the first free slot of the target. Both arrays are passed back to their lists to
            // repaint.
            removeItemValue(itemAllRole, node);
            lstAllRole.setListData(itemAllRole);

            setItemValue(itemRole, node);
            lstRole.setListData(itemRole);
        }

        // Reverse move. The "all" array was sized to the full server map, so it has a free slot
        // for every node that was moved out of it.
        if (src == btnDelRole)
        {
            ItemNode node = (ItemNode) lstRole.getSelectedValue();
            if (node == null)
                return;
            removeItemValue(itemRole, node);
            lstRole.setListData(itemRole);

            setItemValue(itemAllRole, node);
            lstAllRole.setListData(itemAllRole);
        }

        if (src == btnAddGroup)
        {
            ItemNode node = (ItemNode) lstAllGroup.getSelectedValue();
            if (node == null)
                return;
            removeItemValue(itemAllGroup, node);
            lstAllGroup.setListData(itemAllGroup);

            setItemValue(itemGroup, node);
            lstGroup.setListData(itemGroup);
        }

        if (src == btnDelGroup)
        {
            ItemNode node = (ItemNode) lstGroup.getSelectedValue();
            if (node == null)
                return;
            removeItemValue(itemGroup, node);
            lstGroup.setListData(itemGroup);

            setItemValue(itemAllGroup, node);
            lstAllGroup.setListData(itemAllGroup);
        }

        if (src == btnAddUser)
        {
            ItemNode node = (ItemNode) lstAllUser.getSelectedValue();
            if (node == null)
                return;
            removeItemValue(itemAllUser, node);
            lstAllUser.setListData(itemAllUser);

            setItemValue(itemUser, node);
            lstUser.setListData(itemUser);
        }

        if (src == btnDelUser)
        {
            ItemNode node = (ItemNode) lstUser.getSelectedValue();
            if (node == null)
                return;
            removeItemValue(itemUser, node);
            lstUser.setListData(itemUser);

            setItemValue(itemAllUser, node);
            lstAllUser.setListData(itemAllUser);
        }
    }

    /**
     * Returns the keys recorded for one type letter, or null for null or empty input. Example for
     * 'R' and "R.a;G.b;R.c": str becomes ";R.a;G.b;R.c" and splitting on ";R." gives ["", "a;G.b",
     * "c"]. Pieces such as "a;G.b" still carry later entries of other types, so each one is passed
     * through Utilities.getStringBeforeChar with ';'.
     */
    private String[] getOperator(char cType, String sContent)
    {
        String str = "";
        String[] s = null;
        if (sContent == null)
            return s;
        if (sContent.length() == 0)
            return s;

        // Prefixing ';' makes the first entry match the split token just like every later one.
        // When the letter does not start the string, any text before its first occurrence is
        // dropped. If the letter never occurs, str stays "" and the split yields a single empty
        // element.
        if (!sContent.startsWith(cType + "."))
        {
            int i = sContent.indexOf(cType + ".");
            if (i != -1)
            {
                str = sContent.substring(i);
                str = ";" + str;
            }
            else
                str = "";
        }
        else
            str = ";" + sContent;

        // When str is non-empty it begins with the token, so element 0 of the result is an empty
        // string and real keys start at index 1.
        String sToken = ";" + cType + ".";
        s = str.split(sToken);
        for (int i = 0; i < s.length; i++)
            s[i] = Utilities.getStringBeforeChar(s[i], ';');
        return s;
    }

    /**
     * When any listed key equals sKey ignoring case, stores a new node named sName with key sKey
     * in item and returns true. It returns false for a null list or no match; the init*Tab methods
     * use that false to route the entry to the available list instead.
     */
    private boolean setItem(String[] sList, String sKey, String sName,
                            ItemNode[] item)
    {
        if (sList == null)
            return false;
        for (int i=0; i<sList.length; i++)
        {
            if (sList[i].equalsIgnoreCase(sKey))
            {
                ItemNode node = new ItemNode(sName);
                node.setNodeKey(sKey);
                setItemValue(item, node);
                return true;
            }
        }
        return false;
    }

    /**
     * Puts value in the first null slot of item, unless that same object (compared by reference)
     * is already present. If no slot is null, the array is left unchanged, so the array length
     * caps how many nodes one list can hold.
     */
    private void setItemValue(ItemNode[] item, ItemNode value)
    {
        if (value == null)
            return;
        int i = 0;
        //检查是否已经存在了
        for (i=0; i<item.length; i++)
        {
            if (item[i] == value)
                return;
        }
        for (i = 0; i < item.length; i++)
        {
            if (item[i] == null)
            {
                item[i] = value;
                return;
            }
        }
    }

    /**
     * Nulls every slot that holds this exact object. The gap stays as a blank slot instead of
     * being compacted, and the other nodes keep their positions.
     */
    private void removeItemValue(ItemNode[] item, ItemNode value)
    {
        if (value == null)
            return;
        //移除所有相同的对象
        for (int i = 0; i < item.length; i++)
        {
            if (item[i] == value)
            {
                item[i] = null;
            }
        }
    }

    private void initRoleTab(String sContent)
    {
        try
        {
            // The servlet is called with an empty parameter map. The result's getObj is read as a
            // Map from role key to display name, both Strings.
            HashMap p = new HashMap();
            ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(
                            "?method=getAllRoles", p);
            Map map = (Map) obj.getObj();
            // Sized to the full map, so as many trailing slots stay null as there are pre-selected
            // roles. That leaves room to move those roles back later.
            itemAllRole = new ItemNode[map.size()];
            // Fixed at ten slots; getOperatorList loops over exactly ten entries and depends on
            // this length.
            itemRole = new ItemNode[10]; //只能最多有10个角色

            String[] s = getOperator('R', sContent);
            int i = 0;
            for (Iterator it = map.keySet().iterator(); it.hasNext(); )
            {
                String k = (String) it.next();
                String v = (String) map.get(k);
                // Each role goes to exactly one side: to the selected array when its key appears
                // after "R." in sContent, otherwise into available slot i, which then advances.
                if (!setItem(s, k, v, itemRole))
                {
                    itemAllRole[i] = new ItemNode(v);
                    itemAllRole[i].setNodeKey(k);
                    i++;
                }
            }
            lstAllRole.setListData(itemAllRole);
            lstRole.setListData(itemRole);
        }
        catch (Exception e)
        {
            // Any exception is printed and the arrays are made non-null, so button handling and
            // getOperatorList can still run with empty lists.
            e.printStackTrace();
            if (itemAllRole == null)
                itemAllRole = new ItemNode[0];
            if (itemRole == null)
                itemRole = new ItemNode[10];
        }
    }

    private void initGroupTab(String sContent)
    {
        try
        {
            HashMap p = new HashMap();
            ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(
                            "?method=getAllGroups", p);
            Map map = (Map) obj.getObj();
            itemAllGroup = new ItemNode[map.size()];
            itemGroup = new ItemNode[10]; //只能最多有10个岗位

            // Group keys come from the "G." entries of sContent; the rest of the flow matches
            // initRoleTab.
            String[] s = getOperator('G', sContent);
            int i = 0;
            for (Iterator it = map.keySet().iterator(); it.hasNext(); )
            {
                String k = (String) it.next();
                String v = (String) map.get(k);
                if (!setItem(s, k, v, itemGroup))
                {
                    itemAllGroup[i] = new ItemNode(v);
                    itemAllGroup[i].setNodeKey(k);
                    i++;
                }
            }
            lstAllGroup.setListData(itemAllGroup);
            lstGroup.setListData(itemGroup);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (itemAllGroup == null)
                itemAllGroup = new ItemNode[0];
            if (itemGroup == null)
                itemGroup = new ItemNode[10];
        }
    }

    private void initUserTab(String sContent)
    {
        try
        {
            HashMap p = new HashMap();
            ReturnObj obj = (ReturnObj) StudioApplication.invokeServlet(
                            "?method=getAllUsers", p);
            Map map = (Map) obj.getObj();
            itemAllUser = new ItemNode[map.size()];
            itemUser = new ItemNode[10]; //只能最多有10个用户

            // User keys come from the "U." entries of sContent; the rest of the flow matches
            // initRoleTab.
            String[] s = getOperator('U', sContent);
            int i = 0;
            for (Iterator it = map.keySet().iterator(); it.hasNext(); )
            {
                String k = (String) it.next();
                String v = (String) map.get(k);
                if (!setItem(s, k, v, itemUser))
                {
                    itemAllUser[i] = new ItemNode(v);
                    itemAllUser[i].setNodeKey(k);
                    i++;
                }
            }
            lstAllUser.setListData(itemAllUser);
            lstUser.setListData(itemUser);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (itemAllUser == null)
                itemAllUser = new ItemNode[0];
            if (itemUser == null)
                itemUser = new ItemNode[10];
        }
    }

    private void initExtTab(String sContent)
    {
        // Only the first "X." entry is used. Example: "R.a;X.MyExt" gives str ";X.MyExt" and the
        // split gives ["", "MyExt"], so s[1] is what is trimmed into the field. Without "X.", the
        // result has length 1 and the field stays empty.
        String[] s = getOperator('X', sContent);
        if (s == null)
            return;
        if (s.length < 2)
            return;
        if (s[1].trim().equals(""))
            return;
        ExtClassName.setText(s[1].trim());
    }

    /**
     * Builds the string in a fixed order (roles, groups, users, then the extension), joining
     * entries with ';' and skipping null slots. Example: one role with getNodePK "r1", no groups,
     * one user "u7" and the extension "MyExt" give "R.r1;U.u7;X.MyExt". Nothing selected and an
     * empty field give "".
     */
    public String getOperatorList()
    {
        String sRet = "";
        int i;
        for (i=0; i<10; i++)
        {
            ItemNode node = itemRole[i];
            if (node != null)
            {
                // A separator is added only after something has been written, so the result never
                // starts with ';'.
                if (sRet.length() > 0)
                    sRet += ";";
                sRet += "R." + node.getNodePK();
            }
        }
        for (i=0; i<10; i++)
        {
            ItemNode node = itemGroup[i];
            if (node != null)
            {
                if (sRet.length() > 0)
                    sRet += ";";
                sRet += "G." + node.getNodePK();
            }
        }
        for (i=0; i<10; i++)
        {
            ItemNode node = itemUser[i];
            if (node != null)
            {
                if (sRet.length() > 0)
                    sRet += ";";
                sRet += "U." + node.getNodePK();
            }
        }
        // Any non-empty text, even whitespace only, adds an "X." entry, written exactly as typed.
        if (ExtClassName.getText().length() > 0)
        {
            if (sRet.length() > 0)
                sRet += ";";
            sRet += "X." + ExtClassName.getText();
        }
        return sRet;
    }

}
