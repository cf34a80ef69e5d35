/*
 * Edits a score card in a Swing table whose rows mirror listUO, a list with one map per formula
 * row; rows of one indicator are adjacent and share an id, and getMergeRowFirstNum and
 * getMergeRowNum find such a block. The editing commands change listUO, call refresh to rebuild
 * the DefaultTableModel from it in order, and most then call wrapper.applyModel(this), so table
 * row and list index are always the same number. getCellRect and PropertyTableUI draw the
 * indicator and weight cells of a block as one tall cell, and a right click opens the indicator
 * menu.
 */
package com.obmerex.shufflestudio.editor.rulestable;

import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.rulestable.dialog.EditTABPropertyDlg;
import com.obmerex.shufflestudio.editor.rulestable.dialog.InsertTABPropertyDlg;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.util.Utilities;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * 决策表（评分卡）表格：每行为一个指标项的一条计算公式，同一指标项的各行合并显示指标项和权重。
 * 行的内容存于listUO（键：id、name、weight、type、value、formula、score）。
 */
public class PropertyTable extends JTable {

	private static final long serialVersionUID = 1L;

	// 指标项类型：float 浮动区间公式，percent 百分比区间公式，string 直接输入，reference 引用（无计算公式）
	static final String[] TYPES = new String[] { "float", "percent", "string", "reference" };

	public DefaultTableModel dataModel = new DefaultTableModel(new Object[] { "指标项", "权重",
			"类型", "规则", "得分" }, 0);

	/**
	 * Indexes match the model's rows one to one, because refresh rebuilds the model from this list
	 * in order.
	 */
	private List listUO = new ArrayList();

	private RulesTableWrapper wrapper = null;

	/**
	 * Decides merging; its visibleCell and span results are used by getCellRect and by
	 * PropertyTableUI.
	 */
	private CMap cMap = new CMap();

	public PropertyTable(RulesTableWrapper wrapper) {
		this.wrapper = wrapper;
		for (int i = 0; i < wrapper.getListUO().size(); i++) {
			// Each row map is copied with new HashMap, so edits here change these copies and not
			// the wrapper's own maps.
			listUO.add(new HashMap((Map) wrapper.getListUO().get(i)));
		}
		setModel(dataModel);
		setRowHeight(22);
		setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		// Reordering is off, so the fixed column numbers used below (0 indicator, 1 weight, 2
		// type, 3 rule, 4 score) are both view and model indexes.
		getTableHeader().setReorderingAllowed(false);
		setUI(new PropertyTableUI());
		addMouseListener(new PropertyTable_this_mouseAdapter(this));
		refresh();
	}

	/**
	 * 按listUO重建表格内容
	 */
	private void refresh() {
		// Only name, weight, type, formula and score are shown; id and value stay in listUO.
		dataModel.setRowCount(0);
		for (int i = 0; i < listUO.size(); i++) {
			Map hm = (Map) listUO.get(i);
			dataModel.addRow(new Object[] { hm.get("name"), hm.get("weight"), hm.get("type"),
					hm.get("formula"), hm.get("score") });
		}
	}

	/**
	 * 由参数生成一个指标项（一行缺省公式）
	 */
	private Map newTAB(Parameter param) {
		// Numeric types become float (floating interval), decimal becomes percent, anything else
		// string; the single new row gets weight 1, score 0 and the formula 缺省.
		String type = param.getDataType();
		Map hm = new HashMap();
		hm.put("id", param.getName());
		hm.put("name", param.getName());
		hm.put("weight", "1");
		if ("float".equals(type) || "integer".equals(type) || "biginteger".equals(type))
			hm.put("type", "float");
		else if ("decimal".equals(type))
			hm.put("type", "percent");
		else
			hm.put("type", "string");
		hm.put("value", "");
		hm.put("formula", "缺省");
		hm.put("score", "0");
		return hm;
	}

	/**
	 * 导入指标项：清除已有内容后按参数顺序加入选定的参数
	 */
	public void initPropTab(Map map) {
		stopEditing();
		listUO.clear();
		addPropTab(map);
	}

	/**
	 * 新增指标项：按参数顺序加入选定的参数
	 */
	public void addPropTab(Map map) {
		stopEditing();
		List parameters = RuleSetEditorPanel.getRuleSet().getParamWrapper().getParameters();
		// Parameters are added in the rule set's order, not the map's; only the map's keys are
		// looked at.
		for (int i = 0; i < parameters.size(); i++) {
			Parameter param = (Parameter) parameters.get(i);
			if (map.containsKey(param.getName()))
				listUO.add(newTAB(param));
		}
		refresh();
	}

	public void EmptyAllTAB() {
		stopEditing();
		listUO.clear();
		refresh();
	}

	/**
	 * 在选定的指标项之前插入一个指标项
	 */
	public void insertTAB() {
		stopEditing();
		InsertTABPropertyDlg dlg = new InsertTABPropertyDlg(StudioApplication.mainFrame);
		Utilities.setWindow(StudioApplication.mainFrame, dlg);
		dlg.setSize(345, 170);
		dlg.setVisible(true);
		// Returns without change unless the dialog was confirmed with a parameter chosen.
		if (!dlg.isOK || dlg.cbParam.getSelectedItem() == null)
			return;
		Parameter param = RuleSetEditorPanel.getRuleSet().getParamWrapper().getParam(
				(String) dlg.cbParam.getSelectedItem());
		int row = getSelectedRow();
		// With no selection the indicator goes to the end, otherwise before the first row of the
		// selected block, so a block is never split, e.g. selecting row 3 of a block at rows 2 to
		// 4 inserts at 2.
		listUO.add(row == -1 ? listUO.size() : getMergeRowFirstNum(row), newTAB(param));
		refresh();
		wrapper.applyModel(this);
	}

	/**
	 * 删除选定的指标项（其全部公式行）
	 */
	public void deleteTAB() {
		stopEditing();
		int row = getSelectedRow();
		if (row == -1)
			return;
		// Removing at first again and again works because each removal shifts the next row of the
		// block into that index, e.g. a block at rows 2 to 4 takes three removes at 2.
		int first = getMergeRowFirstNum(row);
		for (int i = getMergeRowNum(row); i > 0; i--) {
			listUO.remove(first);
		}
		refresh();
		wrapper.applyModel(this);
	}

	/**
	 * 修改选定指标项的ID、名称、权重和计算公式
	 */
	public void editTAB() {
		stopEditing();
		int row = getSelectedRow();
		if (row == -1)
			return;
		// The dialog is filled from the selected row only.
		Map hm = (Map) listUO.get(row);
		EditTABPropertyDlg dlg = new EditTABPropertyDlg(StudioApplication.mainFrame, (String) hm
				.get("id"), (String) hm.get("name"), (String) hm.get("weight"), (String) hm
				.get("value"));
		Utilities.setWindow(StudioApplication.mainFrame, dlg);
		dlg.setSize(345, 170);
		dlg.setVisible(true);
		if (!dlg.isOK)
			return;
		int first = getMergeRowFirstNum(row);
		// Every row of the block gets the same id, name, weight and value, so the rows keep a
		// common id and stay merged.
		for (int i = first + getMergeRowNum(row) - 1; i >= first; i--) {
			hm = (Map) listUO.get(i);
			hm.put("id", dlg.txt1.getText());
			hm.put("name", dlg.txt2.getText());
			hm.put("weight", dlg.txt3.getText());
			hm.put("value", dlg.txt4.getText());
		}
		refresh();
		wrapper.applyModel(this);
	}

	/**
	 * 在选定行之后为同一指标项插入一条计算公式
	 */
	public void insertFormula() {
		stopEditing();
		int row = getSelectedRow();
		if (row == -1)
			return;
		// The copy keeps the selected row's id, name, weight, type and value; inserting at row + 1
		// keeps it inside the same block.
		Map hm = new HashMap((Map) listUO.get(row));
		hm.put("formula", "");
		hm.put("score", "0");
		listUO.add(row + 1, hm);
		refresh();
		wrapper.applyModel(this);
	}

	/**
	 * 删除选定行的计算公式（指标项至少保留一行）
	 */
	public void deleteFormula() {
		stopEditing();
		int row = getSelectedRow();
		// An indicator's last formula row is never deleted here; deleteTAB removes whole
		// indicators.
		if (row == -1 || getMergeRowNum(row) == 1)
			return;
		listUO.remove(row);
		refresh();
		wrapper.applyModel(this);
	}

	public List getListUO() {
		return listUO;
	}

	/**
	 * 选定行的类型：5 浮动区间公式，6 百分比区间公式，9 引用，0 其他
	 */
	public int getSelectRowType() {
		int row = getSelectedRow();
		return row == -1 ? 0 : getRowType(row);
	}

	private int getRowType(int row) {
		// Type strings as in TYPES; string or any unknown value gives 0.
		String type = (String) ((Map) listUO.get(row)).get("type");
		if ("float".equals(type))
			return 5;
		if ("percent".equals(type))
			return 6;
		if ("reference".equals(type))
			return 9;
		return 0;
	}

	/**
	 * 与row同属一个指标项（id相同的相邻行）的行数
	 */
	public int getMergeRowNum(int row) {
		// Walks back to the block's first row, then counts forward while the id matches, e.g. ids
		// [A, B, B, B, C] and row 2 give first 1 and 3 rows; equal ids that are not adjacent form
		// separate blocks.
		int first = getMergeRowFirstNum(row);
		Object id = ((Map) listUO.get(first)).get("id");
		int n = 1;
		while (first + n < listUO.size() && id.equals(((Map) listUO.get(first + n)).get("id")))
			n++;
		return n;
	}

	/**
	 * 与row同属一个指标项的第一行
	 */
	public int getMergeRowFirstNum(int row) {
		// Moves up while the row above has an equal id; the id of row must not be null.
		Object id = ((Map) listUO.get(row)).get("id");
		while (row > 0 && id.equals(((Map) listUO.get(row - 1)).get("id")))
			row--;
		return row;
	}

	/**
	 * 指标项和权重两列按指标项合并单元格
	 */
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		// cMap is still null while JTable's constructor runs, because field initialisers run after
		// the superclass constructor; out of range rows and negative columns also get the plain
		// rectangle.
		if (cMap == null || row < 0 || row >= listUO.size() || column < 0)
			return super.getCellRect(row, column, includeSpacing);
		// The rectangle starts at the row cMap.visibleCell gives for this cell and grows by the
		// heights of the following rows up to cMap.span.
		int first = cMap.visibleCell(this, row, column);
		Rectangle rect = super.getCellRect(first, column, includeSpacing);
		for (int i = 1; i < cMap.span(this, row, column); i++) {
			rect.height += getRowHeight(first + i);
		}
		return rect;
	}

	public boolean isCellEditable(int row, int column) {
		// Weight is never edited in its cell (editTAB sets it), and the rule cell of a reference
		// indicator (type 9) has no formula to edit.
		return column != 1 && !(column == 3 && getRowType(row) == 9);
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		if (column > 1)
			return super.getCellRenderer(row, column);
		return new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				return new LabelCell(PropertyTable.this, String.valueOf(value), row, column, column == 0);
			}
		};
	}

	public TableCellEditor getCellEditor(int row, int column) {
		// Type is chosen from TYPES, rule cells of type 0 indicators are typed in as text, and
		// indicator, score and other rule cells use CellEditor4TAB.
		if (column == 2)
			return new DefaultCellEditor(new JComboBox(TYPES));
		if (column == 3 && getRowType(row) == 0)
			return super.getCellEditor(row, column);
		return new CellEditor4TAB();
	}

	/**
	 * 单元格修改后同步到listUO和决策表模型；类型对整个指标项生效
	 */
	public void setValueAt(Object aValue, int row, int column) {
		Map hm = (Map) listUO.get(row);
		// A type change applies to the whole block, in listUO and in the model;
		// dataModel.setValueAt is used so this override is not entered again.
		if (column == 2) {
			int first = getMergeRowFirstNum(row);
			for (int i = first + getMergeRowNum(row) - 1; i >= first; i--) {
				((Map) listUO.get(i)).put("type", aValue);
				dataModel.setValueAt(aValue, i, column);
			}
		} else if (column == 3 || column == 4) {
			// Formula and score change only this row.
			hm.put(column == 3 ? "formula" : "score", aValue);
			dataModel.setValueAt(aValue, row, column);
		} else {
			// Indicator and weight edits are dropped here, and applyModel is skipped.
			return;
		}
		wrapper.applyModel(this);
	}

	public void stopEditing() {
		if (getCellEditor() != null)
			getCellEditor().stopCellEditing();
	}

	public void removeCellEditor() {
		removeEditor();
	}

	/**
	 * 右键弹出指标项菜单
	 */
	void this_mouseReleased(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			// The row under the pointer is selected first so the menu commands act on it; outside
			// any row the earlier selection stays.
			int row = rowAtPoint(e.getPoint());
			if (row != -1)
				setRowSelectionInterval(row, row);
			JPopupMenu pop = new POPMenu4TAB().createScriptPopMenu(this);
			pop.show(this, e.getX(), e.getY());
		}
	}

	/**
	 * 按合并后的单元格绘制表格（BasicTableUI把一行第一个单元格的区域逐列平移，画不了合并的单元格）
	 */
	class PropertyTableUI extends BasicTableUI {
		public void paint(Graphics g, JComponent c) {
			Rectangle clip = g.getClipBounds();
			// If the clip's top lies below the last row nothing is drawn; if only its bottom does,
			// drawing goes to the last row.
			int rMin = rowAtPoint(new Point(0, clip.y));
			int rMax = rowAtPoint(new Point(0, clip.y + clip.height - 1));
			if (rMin == -1)
				return;
			if (rMax == -1)
				rMax = getRowCount() - 1;
			for (int row = rMin; row <= rMax; row++) {
				for (int column = 0; column < getColumnCount(); column++) {
					int first = cMap.visibleCell(PropertyTable.this, row, column);
					// A merged cell is painted once, from its first row, or from the clip's first
					// row when the block starts above the clip and its first row is outside the
					// loop.
					if (first == row || row == rMin)
						paintCell(g, first, column);
				}
			}
		}

		private void paintCell(Graphics g, int row, int column) {
			Rectangle r = getCellRect(row, column, true);
			g.setColor(getGridColor());
			// Only the right and bottom grid lines are drawn, and the renderer gets the rectangle
			// less one pixel each way so the lines stay visible.
			g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
			g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
			rendererPane.paintComponent(g, prepareRenderer(getCellRenderer(row, column), row, column),
					PropertyTable.this, r.x, r.y, r.width - 1, r.height - 1, true);
		}
	}

	/**
	 * 指标项列（带菜单按钮）、规则列（区间公式）和得分列的单元格编辑器
	 */
	class CellEditor4TAB extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;
		private Component cell = null;
		private Object value = null;

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			this.value = value;
			String str = value == null ? "" : value.toString();
			// Column 0 gets a LabelCell, column 3 a SelectTabCell of the row's type code, any
			// other column (score) a ScoreCell.
			if (column == 0)
				cell = new LabelCell(PropertyTable.this, str, row, column, true);
			else if (column == 3)
				cell = new SelectTabCell(PropertyTable.this, row, getRowType(row), str);
			else
				cell = new ScoreCell(PropertyTable.this, str, row);
			return cell;
		}

		public Object getCellEditorValue() {
			if (cell instanceof SelectTabCell)
				return ((SelectTabCell) cell).getCellValue();
			if (cell instanceof ScoreCell)
				return ((ScoreCell) cell).getCellValue();
			// For a LabelCell the value given at the start of the edit is returned unchanged.
			return value;
		}
	}
}
