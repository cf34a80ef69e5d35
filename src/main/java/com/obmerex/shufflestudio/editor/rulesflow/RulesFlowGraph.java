/*
 * Shows a RulesFlowWrapper as a JGraph and keeps the graph in step with that model. creatGraph
 * walks the wrapper's flow nodes in two passes. The first pass makes one cell with one port per
 * node and collects each node's links. The second pass joins each link from its source's port to
 * the port of the node whose id matches the link's target. The constructor sets the view factory
 * and ruleFlow before calling creatGraph, which needs both. insert adds a new node to the wrapper
 * and to the graph at the same time.
 */
package com.obmerex.shufflestudio.editor.rulesflow;

import com.obmerex.shufflestudio.editor.rulesflow.cell.StartCell;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ToolTipManager;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

public class RulesFlowGraph extends JGraph {

	private static final long serialVersionUID = 1L;
	private RulesFlowWrapper ruleFlow = null;
	/**
	 * Maps link id to Link. creatGraph only adds entries, so a rebuild overwrites entries with the
	 * same ids, and other entries stay until a caller removes them.
	 */
	Map edgeMap = new HashMap();

	public Map getEdgeMap() {
		return edgeMap;
	}

	public void setEdgeMap(Map edgeMap) {
		this.edgeMap = edgeMap;
	}

	public RulesFlowWrapper getRuleFlow() {
		return ruleFlow;
	}

	public RulesFlowGraph(RulesFlowWrapper ruleFlow, boolean editable) {
		super(new DefaultGraphModel());
		//  设置允许显示端口
		setPortsVisible(true);
		//  设置允许显示网格
		setGridEnabled(true);
		setGridSize(6);
		setTolerance(2);
		setInvokesStopCellEditing(true);
		//  是否允许复制
		setCloneable(true);
		//  连线时是否跳到默认端口
		setJumpToDefaultPort(true);
		//  是否允许移动线
		setDisconnectable(false);
		// Overrides the earlier setPortsVisible(true), so ports show only when the graph is
		// editable.
		setPortsVisible(editable);

		setMoveable(editable);
		// Must be in place before creatGraph inserts cells, or the start cell would not get its
		// ellipse view.
		getGraphLayoutCache().setFactory(new RulesFlowCellViewFactory());

		setMarqueeHandler(new RulesFlowMarqueeHandler(this, editable));
		this.ruleFlow = ruleFlow;

		creatGraph();
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Does not clear the graph first; the caller must remove the old cells before a rebuild, or
	 * every cell is inserted twice.
	 */
	public void creatGraph() {
		List pars = new ArrayList();
		List totalEdges = new ArrayList();
		List list = new ArrayList();
		// An exception ends the node loop, and whatever cells and edges were collected up to then
		// are still inserted below.
		try {
			Iterator iterator = ruleFlow.getMapValueIterator();
			while(iterator.hasNext()){
				FlowNode vo = (FlowNode) iterator.next();
				int size = vo.sizeLinkList();
				boolean isStart = vo.isStart();
				if (isStart) {
					StartCell para = new StartCell();
					para.setUserObject(vo);
					//增加端口
					para.addPort();
					// A start node always gets a fixed 40 x 40 red cell, whatever its description.
					Map attribute = createCellAttributes(Color.red, vo.getX(), vo.getY(), 40, 40);
					para.getAttributes().applyMap(attribute);
					list.add(para);
					for (int m = 0; m < size; m++) {
						Link link = (Link) vo.getLinkListValue(m);
						edgeMap.put(link.getId(), link);
						// This edge only carries the Link and its source cell; the second pass
						// replaces it with a port-to-port edge.
						DefaultEdge edge = new DefaultEdge(link);
						Map edgeAttribute = createEdgeAttribute();
						edge.getAttributes().applyMap(edgeAttribute);
						edge.setSource(para);
						pars.add(edge);
					}
				} else {
					DefaultGraphCell cell = new DefaultGraphCell(vo);
					// The width grows with the description: a 5-character description gives 5 * 12
					// + 30 = 90, and an empty one gives 30.
					Map attribute = createCellAttributes(Color.orange, vo.getX(), vo.getY(), vo.getDesc().length() * 12 + 30, 30);
					cell.getAttributes().applyMap(attribute);
					//增加端口
					cell.addPort();
					list.add(cell);
					for (int m = 0; m < size; m++) {
						Link link = (Link) vo.getLinkListValue(m);
						edgeMap.put(link.getId(), link);
						DefaultEdge edge = new DefaultEdge(link);
						edge.setSource(cell);

						pars.add(edge);
					}
				}
			}
		} catch (Exception ex) {

		}
		for (int i = 0; i < pars.size(); i++) {
			DefaultEdge par = (DefaultEdge) pars.get(i);
			Link link = (Link) par.getUserObject();
			DefaultGraphCell parentCell = (DefaultGraphCell) par.getSource();
			// The node's port is child 0 because addPort gave each cell exactly one port.
			DefaultPort defaultPort = (DefaultPort) parentCell.getChildAt(0);
			defaultPort.removeEdge(par);
			DefaultEdge edge = new DefaultEdge(link);
			Map edgeAttribute = createEdgeAttribute();
			edge.getAttributes().applyMap(edgeAttribute);
			edge.setSource(parentCell.getChildAt(0));
			if (link != null) {
				String next = link.getTarget();

				for (int j = 0; j < list.size(); j++) {
					DefaultGraphCell cell = (DefaultGraphCell) list.get(j);
					FlowNode n = (FlowNode) cell.getUserObject();
					// A link whose target id matches no node gets no edge. If two nodes share that
					// id, the same edge is added once for each match.
					if (n.getId().equals(next)) {
						edge.setTarget(cell.getChildAt(0));
						totalEdges.add(edge);
					}
				}
			}
		}

		// Vertices go in before edges, so each edge's ports are already in the cache.
		for (int i = 0; i < list.size(); i++) {
			getGraphLayoutCache().insert(list.get(i));
		}
		for (int i = 0; i < totalEdges.size(); i++) {
			getGraphLayoutCache().insert(totalEdges.get(i));
		}
	}

	/**
	 * Gives edges a filled classic arrow at the target end and a plain 12-point Dialog font.
	 */
	public Map createEdgeAttribute() {
		Map map = new HashMap();
		int arrow = GraphConstants.ARROW_CLASSIC;
		GraphConstants.setLineEnd(map, arrow);
		GraphConstants.setEndFill(map, true);
		GraphConstants.setFont(map, new Font("Dialog", Font.PLAIN, 12));
		return map;
	}

	/**
	 * Places the cell at x, y with size w by h. The given color sets the gradient, over a white,
	 * opaque background with a black border.
	 */
	public Map createCellAttributes(Color color, double x, double y, double w, double h) {
		Map map = new Hashtable();
		GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, w, h));

		GraphConstants.setGradientColor(map, color);

		GraphConstants.setBorderColor(map, Color.black);
		GraphConstants.setBackground(map, Color.white);
		GraphConstants.setOpaque(map, true);

		GraphConstants.setFont(map, new Font("Dialog", Font.PLAIN, 12));

		return map;
	}

	/**
	 * Picks a free id. An empty flow gets "node0". Otherwise the smallest "nodeN" with N >= 1 that
	 * is not yet in use is chosen: with node1 and node2 taken, the loop ends at node3.
	 */
	public void insert(Point2D p) {
		String nodeId = null;
		int nodeIdNum = 0;
		if (ruleFlow.sizeFlowNode() != 0) {
			String flowID = "node" + String.valueOf(nodeIdNum + 1);
			while (ruleFlow.ifContain(flowID)) {
				nodeIdNum++;
				flowID = "node" + String.valueOf(nodeIdNum + 1);
			}
			nodeId = flowID;
		} else {
			nodeId = "node0";
		}
		// Id and description both start as the id, and the point's coordinates are stored as text.
		FlowNode vo = new FlowNode(nodeId, nodeId, String.valueOf(p.getX()), String.valueOf(p.getY()));		
		// The node goes into the wrapper before the cell is shown, so a later rebuild from the
		// wrapper keeps it.
		ruleFlow.addFlowNode(vo);

		DefaultGraphCell cell = new DefaultGraphCell(vo);
		//添加一个端口
		cell.addPort();
		Map attribute = createCellAttributes(Color.orange, p.getX(), p.getY(), 60, 30);

		cell.getAttributes().applyMap(attribute);

		getGraphLayoutCache().insert(cell);
	}
}
