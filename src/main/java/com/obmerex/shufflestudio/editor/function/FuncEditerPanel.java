/*
 * Shows function definitions read-only: a tree on the left lists the functions of a shared static
 * FunctionsWrapper, and a form on the right shows the selected function's name, implementing
 * class, return type, argument types and reference text. The static initializer loads a default
 * wrapper through GetFunctionAction before any panel exists. The constructor may replace it, and
 * then initialize builds the tree from it and lays out the form. Selecting a Function leaf fills
 * the form. Selecting the root or a group clears it through setUnable(false), and every text
 * component stays read-only.
 */
package com.obmerex.shufflestudio.editor.function;

import com.obmerex.shufflestudio.ui.ResourceManager;
import com.obmerex.shufflestudio.ui.action.GetFunctionAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 函数浏览面板: 左侧为函数树, 右侧显示选中函数的定义.
 */
public class FuncEditerPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private JTree jTree = null;  
	
	private JPanel jPanel = null;  
	
	private JLabel jLabel = null;
	
	private JLabel jLabel1 = null;
	
	private JLabel jLabel2 = null;
	
	/**
	 * Shows the selected function's implementing class, in row 2 of the form.
	 */
	private JTextField jTextField2 = null;
	
	private JButton jButton = null;
	
	/**
	 * Shows the return type, in row 3.
	 */
	private JTextField jTextField = null;
	
	/**
	 * Shows the function name, in row 1 beside its label.
	 */
	private JTextField jTextField1 = null;
	
	private JLabel jLabel3 = null;
	
	private JComboBox jComboBox = null;
	
	private JLabel jLabel4 = null;
	
	/**
	 * Lists one entry per argument type; its model is replaced on each Function selection.
	 */
	private JList jList = null;
	
	private JPanel jPanel1 = null;
	
	private JButton jButton1 = null;
	
	private JButton jButton2 = null;
	
	private JButton jButton3 = null;
	
	private JLabel jLabel5 = null;
	
	/**
	 * Shows the function's reference text, in row 7.
	 */
	private JTextArea jTextArea = null;
	
	private JButton jButton4 = null;
	
	/**
	 * Shared by every instance. The static initializer sets it, and any non-null constructor
	 * argument replaces it. getJTree reads it only when a tree is first built.
	 */
	private static FunctionsWrapper wrapper = null;
	private static GetFunctionAction action = new GetFunctionAction(); //得到函数模型
	
	// jTree中选中的
	private DefaultMutableTreeNode funNode = null;
	
    static{
    	// Runs the action with a null event when the class loads. The wrapper is read on the next
    	// line, so it must be available once actionPerformed returns.
    	action.actionPerformed(null);	// 得到函数模型
        wrapper= action.getWrapper();
        
    }
    
    /**
     * A null argument keeps whatever wrapper is already in the static field. Because the field is
     * static, a non-null argument also changes what getWrapper returns and what later panels show,
     * while trees already built keep their nodes. The assignment must come before initialize(),
     * which builds the tree from the field.
     */
    public FuncEditerPanel(FunctionsWrapper wrapper){
    	if(wrapper != null ){
    		FuncEditerPanel.wrapper = wrapper;
    	}
    	initialize();
    }
	
	public static FunctionsWrapper getWrapper() {
		return wrapper;
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		JScrollPane jScrollPane = new JScrollPane(getJTree());
		// Only the width matters here. BorderLayout gives a WEST component its preferred width and
		// stretches its height, so the -1 height has no effect on layout.
		jScrollPane.setPreferredSize(new Dimension(200,-1));
		this.add(jScrollPane,BorderLayout.WEST);
		this.add(getJPanel(),BorderLayout.CENTER);
	}
	
	/**
	 * 生成树节点
	 * This method initializes jTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getJTree() {
		// Built once; later calls return the same tree.
		if (jTree == null) {
			
			//自定义树的图标
			jTree = new JTree();
			jTree.setCellRenderer(new DefaultTreeCellRenderer()
				{
					// Calls the superclass first so the text and selection colours are set, then
					// sets the leaf and folder icons. ResourceManager.getImage is called three
					// times for every cell painted.
					public Component getTreeCellRendererComponent(JTree tree,
							Object value,
							boolean selected,
							boolean expanded,
							boolean leaf,
							int row,
							boolean hasFocus)
					{
						super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
						this.setLeafIcon(ResourceManager.getImage("formula.png"));
						this.setOpenIcon(ResourceManager.getImage("folder.png"));
						this.setClosedIcon(ResourceManager.getImage("folder.png"));
						return this;
					}
				});
			
			jTree.setBorder(BorderFactory.createBevelBorder
					(BevelBorder.LOWERED));
			// Root label node. It and the app type group nodes hold Strings, which is how the
			// selection listener tells them apart from Function leaves.
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("函数列表");//树的根节点
			DefaultMutableTreeNode node = null;
			
	        /** public 全局函数 **/
	        int funListSize = wrapper.sizeFunctionsList();
	        // Global functions go directly under the root, in list order, before any group.
	        for (int i=0; i<funListSize; i++) {
	            Function function = wrapper.getFunctionsListValue(i);
	            node = new DefaultMutableTreeNode();
	            // Marked as not allowing children. With setAsksAllowsChildren(true) on the model,
	            // these are drawn as leaves, while group nodes, which allow children by default,
	            // are drawn as folders even when empty.
	            node.setAllowsChildren(false);
	            node.setUserObject(function);
	            root.add(node);
	        }
	        /** app type 函数 **/
	        Iterator it = wrapper.functionMap.keySet().iterator();
	        // One folder per app type, in the map's key order. functionMap starts as a TreeMap, so
	        // the names come out sorted.
	        while (it.hasNext()) {
	            String apptypename = (String) it.next();
	            DefaultMutableTreeNode nodeGroup = new DefaultMutableTreeNode(apptypename);
	            List list = (List) wrapper.functionMap.get(apptypename);
	            for (int i=0; i<list.size(); i++){
	                node = new DefaultMutableTreeNode();
	                node.setAllowsChildren(false);
	                node.setUserObject(list.get(i));
	                nodeGroup.add(node);
	            }
	            root.add(nodeGroup);
	        }
		    DefaultTreeModel model = new DefaultTreeModel(root);
	        model.setAsksAllowsChildren(true);
			jTree.setModel(model);
			
			//选中jtree节点的响应
			jTree.addTreeSelectionListener(new TreeSelectionListener()
				{
					public void valueChanged(TreeSelectionEvent e)
					{
						// An empty selection is ignored, so the form keeps showing the last
						// function until something else is selected.
						if(jTree.getSelectionPath() != null){
							TreeSelectionModel model = jTree.getSelectionModel();
							TreePath path = model.getSelectionPath();
							funNode = (DefaultMutableTreeNode)path.getLastPathComponent();
							//只选择自定义有效节点出现内容
							if(funNode.getUserObject() instanceof Function){
								setUnable(true);
								Function function = (Function)funNode.getUserObject();
								String name = function.getName();
								String implclass = function.getImplClass();
								String retType = function.getRetType();
								String refStr = function.getRefStr();
								int argsListSize = function.sizeArgsList();
								
								// Appending "" turns a null value into the text null. For example,
								// refStr stays null when the XML had no refStr content.
								jTextField1.setText(name + "");
								jTextField2.setText(implclass + "");
								jTextArea.setText(refStr + "");
								jTextField.setText(retType + "");
								
								//加载参数列表
								DefaultListModel listModel = new DefaultListModel();
								// Entries are numbered from 0 with the type in brackets: types
								// string and integer give "args0 [string]" and "args1 [integer]".
								for(int i = 0 ; i < argsListSize ; i++){
									listModel.addElement("args" + i + " [" + function.getArgsListValue(i) + "]");
								}
								// A fresh model for each selection, so entries from the previous
								// function never remain.
								jList.setModel(listModel);
							}else{
								setUnable(false);
							}
						}
					}
				});
			// Called after setModel, since it expands the rows of the model just set.
			expandTree();//完全展开树型
		}
		
		return jTree;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			// Lays out the form on a grid. Row 1 holds the name label and field (columns 1–2). Row
			// 2 holds the class label, the class field and the >> button. Row 3 holds the return
			// type. Row 4 is a caption across all columns, and row 5 holds the argument list
			// (columns 0–1) beside the button column. Row 6 is a caption, and row 7 holds the
			// reference text area beside the save button. Each constraint object is paired with
			// its component in the add calls below, not by its number.
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 2;
			gridBagConstraints15.gridy = 7;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 7;
			gridBagConstraints12.gridwidth = 2;
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridwidth = 3;
			gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints8.gridy = 6;
			gridBagConstraints8.insets = new Insets(5, 10, 10, 5);
			jLabel5 = new JLabel();
			jLabel5.setText("引用方式");
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 2;
			gridBagConstraints7.gridy = 5;
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 5;
			// The argument list is the only cell with weighty, so it takes all spare height when
			// the panel grows. Cells with weightx share the spare width.
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.weighty = 1.0;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridwidth = 3;
			gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints5.gridy = 4;
			gridBagConstraints5.insets = new Insets(5, 10, 10, 5);
			jLabel4 = new JLabel();
			jLabel4.setText("参数列表");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 3;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.NONE;
			gridBagConstraints3.gridy = 3;
			gridBagConstraints3.insets = new Insets(5, 10, 10, 5);
			jLabel3 = new JLabel();
			jLabel3.setText("返回值类型");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 0.0;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
			gridBagConstraints0.fill = GridBagConstraints.BOTH;
			gridBagConstraints0.gridy = 2;
			gridBagConstraints0.weightx = 1.0;
			gridBagConstraints0.gridx = 1;
			gridBagConstraints0.insets = new Insets(5, 10, 10, 5);
			GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
			gridBagConstraints_1.gridx = 0;
			gridBagConstraints_1.fill = GridBagConstraints.NONE;
			gridBagConstraints_1.gridy = 2;
			gridBagConstraints_1.insets = new Insets(5, 10, 10, 5);
			jLabel2 = new JLabel();
			jLabel2.setText("实现类");
			GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
			gridBagConstraints_2.gridx = 0;
			gridBagConstraints_2.fill = GridBagConstraints.NONE;
			gridBagConstraints_2.gridy = 1;
			gridBagConstraints_2.insets = new Insets(5, 10, 10, 5);
			jLabel1 = new JLabel();
			jLabel1.setText("引用名称");
			GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
			gridBagConstraints_3.gridx = 0;
			gridBagConstraints_3.fill = GridBagConstraints.NONE;
			gridBagConstraints_3.insets = new Insets(5, 10, 10, 5);
			gridBagConstraints_3.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("函数ID");
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "函数定义", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
			jPanel.setPreferredSize(new Dimension(300,300));
			jPanel.setComponentOrientation(ComponentOrientation.UNKNOWN);
			jPanel.add(jLabel1, gridBagConstraints_2);
			jPanel.add(jLabel2, gridBagConstraints_1);
			jPanel.add(getJTextField2(), gridBagConstraints0);
			jPanel.add(getJButton(), gridBagConstraints);
			jPanel.add(getJTextField1(), gridBagConstraints2);
			jPanel.add(jLabel3, gridBagConstraints3);
			jPanel.add(getJTextField(), gridBagConstraints4);
			jPanel.add(jLabel4, gridBagConstraints5);
			jPanel.add(getJScrollPane(), gridBagConstraints6);
			jPanel.add(getJPanel1(), gridBagConstraints7);
			jPanel.add(jLabel5, gridBagConstraints8);
			jPanel.add(getJTextArea(), gridBagConstraints12);
			jPanel.add(getJButton4(), gridBagConstraints15);
		}
		// Runs after the build block on every call, clearing and locking the fields. It needs the
		// text components and the list to exist, so it cannot move before the block.
		setUnable(false);
		return jPanel;
	}
	
	/**
	 * Creates a new scroll pane on each call around the one cached list. A Swing component has a
	 * single parent, so a second call would move the list out of the pane already in the form.
	 */
	public JScrollPane getJScrollPane()
	{
		JScrollPane sPanel = new JScrollPane(getJList());
		return sPanel;
	}

	/**
	 * This method initializes jTextField2	
	 * 	
	 * @return javax.swing.JTextField	
	 * 实际类的实现，无法改变
	 */
	private JTextField getJTextField2() {
		if (jTextField2 == null) {
			jTextField2 = new JTextField();
		}
		return jTextField2;
	}
	
	/**
	 *  完全展开树型
	 */
	public void expandTree()
	{
		// Expanding a row inserts its children as new rows, which the current pass does not reach,
		// so passes repeat until the row count stops growing. Example: rows are the root, two
		// globals and one group (4); the first pass expands the group, making 7; the second pass
		// finds 7 again and stops. jTree must already be built.
		int old = 0;
		int now = 0;
		
		do
		{
			old = jTree.getRowCount();
			
			for (int i = 0; i < old; i++) {
				jTree.expandRow(i);
			}
			
			now = jTree.getRowCount();
			
		} while (now > old);
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText(">>");
			// Created disabled, like the four other buttons. Nothing in this class enables any of
			// them, since setUnable only changes the text components and the list.
			jButton.setEnabled(false);
		}
		return jButton;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			// Zero columns means the preferred width comes from the text; the fill setting
			// stretches it across its cells anyway.
			jTextField = new JTextField(0);
		}
		return jTextField;
	}

	/**
	 * This method initializes jTextField1	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField1() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
		}
		return jTextField1;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBox() {
		if (jComboBox == null) {
			jComboBox = new JComboBox();
			// Offers the type names from Function.type.
			jComboBox.setModel(new DefaultComboBoxModel(Function.type));
			jComboBox.setPreferredSize(new Dimension(4,27));
		}
		return jComboBox;
	}

	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			jList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// A fixed height lets the list skip measuring each cell.
			jList.setFixedCellHeight(18);
			DefaultListModel model = new DefaultListModel();
			jList.setModel(model);
		}
		return jList;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			// Stacks the three buttons in column 0. The rows come from gridy, not from the order
			// of the add calls: add at 0, modify at 1, delete at 2.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints10.gridy = 2;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridheight = 1;
			gridBagConstraints9.gridy = 1;
			gridBagConstraints9.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints9.gridx = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getJButton1(), gridBagConstraints11);
			jPanel1.add(getJButton3(), gridBagConstraints10);
			jPanel1.add(getJButton2(), gridBagConstraints9);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("添加");
			jButton1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton1.setEnabled(false);
		}
		return jButton1;
	}

	/**
	 * This method initializes jButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("修改");
			jButton2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton2.setEnabled(false);
		}
		return jButton2;
	}

	/**
	 * This method initializes jButton3	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton3() {
		if (jButton3 == null) {
			jButton3 = new JButton();
			jButton3.setText("删除");
			jButton3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton3.setEnabled(false);
		}
		return jButton3;
	}

	/**
	 * This method initializes jTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// The fixed preferred size replaces the one computed from the text, so wrapped lines
			// do not raise the row height.
			jTextArea.setPreferredSize(new Dimension(4,22));
			jTextArea.setLineWrap(true);
		}
		return jTextArea;
	}

	/**
	 * This method initializes jButton4	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton4() {
		if (jButton4 == null) {
			jButton4 = new JButton();
			jButton4.setText("保存");
			jButton4.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton4.setEnabled(false);
		}
		return jButton4;
	}

	/**
	 * 设置panel中组件的内容, 组件始终不可编辑
	 * @param unable
	 * true	： 保留当前内容
	 * false ： 清空内容
	 */
	public void setUnable(boolean unable)
	{
		// false clears the name, class, return type, reference text and argument list; true keeps
		// them. Either way, the four text components end up read-only. Example: selecting a group
		// after a function clears every field.
		if(!unable){
			jTextField.setText("");
			jTextField1.setText("");
			jTextField2.setText("");
			jTextArea.setText("");
			// setListData replaces the model with a new empty one.
			jList.setListData(new String[0]);
		}
		
		jTextField.setEditable(false);
		jTextField1.setEditable(false);
		jTextField2.setEditable(false);
		jTextArea.setEditable(false);
		
	}

}
