/*
 * Draws the rules tree held by a wrapper as a JGraph diagram and lets the user edit that tree
 * through the diagram. createGraph walks the tree depth-first. For each parent–child pair it
 * builds a draw2d node and edge, used only to compute positions, and JGraph cells kept in maps
 * keyed by tree node. After DirectedGraphLayout assigns coordinates, it sizes and colours the
 * cells and inserts every edge with its two end cells into the layout cache. Each edit method
 * changes the tree model under the clicked cell, clears the whole cache and calls createGraph, so
 * the view is rebuilt from the tree rather than patched.
 */
package com.obmerex.shufflestudio.editor.rulestree;

import com.obmerex.shufflestudio.editor.rulestree.cell.IfGraphCell;
import com.obmerex.shufflestudio.editor.rulestree.cell.RootCell;
import com.obmerex.shufflestudio.editor.rulestree.cell.UnionEdge;
import com.obmerex.shufflestudio.editor.rulestree.model.IfTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeNode;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.ThenTreeNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.ToolTipManager;

import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.jgraph.JGraph;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;

public class RulesTreeGraph extends JGraph {

	private static final long serialVersionUID = 1L;

	/*
	 * 存放图节点(GEF)的集合
	 */
	public Map gefNodeMap = null;

	/*
	 * 存放图节点(JGRaph)的集合
	 */
	public Map graphNodeMap = null;

	/*
	 * 存放图边的集合
	 */
	public List edgeList = null;

	/**
	 * Layout-only graph whose nodes are matched back to tree nodes through gefNodeMap; it is
	 * recreated on every createGraph call.
	 */
	private DirectedGraph directedGraph = null;

	/**
	 * Source of the tree; while it or its root is null, createGraph returns at once and the node
	 * maps and edge list stay null.
	 */
	private RulesTreeWrapper wrapper = null;

	public RulesTreeWrapper getRSTreeWrapper() {
		return wrapper;
	}

	/**
	 * The editable flag only controls whether cells can be moved and how the marquee handler
	 * behaves; the edit methods themselves do not check it.
	 */
	public RulesTreeGraph(RulesTreeWrapper wrapper, boolean editable) {
		// 初始化主类
		super(new DefaultGraphModel());

		// 为图形界面设定各项效果
		setPortsVisible(true);
		setGridEnabled(true); // 设定网格
		setGridSize(6);
		setTolerance(2);
		setInvokesStopCellEditing(true);
		setCloneable(true); // 设定能克隆
		setJumpToDefaultPort(true);

		setDisconnectable(false);
		setPortsVisible(false);
		setMoveable(editable); // 设定是否可移动
		// Set before createGraph inserts any cell, so every view in the graph comes from this
		// factory.
		getGraphLayoutCache().setFactory(new RulesTreeCellViewFactory());

		setMarqueeHandler(new RulesTreeMarqueeHandler(this, editable));
		// Must be assigned before createGraph runs, because createGraph reads it.
		this.wrapper = wrapper;

		createGraph();
		// Registering the component is what lets Swing show tooltips over the graph.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * 根据规则树重新生成图形
	 */
	public void createGraph() {
		if (wrapper == null || wrapper.getRootTreeNode() == null)
			return;

		RulesTreeNode rootNode = wrapper.getRootTreeNode();
		// Fresh maps on every build drop all cells from the previous build; callers remove those
		// cells from the cache before calling here.
		gefNodeMap = new HashMap();
		graphNodeMap = new HashMap();
		edgeList = new ArrayList();
		// 初始化GEF图
		directedGraph = new DirectedGraph();

		// attributes collects node bounds keyed by cell and is passed whole with each edge
		// insertion, while the single edgeAttrib map gives every edge a filled classic arrow.
		Map attributes = new Hashtable();
		Map edgeAttrib = new Hashtable();
		GraphConstants.setLineEnd(edgeAttrib, GraphConstants.ARROW_CLASSIC);
		GraphConstants.setEndFill(edgeAttrib, true);
		// A root without children makes no edges, so it goes to the else branch, which draws a
		// lone root cell.
		if (rootNode.getChildCount() != 0) { // 根节点有子节点
			// Every node except the root has a parent, so each one adds exactly one edge from its
			// parent, giving edges equal to nodes minus one.
			Enumeration enumer = rootNode.depthFirstEnumeration();
			// 构造有向图
			while (enumer.hasMoreElements()) {
				RulesTreeNode target = (RulesTreeNode) enumer.nextElement();
				RulesTreeNode source = (RulesTreeNode) target.getParent();
				if (source != null) {
					// Children of an if node are labelled by their flag: "是" (yes) for the then
					// branch and "否" (no) otherwise; children of other nodes get no label.
					if (source instanceof IfTreeNode) {
						if (target.isThenNode())
							addEdge(source, target, 10, "是");
						else
							addEdge(source, target, 10, "否");
					} else {
						addEdge(source, target, 10, "");
					}
				}
			}

			// 控制图形坐标
			DirectedGraphLayout lo = new DirectedGraphLayout();
			// visit sets x and y on every draw2d node, using the default 100×60 sizes and the
			// weight of 10 given to every edge.
			lo.visit(directedGraph);
			Collection nodeCollection = graphNodeMap.values();
			if (nodeCollection != null) {
				Iterator nodeIterator = nodeCollection.iterator();
				if (nodeIterator != null) {
					while (nodeIterator.hasNext()) {
						DefaultGraphCell gNode = (DefaultGraphCell) nodeIterator
								.next();
						RulesTreeNode userObject = (RulesTreeNode) gNode
								.getUserObject();
						if (userObject == null)
							continue;
						// 设置节点的坐标,大小,并更新列表等
						org.eclipse.draw2d.graph.Node gefNode = (org.eclipse.draw2d.graph.Node) gefNodeMap
								.get(userObject);
						Map attribMap = new Hashtable();

						// The root has no parent and is drawn red at a fixed 80×30. The +120/+30
						// offset moves every node away from the top-left corner.
						if (userObject.getParent() == null) {
							attribMap = makeNodeAttribute(Color.red,
									gefNode.x + 120, gefNode.y + 30, 80, 30);
						} else {
							// Any node with exactly two children is drawn yellow, whatever its
							// class. Width grows with the label, so "条件" gives 2*12+50 = 74, while
							// other nodes use 10 per character plus 40, so "操作" gives 60.
							if (userObject.getChildCount() == 2)
								attribMap = makeNodeAttribute(Color.yellow,
										gefNode.x + 120, gefNode.y + 30,
										(userObject.toString().length() * 12 + 50), 30);
							else
								attribMap = makeNodeAttribute(Color.lightGray,
										gefNode.x + 120, gefNode.y + 30,
										(userObject.toString().length() * 10 + 40), 30);
						}
						// These bounds are applied only when the edge loop below inserts the cell,
						// since cells reach the cache solely through edge insertions.
						attributes.put(gNode, attribMap);
					}
				}

			}
		}
		// 存在单个节点情况
		else {
			// A lone root is inserted directly at a grid-snapped position near (180, 50).
			RootCell rootCell = new RootCell(rootNode);
			rootCell.getAttributes().applyMap(
					createCellAttributes(new Point(180, 50), Color.red, 80, 30));

			GraphConstants.setGradientColor(rootCell.getAttributes(), Color.red);
			rootCell.addPort();

			getGraphLayoutCache().insert(rootCell);

		}
		// After the single-node branch the list is empty, so the loop below does nothing.
		if (edgeList == null)
			return;
		for (int i = 0; i < edgeList.size(); i++) {
			UnionEdge unionEdge = (UnionEdge) edgeList.get(i);
			if (unionEdge != null) {
				// Child 0 of each cell is the port made by addPort, so the edge connects port to
				// port.
				ConnectionSet cs = new ConnectionSet(unionEdge.getEdge(),
						unionEdge.getSourceNode().getChildAt(0), unionEdge
								.getTargetNode().getChildAt(0));
				Object[] cells = { unionEdge.getEdge(),
						unionEdge.getSourceNode(), unionEdge.getTargetNode() };
				attributes.put(unionEdge.getEdge(), edgeAttrib);
				// A node shared by several edges is named in several inserts; the attributes map
				// carries the bounds for all of them each time.
				getGraphLayoutCache().insert(cells, attributes, cs, null, null);
			}
		}
		this.repaint();
	}

	/**
	 * Unlike createCellAttributes, this does not snap to the grid and also sets a 12-point Dialog
	 * font.
	 */
	public Map makeNodeAttribute(Color color, double x, double y, double w,
			double h) {
		Map map = new Hashtable();
		GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, w, h));
		GraphConstants.setGradientColor(map, color);
		GraphConstants.setBorderColor(map, Color.black);
		GraphConstants.setBackground(map, Color.white);
		GraphConstants.setOpaque(map, true);
		GraphConstants.setFont(map, new java.awt.Font("Dialog", Font.PLAIN, 12));
		return map;
	}

	/**
	 * addEdge
	 * 
	 * @param source
	 *            Object
	 * @param target
	 *            Object
	 * @param weight
	 *            int
	 * @param edgeString
	 *            String
	 */
	private void addEdge(Object source, Object target, int weight,
			String edgeString) {
		if (source == null || target == null)
			return;

		// 初始化节点集,边集
		if (gefNodeMap == null)
			gefNodeMap = new HashMap();
		// Lazy setup lets addEdge work even if it is called outside createGraph.
		if (graphNodeMap == null)
			graphNodeMap = new HashMap();
		if (edgeList == null)
			edgeList = new ArrayList();
		if (directedGraph == null)
			directedGraph = new DirectedGraph();

		// 将节点和边,加入到映射中
		addEdgeGef(source, target, weight, edgeString);

		DefaultGraphCell sourceNode = null;
		DefaultGraphCell targetNode = null;

		// 加入图形界面
		DefaultEdge edge = new DefaultEdge(edgeString);

		// Bundles the JGraph edge with its source and target cells for the insertion loop in
		// createGraph.
		UnionEdge unionEdge = new UnionEdge();
		unionEdge.setEdge(edge);
		// root
		if ((((RulesTreeNode) source).getUserObject().equals("开始"))) {
			// The root is recognised by its user object equalling "开始", not by having no parent. A
			// cell already in graphNodeMap is reused, so a parent with several children gets only
			// one cell.
			RootCell root = (RootCell) graphNodeMap.get(source);
			if (root == null) {
				root = new RootCell(source);
				root.addPort();
				graphNodeMap.put(source, root);
			}
			unionEdge.setSourceNode(root);

		}
		// if
		else if (source instanceof IfTreeNode) {
			// If nodes get an IfGraphCell, and any other source gets a plain DefaultGraphCell.
			IfGraphCell IfCell = (IfGraphCell) graphNodeMap.get(source);
			if (IfCell == null) {
				IfCell = new IfGraphCell(source);
				IfCell.addPort();
				graphNodeMap.put(source, IfCell);
			}
			unionEdge.setSourceNode(IfCell);

		} else {
			sourceNode = (DefaultGraphCell) graphNodeMap.get(source);
			if (sourceNode == null) {
				sourceNode = new DefaultGraphCell(source);
				sourceNode.addPort();
				graphNodeMap.put(source, sourceNode);
			}
			unionEdge.setSourceNode(sourceNode);
		}
		// target
		if (target instanceof IfTreeNode) {
			// The target check has no root case, since the root has no parent and is never a
			// target.
			IfGraphCell IfCell = (IfGraphCell) graphNodeMap.get(target);
			if (IfCell == null) {
				IfCell = new IfGraphCell(target);
				IfCell.addPort();
				graphNodeMap.put(target, IfCell);
			}
			unionEdge.setTargetNode(IfCell);

		} else {
			targetNode = (DefaultGraphCell) graphNodeMap.get(target);
			if (targetNode == null) {
				targetNode = new DefaultGraphCell(target);
				targetNode.addPort();
				graphNodeMap.put(target, targetNode);
			}
			unionEdge.setTargetNode(targetNode);
		}
		// The list keeps depth-first order, which is the order in which edges are inserted.
		edgeList.add(unionEdge);

	}

	/**
	 * addEdgeGef
	 * 
	 * @param source
	 *            Object
	 * @param target
	 *            Object
	 * @param weight
	 *            int
	 * @param edgeString
	 *            String
	 */
	private void addEdgeGef(Object source, Object target, int weight,
			String edgeString) {
		// A self-pair is left out of the layout graph only; addEdge still records the JGraph edge.
		if (source.equals(target)) {
			// 判断目标节点与源节点是否重复
			return;
		}
		org.eclipse.draw2d.graph.Node gefSourceNode = null;
		org.eclipse.draw2d.graph.Node gefTargetNode = null;

		// 加入gef意义上的图
		gefSourceNode = (org.eclipse.draw2d.graph.Node) gefNodeMap.get(source);
		if (gefSourceNode == null) {
			gefSourceNode = new org.eclipse.draw2d.graph.Node();

			// These sizes serve the layout alone; the drawn size is worked out later from the
			// label length.
			gefSourceNode.width = 100; // 缺省
			gefSourceNode.height = 60;
			directedGraph.nodes.add(gefSourceNode);

			gefNodeMap.put(source, gefSourceNode);
		}
		gefTargetNode = (org.eclipse.draw2d.graph.Node) gefNodeMap.get(target);
		if (gefTargetNode == null) {
			gefTargetNode = new org.eclipse.draw2d.graph.Node();

			gefTargetNode.width = 100; // 缺省
			gefTargetNode.height = 60;
			directedGraph.nodes.add(gefTargetNode);

			gefNodeMap.put(target, gefTargetNode);
		}

		org.eclipse.draw2d.graph.Edge gefEdge1 = null;
		// If the edge cannot be built, the stack trace is printed and the layout goes on without
		// that edge.
		try {
			gefEdge1 = new org.eclipse.draw2d.graph.Edge(gefSourceNode,
					gefTargetNode);
			gefEdge1.weight = weight;
			directedGraph.edges.add(gefEdge1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public Map createCellAttributes(java.awt.geom.Point2D p, Color color,
			double w, double h) {

		Map map = new Hashtable();
		// Snap the Point to the Grid
		p = snap((Point2D) p.clone());
		GraphConstants.setBounds(map, new Rectangle2D.Double(p.getX(), p.getY(),
				w, h));
		GraphConstants.setGradientColor(map, color);
		GraphConstants.setBorderColor(map, Color.black);
		GraphConstants.setBackground(map, Color.white);
		GraphConstants.setOpaque(map, true);
		return map;
	}

	/**
	 * insert if node and then node
	 */
	public void insertIfAfter(Point pt) {
		try {
			// If the point hits no cell, or hits an edge whose user object is a label string, the
			// exception is swallowed and the tree and view stay unchanged.
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			RulesTreeNode parentNode = (RulesTreeNode) cell.getUserObject();

			// The new if node gets two then children flagged true and false, so one branch is
			// labelled yes and the other no.
			IfTreeNode node = new IfTreeNode("条件");
			parentNode.add(node);
			ThenTreeNode node1 = new ThenTreeNode("操作");
			node1.setFlag(true);
			ThenTreeNode node2 = new ThenTreeNode("操作");
			node2.setFlag(false);
			node.add(node1);
			node.add(node2);

			// Every cell, with its ports, is removed first; otherwise the cells from the old build
			// would remain beside the rebuilt ones.
			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {
		}
	}

	public void insertThenAfter(Point pt) {
		try {
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			RulesTreeNode parentNode = (RulesTreeNode) cell.getUserObject();

			// The new then node is added as the last child of the clicked node, with its flag left
			// at the default.
			ThenTreeNode cNode = new ThenTreeNode("操作");
			parentNode.add(cNode);

			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {

		}
	}

	/**
	 * Wraps the clicked node in a new if node that takes over its branch flag. For example, if the
	 * old node was the yes branch, the if node becomes yes, the old node stays flagged yes under
	 * it, and the new then node is flagged no. Because of remove followed by add, the new node
	 * ends up last among its siblings.
	 */
	public void insertIfBefore(Point pt) {
		try {
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			RulesTreeNode old_node = (RulesTreeNode) cell.getUserObject();
			// delete old node
			RulesTreeNode parent_node = (RulesTreeNode) old_node.getParent();
			parent_node.remove(old_node);
			// insert new node
			IfTreeNode node_if = new IfTreeNode("条件");
			node_if.setFlag(old_node.isThenNode());
			parent_node.add(node_if);
			node_if.add(old_node);
			// create new then node for the other branch
			ThenTreeNode newVertexNode = new ThenTreeNode("操作");
			// not old_node flag
			newVertexNode.setFlag(!old_node.isThenNode());
			// insert created node
			node_if.add(newVertexNode);

			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {
		}
	}

	/**
	 * Puts a new then node between the clicked node and its parent. The new node takes over the
	 * old node's flag and ends up last among its siblings.
	 */
	public void insertThenBefore(Point pt) {
		try {
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			RulesTreeNode old_node = (RulesTreeNode) cell.getUserObject();
			RulesTreeNode parent_node = (RulesTreeNode) old_node.getParent();
			parent_node.remove(old_node);

			ThenTreeNode node_then = new ThenTreeNode("操作");
			node_then.setFlag(old_node.isThenNode());
			parent_node.add(node_then);
			node_then.add(old_node);

			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {
		}
	}

	/**
	 * Removes the clicked node together with all its siblings and their subtrees. On the root,
	 * getParent is null, the exception is swallowed, and nothing changes.
	 */
	public void deleteAll(Point pt) {
		try {
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			RulesTreeNode node = (RulesTreeNode) cell.getUserObject();
			((RulesTreeNode) node.getParent()).removeAllChildren();

			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces the node with its first child, which inherits the node's branch flag; any other
	 * children are dropped with it. On a leaf, getChildAt throws before anything is removed.
	 */
	public void deleteNodeSelf(Point pt) {
		try {
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			RulesTreeNode node = (RulesTreeNode) cell.getUserObject();
			RulesTreeNode parentNode = (RulesTreeNode) node.getParent();
			RulesTreeNode childNode = (RulesTreeNode) node.getChildAt(0);
			parentNode.remove(node);
			childNode.setFlag(node.isThenNode());
			parentNode.add(childNode);

			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces the first child flagged as the then branch with a new "操作" node flagged true. With
	 * fewer than two children, getChildAt(1) throws before any change.
	 */
	public void deleteYes(Point pt) {
		try {
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			IfTreeNode node = (IfTreeNode) cell.getUserObject();
			RulesTreeNode node1 = (RulesTreeNode) node.getChildAt(0);
			RulesTreeNode node2 = (RulesTreeNode) node.getChildAt(1);

			if (node1.isThenNode())
				node.remove(node1);
			else if (node2.isThenNode())
				node.remove(node2);
			ThenTreeNode cNodeTrue = new ThenTreeNode("操作");
			// mark as the "yes" branch
			cNodeTrue.setFlag(true);
			// insert new node
			node.add(cNodeTrue);

			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {
		}
	}

	/**
	 * Mirror of deleteYes for the no branch: it removes the first child not flagged as then and
	 * adds a new node flagged false.
	 */
	public void deleteNo(Point pt) {
		try {
			DefaultGraphCell cell = (DefaultGraphCell) getFirstCellForLocation(
					pt.getX(), pt.getY());
			IfTreeNode node = (IfTreeNode) cell.getUserObject();
			RulesTreeNode node1 = (RulesTreeNode) node.getChildAt(0);
			RulesTreeNode node2 = (RulesTreeNode) node.getChildAt(1);
			if (!node1.isThenNode())
				node.remove(node1);
			else if (!node2.isThenNode())
				node.remove(node2);
			ThenTreeNode cNodeFalse = new ThenTreeNode("操作");
			// mark as the "no" branch
			cNodeFalse.setFlag(false);
			// insert new node
			node.add(cNodeFalse);
			getGraphLayoutCache().remove(
					getGraphLayoutCache()
							.getCells(true, true, true, true));
			createGraph();
		} catch (Exception ex) {
		}
	}

	/**
	 * With a null wrapper, createGraph returns at once, so this opens an empty editable graph.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("GraphEd");
		// Add a Graph Component
		frame.getContentPane().add(new RulesTreeGraph(null, true));
		frame.setSize(520, 390);

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
