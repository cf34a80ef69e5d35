/*
 * Chooses the JGraph vertex view for each cell of the rules tree based on the cell's class.
 */
package com.obmerex.shufflestudio.editor.rulestree;

import com.obmerex.shufflestudio.editor.rulestree.cell.IfGraphCell;
import com.obmerex.shufflestudio.editor.rulestree.cell.IfVertexView;
import com.obmerex.shufflestudio.editor.rulestree.cell.RootCell;
import com.obmerex.shufflestudio.editor.rulestree.cell.RootEllipseView;
import com.obmerex.shufflestudio.editor.rulestree.cell.ThenVertexView;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.VertexView;

public class RulesTreeCellViewFactory extends DefaultCellViewFactory {

    private static final long serialVersionUID = 1L;

    /**
     * IfGraphCell is checked before RootCell, and every other cell, including any unrecognised
     * type, gets a ThenVertexView.
     */
    protected VertexView createVertexView(Object cell) {
        if (cell instanceof IfGraphCell){
            return new IfVertexView(cell);
        }else if(cell instanceof RootCell)
             return new RootEllipseView(cell);
        else
            return new ThenVertexView(cell);
    }
}
