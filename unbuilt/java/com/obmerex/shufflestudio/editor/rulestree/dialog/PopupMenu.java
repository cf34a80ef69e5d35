/*
 * Builds a right-click menu whose items insert rule-expression text at the caret of an
 * ITextEditor. The constructor reads the current rule set's parameters, the function wrapper and
 * the rule map, then adds four top-level menus in order: parameters split into input, output,
 * temporary and derived submenus, then functions, operators and rule calls. Each leaf item gets
 * its own anonymous listener that captures its parameter, function, symbol or rule id; on click it
 * reads the caret position and inserts the matching text there. Parameters that belong to a
 * ParameterSort are placed by the recursive loadPS into a folder tree mirroring the sort
 * hierarchy, while unsorted ones go directly under their type submenu.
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
import com.obmerex.shufflestudio.ui.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * <p>Description:右键菜单 </p>
 */


public class PopupMenu extends JPopupMenu {

    /**
     * All menus are built once here from static editor state: RuleSetEditorPanel.getRuleSet() and
     * FuncEditerPanel.getWrapper() must return non-null values, and later changes to parameters,
     * functions or rules show only in a newly constructed menu.
     */
    public PopupMenu(final ITextEditor jTextArea) {
        //自定义菜单图标
        final ImageIcon iconFolder = ResourceManager.getImage("folder.png");
        final ImageIcon iconFunction = ResourceManager.getImage("formula.png");
        final ImageIcon iconParam = ResourceManager.getImage("param.png");
        final ImageIcon iconParamI = ResourceManager.getImage("inputParam.png");
        final ImageIcon iconParamO = ResourceManager.getImage("outputParam.png");
        final ImageIcon iconParamT = ResourceManager.getImage("tempParam.png");
        final ImageIcon iconCompute = ResourceManager.getImage("calculator.png");
        final ImageIcon iconVariable = ResourceManager.getImage("var.png");
        final ImageIcon iconVar = ResourceManager.getImage("variable.png");
        final ImageIcon iconVaribale = ResourceManager.getImage("variable.png");
        final ImageIcon iconDot = ResourceManager.getImage("bullet_orange.png");
        final ImageIcon iconCall = ResourceManager.getImage("sound.png");
        final ImageIcon iconDollar = ResourceManager.getImage("money_dollar.png");

        //定义主菜单标签
        final JMenu menu1 = new JMenu("参数列表");
        final JMenu menu11 = new JMenu("输入参数");
        final JMenu menu12 = new JMenu("输出参数");
        final JMenu menu13 = new JMenu("临时参数");
        final JMenu menu14 = new JMenu("衍生参数");
        final JMenu menu2 = new JMenu("函数列表");
        JMenuItem mi = null;

        // Style 0 is Font.PLAIN; every menu and item here uses plain Dialog at size 12.
        menu1.setFont(new Font("Dialog", 0, 12));
        menu1.setIcon(iconParam);
        menu11.setFont(new Font("Dialog", 0, 12));
        menu11.setIcon(iconParamI);
        menu12.setFont(new Font("Dialog", 0, 12));
        menu12.setIcon(iconParamO);
        menu13.setFont(new Font("Dialog", 0, 12));
        menu13.setIcon(iconParamT);
        menu14.setFont(new Font("Dialog", 0, 12));
        menu14.setIcon(iconParamT);
        menu2.setFont(new Font("Dialog", 0, 12));
        menu2.setIcon(iconFunction);

        //求出该 RuleSet 的参数（包括在参数目录里的参数）
        RuleSetWrapper wrapper = RuleSetEditorPanel.getRuleSet();
        ParametersWrapper paramWra = wrapper.getParamWrapper();

        // Sorted folders are added first, so within each type submenu they appear above the
        // unsorted parameters appended by the loop below.
        loadPS(paramWra, jTextArea, menu11, paramWra.inputPS);

        loadPS(paramWra, jTextArea, menu12, paramWra.outputPS);

        loadPS(paramWra, jTextArea, menu13, paramWra.tempPS);

        loadPS(paramWra, jTextArea, menu14, paramWra.derivedPS);

        int paramListSize = paramWra.getParamListSize();
        // Only parameters without a ParameterSort are handled here; sorted ones can appear only
        // through loadPS's folders.
        for (int i = 0; i < paramListSize; i++) {
            final Parameter param = paramWra.getParamListValue(i);
            if (param.ps == null) {
                // A parameter named amount with data type double is labelled amount
                // (数据类型：double); the label is display text only, and the inserted text comes from
                // the listener.
                String paramLabel = param.getName() + "  (数据类型：" + param.getDataType() + ")";
                mi = new JMenuItem(paramLabel);
                mi.setFont(new Font("Dialog", Font.PLAIN, 12));
                mi.setIcon(iconDollar);
                mi.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        int pos = jTextArea.getCaretPosition();
                        // Derived parameters insert an assignment built from their first select
                        // value: name total with value a+b gives $total := a+b ; while the other
                        // types insert just $total.
                        if ("衍生".equals(param.getParamType())) {
                            jTextArea.insert("$" + param.getName() + " := "
                                    + param.getSelectValue(0) + " ;", pos);
                        } else {
                            jTextArea.insert("$" + param.getName(), pos);
                        }
                    }
                });

                // The type string chooses the submenu; a parameter whose type matches none of the
                // four labels gets an item that is never attached, so it does not show.
                if ("输入".equals(param.getParamType())) {
                    menu11.add(mi);
                } else if ("输出".equals(param.getParamType())) {
                    menu12.add(mi);
                } else if ("临时".equals(param.getParamType())) {
                    menu13.add(mi);
                } else if ("衍生".equals(param.getParamType())) {
                    menu14.add(mi);
                }
            }
        }

        menu1.add(menu11);
        menu1.add(menu12);
        menu1.add(menu13);
        menu1.add(menu14);
        add(menu1);

        //定义函数列表
        final FunctionsWrapper funWrapper = FuncEditerPanel.getWrapper();
        int funListSize = funWrapper.sizeFunctionsList();
        for (int i = 0; i < funListSize; i++) {
            final Function funName = funWrapper.getFunctionsListValue(i);
            mi = new JMenuItem(funName.getName());
            mi.setFont(new Font("Dialog", 0, 12));
            mi.setIcon(iconFunction);
            mi.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int pos = jTextArea.getCaretPosition();
                    String refStr = funName.getRefStr();
                    // A non-null reference string is inserted verbatim; otherwise the call is
                    // formed from the name, so a function max without one inserts @max().
                    if (refStr != null) {
                        jTextArea.insert(funName.getRefStr(), pos);
                    } else {
                        jTextArea.insert("@" + funName.getName() + "()", pos);
                    }
                }
            });
            menu2.add(mi);
        }
        // Folders follow the map's key iteration order; keys must be Strings and values Lists of
        // Function, or the casts throw ClassCastException while the menu is built.
        Iterator it = funWrapper.functionMap.keySet().iterator();
        while (it.hasNext()) {
            final String apptypename = (String) it.next();
            JMenu menuT = new JMenu(apptypename);
            menuT.setIcon(iconFolder);
            menuT.setFont(new Font("Dialog", 0, 12));
            List list = (List) funWrapper.functionMap.get(apptypename);
            for (int i = 0; i < list.size(); i++) {
                final Function funName = (Function) list.get(i);
                mi = new JMenuItem(funName.getName());
                mi.setFont(new Font("Dialog", 0, 12));
                mi.setIcon(iconFunction);
                mi.addActionListener(new ActionListener() {
                    @Override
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
            menu2.add(menuT);
        }
        add(menu2);

        //定义运算符列表
        JMenu menu3 = new JMenu("运算符");
        menu3.setFont(new Font("Dialog", 0, 12));
        menu3.setIcon(iconCompute);

        // Each entry is a token, one space, then a caption; the listener inserts only the part
        // before the first space, so := 赋值等于 inserts :=, and an entry without a space would make
        // substring throw.
        final String[] symbol =
                new String[]{"+ 加法",
                             "- 减法",
                             "* 乘法",
                             "/ 除法",
                             "= 比较相等",
                             ":= 赋值等于",
                             "( 左括号",
                             ") 右括号",
                             ", 逗号",
                             "! 非",
                             "< 小于",
                             "> 大于",
                             "!= 不等于",
                             "<= 小等于",
                             ">= 大等于",
                             "and 逻辑与",
                             "or 逻辑或",
                             "& 逻辑与",
                             "| 逻辑或"};
        for (int i = 0; i < symbol.length; i++) {
            final String currentSymbol = symbol[i];
            mi = new JMenuItem(currentSymbol);
            mi.setFont(new Font("Dialog", 0, 12));
            mi.setIcon(iconDot);
            mi.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int pos = jTextArea.getCaretPosition();
                    jTextArea.insert(currentSymbol.substring(0, currentSymbol.indexOf(" ")), pos);
                }
            });
            menu3.add(mi);
        }
        add(menu3);

        //定义规则调用的列表
        JMenu menuIRule = new JMenu("规则调用");
        menuIRule.setFont(new Font("Dialog", 0, 12));
        menuIRule.setIcon(iconCall);
        // The map goes from rule id to rule name: the item shows the name but inserts the id, so
        // id r1 inserts @规则调用('r1'); items follow the map's iteration order.
        Map<String,String> hm = RuleSetEditorPanel.getRuleSet().AllRules();
        it = hm.keySet().iterator();
        while(it.hasNext()){
            final String ruleid = (String) it.next();
            final String rulename = hm.get(ruleid);
            mi = new JMenuItem(rulename);
            mi.setFont(new Font("Dialog", 0, 12));
            mi.setIcon(iconDot);
            mi.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int pos = jTextArea.getCaretPosition();
                    jTextArea.insert("@规则调用('" + ruleid + "')", pos);
                }
            });
            menuIRule.add(mi);
        }
        add(menuIRule);
    }

    /**
     * Adds one folder per ParameterSort in list to jMenu, fills it with matching parameters and
     * nests child sorts recursively; a null or empty list adds nothing.
     */
    private void loadPS(ParametersWrapper paramWra, final ITextEditor jTextArea, JMenu jMenu, List list) {
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            final ParameterSort ps = (ParameterSort) list.get(i);

            JMenu menu = new JMenu(ps.name);
            menu.setFont(new Font("Dialog", 0, 12));
            menu.setIcon(ResourceManager.getImage("folder.png"));

            // Each sort scans the whole parameter list, so the cost grows with sorts times
            // parameters; matching uses reference equality, so a parameter must hold this exact
            // ParameterSort instance.
            for (int j = 0; j < paramWra.getParamListSize(); j++) {
                final Parameter param = paramWra.getParamListValue(j);
                if (param.ps != null){
                    if (param.ps == ps) {
                        String paramLabel = param.getName() + "  (数据类型：" + param.getDataType() + ")";
                        JMenuItem mi = new JMenuItem(paramLabel);
                        mi.setFont(new Font("Dialog", Font.PLAIN, 12));
                        mi.setIcon(ResourceManager.getImage("money_dollar.png"));
                        mi.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                int pos = jTextArea.getCaretPosition();
                                // Here each parameter inserts only $name, derived ones included,
                                // unlike the assignment form used for unsorted derived parameters.
                                jTextArea.insert("$" + param.getName(), pos);
                            }
                        });
                        menu.add(mi);
                    }
                }
            }
            // Child sorts are nested into this folder before it is attached; childNodes must be
            // non-null, and recursion depth equals the depth of the sort tree.
            if (ps.childNodes.size() > 0)
                loadPS(paramWra, jTextArea, menu, ps.childNodes);
            // The folder is added even when it holds no parameters or children, so empty sorts
            // still show as empty submenus.
            jMenu.add(menu);
        }
    }
}
