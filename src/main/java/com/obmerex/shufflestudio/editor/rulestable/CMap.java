/*
 * Gives a table cell's merged-row span and the row drawn for it: columns up to 1 ask the table,
 * higher columns never merge.
 */
package com.obmerex.shufflestudio.editor.rulestable;

public class CMap {
	public int span(PropertyTable table,int row,int column){
     if (column>1) return 1;
     return table.getMergeRowNum(row);
  }
	public int visibleCell(PropertyTable table,int row,int column){
     if (column>1) return row;
     return table.getMergeRowFirstNum(row);
  }
}
