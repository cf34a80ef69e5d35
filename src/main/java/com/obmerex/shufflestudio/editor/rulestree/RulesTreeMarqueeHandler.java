/*
 * Turns mouse presses on the rules tree graph into context menus and node editor dialogs, and lets
 * every other press reach JGraph's default handling. isForceMarqueeEvent claims right clicks and
 * left double clicks so that mousePressed receives them. A right click on an edge leaving a
 * condition node opens a yes/no menu, and a right click on a node opens a menu of insert, edit and
 * delete actions. A double click opens a condition or operation dialog for the cell. Those actions
 * change the node model or call insert and delete methods on the shared RulesTreeGraph, and the
 * edge actions rebuild the whole graph afterwards.
 */
package com.obmerex.shufflestudio.editor.rulestree;

import com.obmerex.shufflestudio.editor.rulestree.cell.IfGraphCell;
import com.obmerex.shufflestudio.editor.rulestree.cell.RootCell;
import com.obmerex.shufflestudio.editor.rulestree.dialog.ConditionDefineDialog;
import com.obmerex.shufflestudio.editor.rulestree.dialog.OperationDefineDialog;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

public class RulesTreeMarqueeHandler extends BasicMarqueeHandler{
	
	//定义所使用的jgraph对象
	private RulesTreeGraph graph = null;
	
	/**
	 * When false, right clicks do nothing at all. The same flag is handed to every editor dialog
	 * this handler creates.
	 */
	private boolean editable = false;
	
	public RulesTreeMarqueeHandler(RulesTreeGraph graph,boolean editable){
		this.graph = graph;
		this.editable =  editable;
	}
	
	/* (非 Javadoc)
	 * @see org.jgraph.graph.BasicMarqueeHandler#isForceMarqueeEvent(java.awt.event.MouseEvent)
	 */
    public boolean isForceMarqueeEvent(MouseEvent e){
        // Shift is tested first, so a shift-right-click or shift-double-click is not claimed here
        // and goes to the default handling.
        if (e.isShiftDown()){
            return false;
        }
        // Returning true makes the graph UI pass the press to this handler's mousePressed instead
        // of doing its own selection handling.
        if (SwingUtilities.isRightMouseButton(e)){
            return true;
        }
        if (SwingUtilities.isLeftMouseButton(e)){
            if (e.getClickCount() > 1){
                return true;
            }
        }
        return super.isForceMarqueeEvent(e);
    }
    
	/* (非 Javadoc)
	 * @see org.jgraph.graph.BasicMarqueeHandler#mousePressed(java.awt.event.MouseEvent)
	 */
    public void mousePressed(final MouseEvent e){
    	
    	// Any exception thrown while building or showing a menu or dialog is caught and discarded,
    	// so the click simply has no visible effect.
    	try{
    		//右键监听，点击右键时生成菜单
	        if (SwingUtilities.isRightMouseButton(e)){
	            // This return comes before super.mousePressed, so in read-only mode a right click
	            // does not change the selection either.
	            if(!editable){
	            	return;
	            }
	            //获取所选单元
	            final Object cell = graph.getFirstCellForLocation(e.getX(),e.getY());
	            //如果该单元不为空
	            if (cell!=null){
	            	//如果单元为边，且起点为条件结点，则生成边菜单
	                if(cell instanceof DefaultEdge){
	                    
	                    DefaultEdge edge = (DefaultEdge)cell;
	                    DefaultPort sPort = (DefaultPort)edge.getSource();
	                    
	                    DefaultPort tPort = (DefaultPort)edge.getTarget();
	                    
	                    // The edge's source port belongs to the vertex it leaves, and that
	                    // vertex's user object is the RulesTreeNode used to decide whether a menu
	                    // is shown.
	                    DefaultGraphCell gCell = (DefaultGraphCell)sPort.getParent();
	                    RulesTreeNode node = (RulesTreeNode)gCell.getUserObject();
	                    if(node instanceof IfTreeNode){
	                        //生成默认菜单
	                        JPopupMenu menu = createEdgeMenu(sPort,tPort);
	                        //显示菜单
	                        menu.show(graph, e.getX(), e.getY());
	                    }
	                    // Edges that leave any node other than a condition node get no menu and no
	                    // default handling.
	                    return;
	                }
	                //生成默认菜单
	                final JPopupMenu menu = createPopupMenu(e.getPoint(),cell);
	                //显示菜单
	                menu.show(graph, e.getX(), e.getY());
	            }
	            // A right click on empty space also ends here, without showing a menu.
	            return;
	        }
	        //如果为左键，且双击事件
	        if((SwingUtilities.isLeftMouseButton(e))&&(e.getClickCount()>1)){
	            //获取所选单元
	            final Object cell = graph.getFirstCellForLocation(e.getX(),e.getY());
	            //如果单元为边
	            if(cell instanceof DefaultEdge){
	                // Double clicks on edges and on the root cell are consumed without opening
	                // anything.
	                return;
	            }
	            if(cell instanceof RootCell){
	                //如果为根结点
	                return ;
	            }
	            
	            // This test runs before the general DefaultGraphCell test, so a condition cell
	            // always gets the condition dialog. Any other DefaultGraphCell gets the operation
	            // dialog.
	            if(cell instanceof IfGraphCell){
	                //如果为if条件节点
	                JDialog dialog = createIfJDialog(e.getPoint(),cell);
	                dialog.setVisible(true);
	                return;
	            }
	            //如果单元为默认单元
	            if(cell instanceof DefaultGraphCell){
	                //生成操作单元编辑
	                JDialog dialog = createOpJDialog(e.getPoint(),cell);
	                dialog.setVisible(true);
	            }
	            return;
	        }
	        
	        // Only presses that are neither right clicks nor left double clicks reach the default
	        // JGraph handling, such as selecting and dragging.
	        super.mousePressed(e);
    	}catch(Exception ee){}

    }
    
	/**
	 * if条件节点编辑器（双击）
	 * @param pt  位置信息
	 * @param Cell  所选单元
	 * @return  JDialog 对象
	 */
    public JDialog createIfJDialog(final Point pt,final Object Cell){
        // The dialog has no owner window and edits the clicked cell directly. The point argument
        // is not used.
        JDialog dialog = new ConditionDefineDialog(null, "条件节点编辑",(DefaultGraphCell)Cell,editable);
        return dialog;
    }
    
   
    /**
     * 操作节点编辑器（双击）
     * @param pt  位置信息
     * @param Cell  所选单元
     * @return  JDialog 对象
     */
    public JDialog createOpJDialog(final Point pt,final Object Cell){
        JDialog dialog = new OperationDefineDialog(null, "操作节点编辑",(DefaultGraphCell)Cell,editable);
        return dialog;
    }
    /**
     * 右键菜单（针对边）
     * @param sPort  开始点
     * @param tPort  结束点
     * @return  JPopupMenu 菜单对象
     */
    public JPopupMenu createEdgeMenu(final Object sPort,final Object tPort){
        // Both actions take the edge's target node as the branch being labelled and the source
        // node as its parent condition. They set the target's flag, then set the flag of a sibling
        // branch under the same parent.
        JPopupMenu menu = new JPopupMenu();
        /*******选“是”触发事件*******/
        menu.add(new AbstractAction("是"){
            public void actionPerformed(ActionEvent e){
                try{
	            	DefaultPort tPort1 = (DefaultPort)tPort;
	            	RulesTreeNode node1 = (RulesTreeNode)((DefaultGraphCell)tPort1.getParent()).getUserObject();
	                
	            	// In this action the chosen branch's flag becomes true.
	            	node1.setFlag(true);
	                
	            	DefaultPort sourcePort = (DefaultPort)sPort;
	            	RulesTreeNode sNode = (RulesTreeNode)((DefaultGraphCell)sourcePort.getParent()).getUserObject();
	                
	                // getChildAfter gives the next sibling, or null when node1 is the last child,
	                // and in that case the previous sibling is used. The sibling's flag is set
	                // from node1.isThenNode(), not from the flag just written. For example, if
	                // isThenNode reports true, the sibling gets false. If node1 has no sibling,
	                // the second lookup yields null and the resulting exception is caught, so only
	                // node1's flag has changed.
	                RulesTreeNode node2 = (RulesTreeNode)sNode.getChildAfter(node1);
	                if(node2!=null){
	                	node2.setFlag(!node1.isThenNode());
	                }else{
	                	node2 = (RulesTreeNode)sNode.getChildBefore(node1);
	                    node2.setFlag(!node1.isThenNode());
	                }
                    
                    // Every cell is removed, with all four flags set, before createGraph redraws
                    // from the model. Doing the rebuild without the removal would leave the old
                    // cells next to the new ones.
                    graph.getGraphLayoutCache().remove(graph.getGraphLayoutCache().getCells(true,true,true,true));
            		graph.createGraph();
                }catch(Exception er){}
            }
        });
        /*******选“否”触发事件*******/
        menu.add(new AbstractAction("否"){
            public void actionPerformed(ActionEvent e){
                try{
	            	DefaultPort tPort1 = (DefaultPort)tPort;
	            	RulesTreeNode node1 = (RulesTreeNode)((DefaultGraphCell)tPort1.getParent()).getUserObject();
	                
	            	// This mirrors the "是" action, except that the chosen branch's flag becomes
	            	// false.
	            	node1.setFlag(false);
	                
	            	DefaultPort sourcePort = (DefaultPort)sPort;
	            	RulesTreeNode sNode = (RulesTreeNode)((DefaultGraphCell)sourcePort.getParent()).getUserObject();
	                
	                RulesTreeNode node2 = (RulesTreeNode)sNode.getChildAfter(node1);
	                if(node2!=null){
	                	node2.setFlag(!node1.isThenNode());
	                }else{
	                	node2 = (RulesTreeNode)sNode.getChildBefore(node1);
	                    node2.setFlag(!node1.isThenNode());
	                }
                    
                    graph.getGraphLayoutCache().remove(graph.getGraphLayoutCache().getCells(true,true,true,true));
            		graph.createGraph();
            		
                }catch(Exception er){}
            }
        });
        
        return menu;
    }
	
    //生成右键菜单对象
    public JPopupMenu createPopupMenu(final Point pt,final Object Cell) {
        // The menu starts empty and is returned empty unless a branch below adds items. It is
        // always shown, even when empty.
        JPopupMenu menu = new JPopupMenu();
        
        // Edges are filtered out before this method is called, so the cast only ever sees vertex
        // cells.
        final DefaultGraphCell cell = (DefaultGraphCell)Cell;
        //如果有单元被选中
        if (!graph.isSelectionEmpty()) {
            //如果为根结点，并且无子结点，则可插入条件结点
            if(cell instanceof RootCell&&((DefaultMutableTreeNode)cell.getUserObject()).isLeaf()){
                //插入条件结点菜单
                menu.add(new AbstractAction("节点后插入条件节点") {
                    public void actionPerformed(ActionEvent e) {
                        graph.insertIfAfter(pt);
                    }
                });
            }else if(cell instanceof RootCell){
                //如果为根结点，并且有子结点，则生成空菜单
                return menu;
            }else if(cell instanceof IfGraphCell){
                //如果为条件结点，
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)cell.getUserObject();
                // The parent's child count decides which extra actions a condition node gets.
                final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
                //添加同级条件结点
                menu.add(new AbstractAction("节点前插入条件节点") {
                    public void actionPerformed(ActionEvent ev) {
                        graph.insertIfBefore(pt);
                    }
                });
                //如果父结点恰有两个子结点
                if(parentNode.getChildCount()==2){
                    //添加同级操作结点
                    menu.add(new AbstractAction("节点前插入操作节点") {
                        public void actionPerformed(ActionEvent ev) {
                            graph.insertThenBefore(pt);
                        }
                    });
                }
                menu.addSeparator();
                //添加条件结点编辑菜单
                menu.add(new AbstractAction("编辑") {
                    // The edit action re-checks the captured cell type. In this branch the cell is
                    // always an IfGraphCell, so the condition dialog opens.
                    public void actionPerformed(ActionEvent e){
                        //获取所选单元
                            final Object cell = Cell;
                            //如果单元为边
                            if(cell instanceof DefaultEdge){
                                return;
                            }
                            if(cell instanceof RootCell){
                                //根结点不可编辑
                                return ;
                            }
                            //如果单元为条件单元
                            if(cell instanceof IfGraphCell){
                                //创建条件结点编辑对话框
                                JDialog dialog = createIfJDialog(pt,cell);
                                dialog.setVisible(true);
                            }else if(cell instanceof DefaultGraphCell){
                                //创建操作结点编辑对话框
                                JDialog dialog = createOpJDialog(pt,cell);
                                dialog.setVisible(true);
                            }
                    }
                });
                //如果父结点的子结点数不为2
                if(parentNode.getChildCount()!=2){
                    menu.addSeparator();
                    //添加删除该条件结点的所有分支的菜单
                    menu.add(new AbstractAction("删除全部分支") {
                        public void actionPerformed(ActionEvent e) {
                            // Like the other graph actions, this one receives the click point pt
                            // rather than the cell itself.
                            graph.deleteAll(pt);
                            
                        }
                    });
                }
                menu.addSeparator();
                //添加删除该条件结点的“是”分支菜单（即为是触发执行的分支）
                menu.add(new AbstractAction("删除'是'分支") {
                    public void actionPerformed(ActionEvent e) {
                        graph.deleteYes(pt);
    
                    }
                });
                menu.addSeparator();
                //添加删除该条件结点的“否”分支菜单（即为否触发执行的分支）
                menu.add(new AbstractAction("删除'否'分支") {
                    public void actionPerformed(ActionEvent e) {
                        graph.deleteNo(pt);
                    }
                });
            }else {
                //如果为普通操作节点
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)cell.getUserObject();
                
                //如果该操作结点无子结点，则可添加条件结点
                if(node.isLeaf()){
                    //添加条件结点菜单，与该结点同级
                    menu.add(new AbstractAction("节点前插入条件节点") {
                        public void actionPerformed(ActionEvent ev) {
                            graph.insertIfBefore(pt);
                        }
                    });
                    
                    //添加条件结点菜单，作为该结点的子结点
                    menu.add(new AbstractAction("节点后插入条件节点") {
                        public void actionPerformed(ActionEvent e) {
                            graph.insertIfAfter(pt);
                        }
                    });
                    
                    menu.addSeparator();
                    
                    //添加编辑菜单
                    menu.add(new AbstractAction("编辑") {
                        public void actionPerformed(ActionEvent e){
                            //获取所选单元
                                final Object cell = Cell;
                                //如果单元为边
                                if(cell instanceof DefaultEdge){
                                    return;
                                }
                                if(cell instanceof RootCell){
                                    //根结点不可编辑
                                    return ;
                                }
                                //如果单元为条件单元
                                if(cell instanceof IfGraphCell){
                                    //创建条件结点编辑对话框
                                    JDialog dialog = createIfJDialog(pt,cell);
                                    dialog.setVisible(true);
                                }else if(cell instanceof DefaultGraphCell){
                                    //创建操作结点编辑对话框
                                    JDialog dialog = createOpJDialog(pt,cell);
                                    dialog.setVisible(true);
                                }
                        }
                    });
                }else{//如果该操作结点包含有子结点
                    //添加条件结点菜单，与该结点同级
                    menu.add(new AbstractAction("节点前插入条件节点") {
                        public void actionPerformed(ActionEvent ev) {
                            graph.insertIfBefore(pt);
                        }
                    });
                    
                    menu.addSeparator();
                    
                    //编辑菜单
                    menu.add(new AbstractAction("编辑") {
                        public void actionPerformed(ActionEvent e){
                            //获取所选单元
                                final Object cell = Cell;
                                //如果单元为边
                                if(cell instanceof DefaultEdge){
                                    return;
                                }
                                if(cell instanceof RootCell){
                                    //根结点不可编辑
                                    return ;
                                }
                                //如果单元为条件单元
                                if(cell instanceof IfGraphCell){
                                    //创建条件结点编辑对话框
                                    JDialog dialog = createIfJDialog(pt,cell);
                                    dialog.setVisible(true);
                                }else if(cell instanceof DefaultGraphCell){
                                    //创建操作结点编辑对话框
                                    JDialog dialog = createOpJDialog(pt,cell);
                                    dialog.setVisible(true);
                                }
                        }
                    });
                    
                    menu.addSeparator();
                    //删除结点菜单
                    menu.add(new AbstractAction("删除节点本身") {
                        public void actionPerformed(ActionEvent e) {
                            graph.deleteNodeSelf(pt);
                        }
                    });
                }
                
            }
        }
        // An empty selection, or a root that already has children, both give back a menu with no
        // items.
        return menu;
    }
}
