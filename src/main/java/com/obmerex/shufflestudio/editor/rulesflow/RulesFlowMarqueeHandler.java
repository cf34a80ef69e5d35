/*
 * Mouse handler for the rule-flow graph editor, built on JGraph's marquee handler. A double-click
 * opens a dialog for a link's condition or a node's bound rule, and a press on a visible port
 * starts drawing a new link. The fields start, current, port and firstPort carry the drag state
 * from isForceMarqueeEvent through press and drag to release. On release a link is added between
 * two different ports, and then all four fields are reset. After a model change, every cell is
 * removed from the layout cache and creatGraph is called to draw the graph again.
 */
package com.obmerex.shufflestudio.editor.rulesflow;

import com.obmerex.shufflestudio.editor.rulesflow.dialog.RuleSelectedDialog;
import com.obmerex.shufflestudio.editor.rulesflow.dialog.RulesFlowConditionDialog;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.PortView;

public class RulesFlowMarqueeHandler extends BasicMarqueeHandler{

	//定义所使用的jgraph对象
	private RulesFlowGraph graph = null;

	/**
	 * This handler only passes the flag on to both dialogs and never checks it itself.
	 */
	private boolean editable = false;

	//连线的起点、当前点
	private Point2D start, current;

	//鼠标下的端口、连线的起始端口
	private PortView port, firstPort;

	public RulesFlowMarqueeHandler(RulesFlowGraph graph,boolean editable){
		this.graph = graph;
		this.editable =  editable;
	}

	/* (非 Javadoc)
	 * @see org.jgraph.graph.BasicMarqueeHandler#isForceMarqueeEvent(java.awt.event.MouseEvent)
	 */
    public boolean isForceMarqueeEvent(MouseEvent e){
        // With Shift held, the event is not forced to this handler and is left to the default
        // handling.
        if (e.isShiftDown()){
            return false;
        }
        if (SwingUtilities.isLeftMouseButton(e)){
            if (e.getClickCount() > 1){
                return true;
            }
        }
        //显示端口时(连接控制)，在端口上按下即开始连线
        port = getSourcePortAt(e.getPoint());
        if (port != null && graph.isPortsVisible()){
            return true;
        }
        return super.isForceMarqueeEvent(e);
    }

	/* (非 Javadoc)
	 * @see org.jgraph.graph.BasicMarqueeHandler#mousePressed(java.awt.event.MouseEvent)
	 */
    public void mousePressed(final MouseEvent e){

    	// Double-clicks arrive here because isForceMarqueeEvent forces them to this handler.
    	try{
	        //如果为左键，且双击事件
	        if((SwingUtilities.isLeftMouseButton(e))&&(e.getClickCount()>1)){
	            //获取所选单元
	            final Object cell = graph.getFirstCellForLocation(e.getX(),e.getY());
	            //如果单元为边，编辑连接线条件
	            if(cell instanceof DefaultEdge){
	                JDialog dialog = createLinkJDialog(e.getPoint(),cell);
	                dialog.setVisible(true);
	                return;
	            }
	            //如果单元为节点，绑定规则
	            if(cell instanceof DefaultGraphCell){
	                JDialog dialog = createNodeJDialog(e.getPoint(),cell);
	                dialog.setVisible(true);
	                //节点描述可能已修改，重画流程图
	                graph.getGraphLayoutCache().remove(graph.getGraphLayoutCache().getCells(true,true,true,true));
	                // The layout cache has just been emptied, so creatGraph draws every cell
	                // again, picking up any description change made in the dialog.
	                graph.creatGraph();
	            }
	            return;
	        }
	        //从端口开始连线
	        if (port != null && graph.isPortsVisible()){
	            // The port location in screen coordinates becomes the fixed end of the rubber-band
	            // line.
	            start = graph.toScreen(port.getLocation());
	            firstPort = port;
	            return;
	        }

	        super.mousePressed(e);
    	}catch(Exception ee){}

    }

	/* (非 Javadoc)
	 * @see org.jgraph.graph.BasicMarqueeHandler#mouseDragged(java.awt.event.MouseEvent)
	 */
    public void mouseDragged(MouseEvent e){
        // Only runs while a link is being drawn, that is, after a press on a port.
        if (start != null){
            Graphics g = graph.getGraphics();
            PortView newPort = getTargetPortAt(e.getPoint());
            // The line is redrawn when the port under the mouse changes, or on every move while
            // over no port. Painting the old line once more in XOR mode erases it before current
            // moves.
            if (newPort == null || newPort != port){
                //擦去原来的连线
                paintConnector(Color.black, graph.getBackground(), g);
                port = newPort;
                if (port != null){
                    current = graph.toScreen(port.getLocation());
                }else{
                    // Away from a port, the free end of the line snaps to the grid point under the
                    // mouse.
                    current = graph.snap(e.getPoint());
                }
                //画出新的连线
                paintConnector(graph.getBackground(), Color.black, g);
            }
        }
        super.mouseDragged(e);
    }

	/* (非 Javadoc)
	 * @see org.jgraph.graph.BasicMarqueeHandler#mouseReleased(java.awt.event.MouseEvent)
	 */
    public void mouseReleased(MouseEvent e){
        // A link needs a start port and a different end port. Releasing on the start port or on
        // empty space only repaints, which clears the rubber-band line.
        try{
            //在另一节点的端口上松开，则连接两节点
            if (e != null && port != null && firstPort != null && firstPort != port){
                connect((DefaultPort)firstPort.getCell(), (DefaultPort)port.getCell());
                e.consume();
            }else{
                graph.repaint();
            }
        }catch(Exception ee){}
        // The drag state is cleared whatever happened, so the next press starts from nothing.
        firstPort = port = null;
        start = current = null;
        super.mouseReleased(e);
    }

	/* (非 Javadoc)
	 * @see org.jgraph.graph.BasicMarqueeHandler#mouseMoved(java.awt.event.MouseEvent)
	 */
    public void mouseMoved(MouseEvent e){
        // The hand cursor shows only when ports are visible and the pointer is exactly over one.
        if (e != null && graph.isPortsVisible() && getSourcePortAt(e.getPoint()) != null){
            graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
            e.consume();
        }else{
            super.mouseMoved(e);
        }
    }

	/**
	 * 节点规则绑定编辑器（双击）
	 * @param pt  位置信息
	 * @param Cell  所选单元
	 * @return  JDialog 对象
	 */
    public JDialog createNodeJDialog(final Point pt,final Object Cell){
        // The dialog has no owner frame, and the cell is cast, so only a DefaultGraphCell may be
        // passed.
        JDialog dialog = new RuleSelectedDialog(null, "节点规则绑定",(DefaultGraphCell)Cell,editable);
        return dialog;
    }

	/**
	 * 连接线条件编辑器（双击）
	 * @param pt  位置信息
	 * @param Cell  所选单元
	 * @return  JDialog 对象
	 */
    public JDialog createLinkJDialog(final Point pt,final Object Cell){
        JDialog dialog = new RulesFlowConditionDialog(null, "连接线条件编辑",(DefaultGraphCell)Cell,graph,editable);
        return dialog;
    }

	/**
	 * 在两节点间增加连接线，条件初始为1=1(同RulesFlowWrapper.createRuleFlowWrapper)
	 * @param source  起始端口
	 * @param target  结束端口
	 */
    public void connect(DefaultPort source, DefaultPort target){
        FlowNode sNode = (FlowNode)((DefaultGraphCell)source.getParent()).getUserObject();
        FlowNode tNode = (FlowNode)((DefaultGraphCell)target.getParent()).getUserObject();
        // Picks the lowest free id. With link0 and link1 in the edge map, the new link is link2;
        // if link1 is missing, it is reused first.
        int linkIdNum = 0;
        while (graph.getEdgeMap().containsKey("link" + linkIdNum)){
            linkIdNum++;
        }
        Link link = new Link("link" + linkIdNum, tNode.getId(), "条件");
        // The link points at the target node's id and is stored on the source node, so its
        // direction follows the drag from firstPort to port.
        link.setCondition("(1=1)");
        sNode.addLink(link);

        // Every cell is removed from the layout cache so creatGraph rebuilds the whole graph,
        // including the new link.
        graph.getGraphLayoutCache().remove(graph.getGraphLayoutCache().getCells(true,true,true,true));
        graph.creatGraph();
    }

    //取鼠标正下方的端口(不跳到默认端口)
    public PortView getSourcePortAt(Point2D point){
        // Jumping to a default port is switched off only for this lookup and is restored in
        // finally. The result is the port under the point, or null.
        graph.setJumpToDefaultPort(false);
        PortView result;
        try{
            result = graph.getPortViewAt(point.getX(), point.getY());
        }finally{
            graph.setJumpToDefaultPort(true);
        }
        return result;
    }

    //取鼠标所在节点的端口
    protected PortView getTargetPortAt(Point2D point){
        // Any port of the node under the mouse other than the start port is returned, so dropping
        // anywhere on a node connects to it. If no such port is found, the exact-point lookup is
        // used instead.
        Object cell = graph.getFirstCellForLocation(point.getX(), point.getY());
        for (int i = 0; i < graph.getModel().getChildCount(cell); i++){
            Object tmp = graph.getModel().getChild(cell, i);
            tmp = graph.getGraphLayoutCache().getMapping(tmp, false);
            if (tmp instanceof PortView && tmp != firstPort){
                return (PortView)tmp;
            }
        }
        return getSourcePortAt(point);
    }

    //以异或方式画出(或擦去)连线
    protected void paintConnector(Color fg, Color bg, Graphics g){
        // Drawing in XOR mode against bg means that drawing the same line twice restores what was
        // there.
        g.setColor(fg);
        g.setXORMode(bg);
        paintPort(graph.getGraphics());
        if (firstPort != null && start != null && current != null){
            // The line is drawn only when the start port, start point and current point are all
            // set.
            g.drawLine((int)start.getX(), (int)start.getY(), (int)current.getX(), (int)current.getY());
        }
    }

    //突出显示当前端口
    protected void paintPort(Graphics g){
        if (port != null){
            // A port that has an offset is highlighted by its own bounds; otherwise the whole
            // parent node's bounds are used.
            boolean o = (GraphConstants.getOffset(port.getAllAttributes()) != null);
            Rectangle2D r = (o) ? port.getBounds() : port.getParentView().getBounds();
            r = graph.toScreen((Rectangle2D)r.clone());
            // The highlight grows by 3 pixels on each side, so a 20x10 rectangle at (5,5) becomes
            // 26x16 at (2,2).
            r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);
            graph.getUI().paintCell(g, port, r, true);
        }
    }
}
