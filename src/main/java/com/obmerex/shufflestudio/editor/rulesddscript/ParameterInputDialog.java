/*
 * Lets the user fill in a function's arguments through one editable combo box per argument, then
 * composes call text such as "@f('abc',$x)". The constructor builds the controls, positions the
 * window and shows it modally, so it returns only after OK or cancel has disposed it. Callers then
 * read isOK and getFunValueStr. Each ParaPanel offers the rule set's parameters whose data type
 * fits its argument type. Because the root pane has no layout manager, doLayout places everything
 * at fixed coordinates.
 */
package com.obmerex.shufflestudio.editor.rulesddscript;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.param.Parameter;
import guitools.swing.component.common.JSortComboBox;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

/**
 * 公式变量输入窗体,可以根据参数列表动态输入
 */
public class ParameterInputDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private Function function;

	private JButton okBtn;

	private JButton cencelBtn;
	
	private JScrollPane paraSpane;

	/**
	 * The field initializer runs before the constructor body, so the list is already loaded from
	 * the current rule set when initCtrol builds the combo boxes.
	 */
	private List<?> parameters = RuleSetEditorPanel.getRuleSet().getParamWrapper().getParameters();

	private boolean isOk = false;

	private ParaPanel[] panels;

	/**
	 * 构造函数
	 * @param pos 窗口显示的位置(屏幕坐标系)
	 * @param function 函数信息对象
	 */
	public ParameterInputDialog(JFrame frame, Point pos,Function function) {
		super(frame);
		this.function = function;
		
		// 窗口标题头
		String refStr = this.function.getRefStr();
		// The title shows refStr when it is set, otherwise "@name()".
		String name = "";
		if(refStr != null) {
			name = this.function.getRefStr();
		} else {
			name = "@"+this.function.getName()+"()";
		}
		this.setTitle(name);
		
		initCtrol();
		setBounds(pos.x, pos.y, 370, 250);
		setModal(true);

		// On a modal dialog, this call blocks until actionPerformed disposes the window.
		setVisible(true);
	}

	
	private void initCtrol() {
		JRootPane rootPane = getRootPane();
		// With a null layout, no layout manager sizes these children; doLayout sets their bounds
		// directly.
		rootPane.setLayout(null);
		
		paraSpane = new JScrollPane();
		JPanel spanel = new JPanel();
		paraSpane.setViewportView(spanel);
		rootPane.add(paraSpane);
		
		// 参数输入控件
		panels = new ParaPanel[function.sizeArgsList()];
		for (int i = 0; i < function.sizeArgsList(); i++) {
			ParaPanel panel = new ParaPanel(i, function.getArgsListValue(i));
			panels[i] = panel;
			spanel.setLayout(null);
			spanel.add(panel);
		}
		// Each row takes 30 px plus a 10 px margin. For example, 3 arguments need 100 px and fit
		// the 140 px scroll pane, while 5 need 160 px and scroll.
		spanel.setPreferredSize(new Dimension(305, panels.length * 30 + 10));

		okBtn = new JButton("完成");
		okBtn.addActionListener(this);
		rootPane.add(okBtn);
		cencelBtn = new JButton("取消");
		cencelBtn.addActionListener(this);
		rootPane.add(cencelBtn);
	}

	public void doLayout() {
		super.doLayout();
		paraSpane.setBounds(20, 20, 300, 140);
		for (int i = 0; i < panels.length; i++) {
			panels[i].setBounds(5, i * 30 + 5, 300, 30);
		}
		okBtn.setBounds(180, 180, 80, 20);
		cencelBtn.setBounds(265, 180, 80, 20);
	}

	class ParaPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		JComboBox sBox;

		String type;

		JLabel nameLabel;

		JLabel typeLabel;

		ParaPanel(int index, String type) {
			this.type = type;
			setLayout(null);
			nameLabel = new JLabel("参数" + (index + 1));
			add(nameLabel);

			sBox = getNewInputBox(type);
			add(sBox);
			// Selecting "" makes the editable box start blank instead of showing its first item.
			sBox.setSelectedItem("");

			typeLabel = new JLabel("(" + type + ")");
			add(typeLabel);
		}

		// 获得 该函数的value
		String getValue() {
			String value = sBox.getSelectedItem().toString();

			// 如果类型是string并且 不是定义变量
			if (type.equalsIgnoreCase("string") && !value.startsWith("$")) {
				value = "'" + value + "'";
			}
			return value;
		}

		/**
		 * 重载布局函数,定义函数输入参数的布局
		 */
		public void doLayout() {
			super.doLayout();
			nameLabel.setBounds(5, 5, 50, 25);
			sBox.setBounds(60, 5, 160, 25);
			typeLabel.setBounds(230, 5, 60, 25);
		}

		/**
		 * 创建输入框(参数列表不带输入框)
		 * @param pType 参数类型
		 * @return 输入框控件
		 */
		private JComboBox getNewInputBox(String pType) {
			ArrayList<String> title = new ArrayList<String>(2);
			ArrayList<String> items = new ArrayList<String>(5);
			JSortComboBox sBox = new JSortComboBox(title, items);
			String item = "";
			// The first entry is a header item that is also passed to JSortComboBox as its title
			// list.
			item = "参数调用";

			title.add(item);
			sBox.addItem(item);

			for (int i = 0; i < parameters.size(); i++) {
				Parameter param = (Parameter) parameters.get(i);
				// A parameter matches if its type equals pType ignoring case, or starts with pType
				// case-sensitively. For example, pType "int" matches "INT" and "integer".
				if (param.getDataType().equalsIgnoreCase(pType)
						|| param.getDataType().startsWith(pType)) {
					item = "$" + param.getName();
					items.add(item);
					sBox.addItem(item);
				}
			}

			sBox.setSortRenderer(title, items);
			// The box is editable so literal values can be typed as well as picked.
			sBox.setEditable(true);
			sBox.setLightWeightPopupEnabled(false);
			sBox.setMaximumRowCount(8);
			return sBox;
		}
	}

	/**
	 * 返回窗体是否处于确定状态(否则为取消)
	 * @return 是否确认
	 */
	public boolean isOK() {
		return isOk;
	}

	public void actionPerformed(ActionEvent e) {
		// isOk records which button closed the dialog, and dispose releases the blocked
		// constructor.
		if (e.getSource().equals(okBtn)) {
			isOk = true;
			this.dispose();
		} else if (e.getSource().equals(cencelBtn)) {
			isOk = false;
			this.dispose();
		}
	}

	/**
	 * 获得输入参数后合成的该函数的值
	 * @return 函数
	 */
	public String getFunValueStr() {
		// The call text always uses getName, never refStr. For example, function f with values
		// 'abc' and $x gives "@f('abc',$x)", and with no arguments gives "@f()".
		String s = "@" + function.getName() + "(";
		for (int i = 0; i < panels.length; i++) {
			s += panels[i].getValue();
			if (i + 1 < panels.length) {
				s += ",";
			}
		}
		s += ")";
		return s;
	}

}
