/*
 * Builds a right-click menu whose items each insert an expression token into an ITextEditor at its
 * caret: parameters as "$name", functions as their reference string or "@name()", operators, rule
 * constants as "$$name", global-variable reads and rule calls. All content is read once, in the
 * constructor, from the shared rule set, the function wrapper and the constant and variable
 * singletons, so the menu is a snapshot of that state and must be rebuilt to show later changes.
 * Parameters that belong to a sort are placed through the recursive loadPS; the constructor itself
 * places the unsorted ones.
 */
package com.obmerex.shufflestudio.editor.rulestree.dialog;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.function.FuncEditerPanel;
import com.obmerex.shufflestudio.editor.function.Function;
import com.obmerex.shufflestudio.editor.function.FunctionsWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParameterSort;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.variable.ConstantWrapper;
import com.obmerex.shufflestudio.editor.variable.VariableWrapper;
import com.obmerex.shufflestudio.ui.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenu extends JPopupMenu {
	/**
	 * Every listener captures the given editor and reads its caret only when the item is clicked,
	 * so text goes where the caret is at that moment, not where it was when the menu was built.
	 */
	public PopupMenu(final ITextEditor jTextArea) {

		ImageIcon iconFolder = ResourceManager.getImage("folder.png");
		ImageIcon iconFunction = ResourceManager.getImage("formula.png");
		ImageIcon iconParam = ResourceManager.getImage("param.png");
		ImageIcon iconParamI = ResourceManager.getImage("inputParam.png");
		ImageIcon iconParamO = ResourceManager.getImage("outputParam.png");;
		ImageIcon iconParamT = ResourceManager.getImage("tempParam.png");;
		ImageIcon iconCompute = ResourceManager.getImage("calculator.png");
		ImageIcon iconVar = ResourceManager.getImage("var.png");
		ImageIcon iconVariable = ResourceManager.getImage("variable.png");
		ResourceManager.getImage("variable.png");
		ImageIcon iconDot = ResourceManager.getImage("bullet_orange.png");
		ImageIcon iconCall = ResourceManager.getImage("sound.png");
		ImageIcon iconDollar = ResourceManager.getImage("money_dollar.png");

		JMenu menuParams = new JMenu("参数列表");
		JMenu menuInput = new JMenu("输入参数");
		JMenu menuOutput = new JMenu("输出参数");
		JMenu menuTemp = new JMenu("临时参数");
		JMenu menuFunctions = new JMenu("函数列表");
		JMenuItem mi = null;

		menuParams.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuParams.setIcon(iconParam);
		menuInput.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuInput.setIcon(iconParamI);
		menuOutput.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuOutput.setIcon(iconParamO);
		menuTemp.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuTemp.setIcon(iconParamT);
		menuFunctions.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuFunctions.setIcon(iconFunction);

		// 加载参数
		RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
		// The wrapper keeps the input, output and temporary sort trees in three separate lists;
		// each list feeds its own submenu.
		ParametersWrapper paramWra = wrapper.getParamWrapper();
		// The sort folders are added before the loop below, and JMenu.add appends, so in each
		// parameter submenu the folders come before the loose parameters.
		loadPS(paramWra, jTextArea, menuInput, paramWra.inputPS);
		loadPS(paramWra, jTextArea, menuOutput, paramWra.outputPS);
		loadPS(paramWra, jTextArea, menuTemp, paramWra.tempPS);
		// 加载未分类的参数
		for (int i = 0, j = paramWra.getParamListSize(); i < j; i++) {
			final Parameter param = paramWra.getParamListValue(i);
			// A parameter that has a sort was already placed by loadPS, so it is skipped here to
			// keep it from appearing twice.
			if (param.ps != null) {
				continue;
			}

			// For example, a parameter named amount with data type int gets the label "amount
			// (数据类型：int)", with two spaces before the parenthesis.
			String key = param.getName() + "  (数据类型："
					+ param.getDataType() + ")";
			mi = new JMenuItem(key);
			mi.setFont(new Font("Dialog", Font.PLAIN, 12));
			mi.setIcon(iconDollar);

			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int pos = jTextArea.getCaretPosition();
					jTextArea.insert("$" + param.getName(), pos);
				}
			});
			// The type is matched against three exact strings; a parameter whose type matches none
			// of them gets an item that is added to no menu, so it does not appear.
			if ("输入".equals(param.getParamType()))
				menuInput.add(mi);
			if ("输出".equals(param.getParamType()))
				menuOutput.add(mi);
			if ("临时".equals(param.getParamType()))
				menuTemp.add(mi);
		}

		menuParams.add(menuInput);
		menuParams.add(menuOutput);
		menuParams.add(menuTemp);
		add(menuParams);

		// 内置函数
		FunctionsWrapper funWrapper = FuncEditerPanel.getWrapper();
		// 合并成一个菜单
		for (int i = 0, j = funWrapper.sizeFunctionsList(); i < j; i++) {
			// This first pass lists every function of the wrapper directly under the function
			// menu, ahead of the grouped folders built next.
			final Function funName = funWrapper.getFunctionsListValue(i);

			mi = new JMenuItem(funName.getName());
			mi.setFont(new Font("Dialog", Font.PLAIN, 12));
			mi.setIcon(iconFunction);

			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int pos = jTextArea.getCaretPosition();
					String refStr = funName.getRefStr();
					// A function's own reference string takes precedence; without one, a function
					// named max inserts "@max()".
					if (refStr != null) {
						jTextArea.insert(funName.getRefStr(), pos);
					} else {
						jTextArea.insert("@" + funName.getName() + "()", pos);
					}
				}
			});
			menuFunctions.add(mi);
		}
		// 按照应用适配范围分类显示
		for (Iterator it = funWrapper.functionMap.keySet().iterator(); it
				.hasNext();) {
			final String appTypeName = (String) it.next();

			JMenu menuT = new JMenu(appTypeName);
			menuT.setIcon(iconFolder);
			menuT.setFont(new Font("Dialog", Font.PLAIN, 12));

			List funList = (List) funWrapper.functionMap.get(appTypeName);
			for (int i = 0; i < funList.size(); i++) {
				final Function funName = (Function) funList.get(i);
				mi = new JMenuItem(funName.getName());
				mi.setFont(new Font("Dialog", Font.PLAIN, 12));
				mi.setIcon(iconFunction);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int pos = jTextArea.getCaretPosition();
						String refStr = funName.getRefStr();
						if (refStr != null) {
							jTextArea.insert(funName.getRefStr(), pos);
						} else {
							jTextArea.insert("@" + funName.getName() + "()", pos);
						}
					}
				});
				menuT.add(mi);
			}
			menuFunctions.add(menuT);
		}
		// 加载函数
		add(menuFunctions);

		// 运算符
		JMenu menuOperators = new JMenu("运算符");
		menuOperators.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuOperators.setIcon(iconCompute);
		// Each entry is the token, one space, then a label, and the listener inserts only the text
		// before the first space, so "!= 不等于" inserts "!=". Every entry must contain a space,
		// because indexOf would return -1 and substring would throw.
		String[] symbol = { "+ 加法", "- 减法", "* 乘法", "/ 除法", "= 比较相等",
				":= 赋值等于", "( 左括号", ") 右括号", ", 逗号", "! 非", "< 小于", "> 大于",
				"!= 不等于", "<= 小等于", ">= 大等于", "and 逻辑与", "or 逻辑或", "& 逻辑与",
				"| 逻辑或" };
		for (int i = 0; i < symbol.length; i++) {
			final String currentSymbol = symbol[i];
			mi = new JMenuItem(currentSymbol);
			mi.setFont(new Font("Dialog", Font.PLAIN, 12));
			mi.setIcon(iconDot);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int pos = jTextArea.getCaretPosition();
					jTextArea.insert(currentSymbol.substring(0, currentSymbol
							.indexOf(" ")), pos);
				}
			});
			menuOperators.add(mi);
		}
		add(menuOperators);

		// 规则常量，超过30个的放入"更多"子菜单
		JMenu menuVar = new JMenu("规则常量");
		menuVar.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuVar.setIcon(iconVar);
		// Each row is itself a Vector: element 1 is the name that gets inserted and element 0 is
		// shown in parentheses after it.
		Vector varVector = ConstantWrapper.getInstance().dataVector;
		// With 45 constants, the first 30 go directly into the menu and the other 15 into the
		// trailing "more" folder; with exactly 30, all of them go directly in and no folder is
		// made.
		if (varVector.size() > 30) {
			for (int i = 0; i < 30; i++) {
				Vector varEntry = (Vector) varVector.elementAt(i);
				final String varName = (String) varEntry.elementAt(1);
				String key = varName + " (" + varEntry.elementAt(0) + ")";
				mi = new JMenuItem(key);
				mi.setFont(new Font("Dialog", Font.PLAIN, 12));
				mi.setIcon(iconDot);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int pos = jTextArea.getCaretPosition();
						// Constants are inserted with a double-dollar prefix, unlike parameters,
						// which use a single dollar.
						jTextArea.insert("$$" + varName, pos);
					}
				});
				menuVar.add(mi);
			}
			JMenu menuT = new JMenu("更多......");
			menuT.setIcon(iconFolder);
			menuT.setFont(new Font("Dialog", Font.PLAIN, 12));
			menuVar.add(menuT);
			for (int i = 30; i < varVector.size(); i++) {
				Vector varEntry = (Vector) varVector.elementAt(i);
				final String varName = (String) varEntry.elementAt(1);
				String key = varName + " (" + varEntry.elementAt(0) + ")";
				mi = new JMenuItem(key);
				mi.setFont(new Font("Dialog", Font.PLAIN, 12));
				mi.setIcon(iconDot);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int pos = jTextArea.getCaretPosition();
						jTextArea.insert("$$" + varName, pos);
					}
				});
				menuT.add(mi);
			}
		} else {
			for (int i = 0; i < varVector.size(); i++) {
				Vector varEntry = (Vector) varVector.elementAt(i);
				final String varName = (String) varEntry.elementAt(1);
				String key = varName + " (" + varEntry.elementAt(0) + ")";
				mi = new JMenuItem(key);
				mi.setFont(new Font("Dialog", Font.PLAIN, 12));
				mi.setIcon(iconDot);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int pos = jTextArea.getCaretPosition();
						jTextArea.insert("$$" + varName, pos);
					}
				});
				menuVar.add(mi);
			}
		}
		add(menuVar);

		// 全局变量，超过30个的放入"更多"子菜单
		JMenu menuVariable = new JMenu("全局变量");
		menuVariable.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuVariable.setIcon(iconVariable);
		// Global variables use the same row layout and the same split at 30 as the constants
		// above.
		Vector variableVector = VariableWrapper.getInstance().dataVector;
		if (variableVector.size() > 30) {
			for (int i = 0; i < 30; i++) {
				Vector varEntry = (Vector) variableVector.elementAt(i);
				final String varName = (String) varEntry.elementAt(1);
				String key = varName + " (" + varEntry.elementAt(0) + ")";
				mi = new JMenuItem(key);
				mi.setFont(new Font("Dialog", Font.PLAIN, 12));
				mi.setIcon(iconDot);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int pos = jTextArea.getCaretPosition();
						// The name is wrapped in a read call with single quotes, so a variable
						// named total inserts "@读取变量('total')".
						jTextArea.insert("@读取变量('" + varName + "')", pos);
					}
				});
				menuVariable.add(mi);
			}
			JMenu menuT = new JMenu("更多......");
			menuT.setIcon(iconFolder);
			menuT.setFont(new Font("Dialog", Font.PLAIN, 12));
			menuVariable.add(menuT);
			for (int i = 30; i < variableVector.size(); i++) {
				Vector varEntry = (Vector) variableVector.elementAt(i);
				final String varName = (String) varEntry.elementAt(1);
				String key = varName + " (" + varEntry.elementAt(0) + ")";
				mi = new JMenuItem(key);
				mi.setFont(new Font("Dialog", Font.PLAIN, 12));
				mi.setIcon(iconDot);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int pos = jTextArea.getCaretPosition();
						jTextArea.insert("@读取变量('" + varName + "')", pos);
					}
				});
				menuT.add(mi);
			}
		} else {
			for (int i = 0; i < variableVector.size(); i++) {
				Vector varEntry = (Vector) variableVector.elementAt(i);
				final String varName = (String) varEntry.elementAt(1);
				String key = varName + " (" + varEntry.elementAt(0) + ")";
				mi = new JMenuItem(key);
				mi.setFont(new Font("Dialog", Font.PLAIN, 12));
				mi.setIcon(iconDot);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int pos = jTextArea.getCaretPosition();
						jTextArea.insert("@读取变量('" + varName + "')", pos);
					}
				});
				menuVariable.add(mi);
			}
		}
		add(menuVariable);

		// 规则调用
		JMenu menuIRule = new JMenu("规则调用");
		menuIRule.setFont(new Font("Dialog", Font.PLAIN, 12));
		menuIRule.setIcon(iconCall);
		// The map goes from rule id to display name; the item shows the name but inserts the id,
		// and items follow the map's iteration order.
		Map<String, String> rules = RuleSetEditorPanel.getRuleSet()
				.AllRules();
		for (Iterator it = rules.keySet().iterator(); it.hasNext();) {
			final String ruleId = (String) it.next();
			final String ruleName = rules.get(ruleId);
			mi = new JMenuItem(ruleName);
			mi.setFont(new Font("Dialog", Font.PLAIN, 12));
			mi.setIcon(iconDot);

			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int pos = jTextArea.getCaretPosition();
					// A rule with id r1 inserts "@规则调用('r1')".
					jTextArea.insert("@规则调用('" + ruleId + "')", pos);
				}
			});
			menuIRule.add(mi);
		}
		add(menuIRule);
	}

	/**
	 * Recursively mirrors a tree of parameter sorts as nested folders under jMenu. Each sort in
	 * the list gets a folder holding the parameters assigned to that sort, followed by the folders
	 * of its child sorts. A null or empty list adds nothing, which also ends the recursion.
	 */
	private void loadPS(final ParametersWrapper paramWra,
			final ITextEditor jTextArea, JMenu jMenu, List list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			final ParameterSort ps = (ParameterSort) list.get(i);
			JMenu menu = new JMenu(ps.name);
			menu.setFont(new Font("Dialog", Font.PLAIN, 12));
			menu.setIcon(ResourceManager.getImage("folder.png"));
			for (int j = 0; j < paramWra.getParamListSize(); j++) {
				final Parameter param = paramWra.getParamListValue(j);
				// Sorts are compared by reference, so a parameter appears only under the exact
				// ParameterSort object it holds, not under another sort that has the same name.
				if (param.ps != null && param.ps == ps) {
					String key = param.getName() + "  (数据类型："
							+ param.getDataType() + ")";
					JMenuItem mi = new JMenuItem(key);
					mi.setFont(new Font("Dialog", Font.PLAIN, 12));
					mi.setIcon(ResourceManager.getImage("money_dollar.png"));

					mi.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							int pos = jTextArea.getCaretPosition();
							jTextArea.insert("$" + param.getName(), pos);
						}
					});
					menu.add(mi);
				}
			}
			// Within a folder, the child-sort folders come after that sort's own parameters.
			if (ps.childNodes.size() > 0) {
				loadPS(paramWra, jTextArea, menu, ps.childNodes);
			}
			// The folder is attached even when it holds no parameters and no child sorts.
			jMenu.add(menu);

		}
	}
}
