/*
 * Puts a RulesFlowGraph in a scroll pane, with a vertical toolbar on its left. The toolbar adds a
 * node, deletes the selected node or edge, toggles port display and sets the zoom. The first three
 * buttons work only when the panel is editable. Delete changes the wrapper model first, then
 * removes every cell and rebuilds the whole graph from the wrapper.
 */
package com.obmerex.shufflestudio.editor.rulesflow;

import com.obmerex.shufflestudio.editor.rulesflow.cell.StartCell;
import com.obmerex.shufflestudio.editor.rulesflow.model.FlowNode;
import com.obmerex.shufflestudio.editor.rulesflow.model.Link;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.ui.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

public class RulesFlowEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JToolBar jJToolBarBar = null;
	private JScrollPane jScrollPane = null;
	private RulesFlowGraph graph = null;
	private boolean editable = false;

	public RulesFlowGraph getFlowGraph() {

		return graph;
	}

	public RulesFlowEditorPanel(RulesFlowWrapper ruleFlow, boolean editable) {
		this.editable = editable;
		// The graph is built before initialize, because the toolbar actions and the scroll pane
		// both use it.
		graph = new RulesFlowGraph(ruleFlow, editable);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());
		this.add(getJJToolBarBar(), BorderLayout.WEST);
		this.add(getJScrollPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jJToolBarBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJJToolBarBar() {
		if (jJToolBarBar == null) {
			jJToolBarBar = new JToolBar();
			jJToolBarBar.setOrientation(JToolBar.VERTICAL);
			jJToolBarBar.setFloatable(false);
			JButton addNode = jJToolBarBar.add(new AbstractAction("", ResourceManager.getImage("addNode.png")) {
				public void actionPerformed(ActionEvent e) {
					// Each new node is always placed at (10, 10), so nodes added in a row sit on
					// top of each other until moved.
					graph.insert(new Point(10, 10));
				}
			});
			addNode.setEnabled(editable);

			JButton del = jJToolBarBar.add(new AbstractAction("", ResourceManager.getImage("deleteNode.png")) {
				public void actionPerformed(ActionEvent e) {
					try {
						RulesFlowWrapper ruleFlow = graph.getRuleFlow();
						// Only the one cell returned by getSelectionCell is deleted.
						DefaultGraphCell cell = (DefaultGraphCell) graph.getSelectionCell();
						if (cell == null) {
							JOptionPane.showMessageDialog(graph, "请选中需要删除的节点");
						// 不可以删除开始节点
						} else if (!(cell instanceof StartCell)) {
							// Deleting an edge removes its Link from the source node's link list
							// and from the graph's edge map.
							if (cell instanceof DefaultEdge) {
								Link link = (Link) cell.getUserObject();

								FlowNode node = link.getSrcNode();
								node.removeLink(link);
								graph.getEdgeMap().remove(link.getId());
							} else {
								FlowNode node = (FlowNode) cell.getUserObject();
								// Deleting a node also drops every link on any remaining node that
								// targets it, so the rebuild makes no dangling edges.
								ruleFlow.removeFlowNode(node);

								Iterator iterator = ruleFlow.getMapValueIterator();
								while (iterator.hasNext()) {
									FlowNode n = (FlowNode) iterator.next();
									int size = n.sizeLinkList();
									// 倒序遍历，删除连线后下标仍然有效
									for (int i = size - 1; i >= 0; i--) {
										Link link = (Link) n.getLinkListValue(i);
										if (link.getTarget().equals(node.getId())) {
											n.removeLink(link);
										}
									}
								}
							}

							// Clears all cells, then redraws from the updated wrapper, because the
							// removals above change only the model.
							graph.getGraphLayoutCache().remove(graph.getGraphLayoutCache().getCells(true, true, true, true));
							graph.creatGraph();
						}
					} catch (Exception ex) {
					}
				}
			});
			del.setEnabled(editable);

			jJToolBarBar.addSeparator(new Dimension(-1, 20));

			JButton con = jJToolBarBar.add(new AbstractAction("", ResourceManager.getImage("connection.png")) {
				public void actionPerformed(ActionEvent e) {
					graph.setPortsVisible(!graph.isPortsVisible());
					String urlofImg = null;
					// The icon shows the new state: connection.png while ports are visible,
					// connectoff.png while they are hidden.
					if (graph.isPortsVisible()) {
						urlofImg = "connection.png";
					} else {
						urlofImg = "connectoff.png";
					}
					ImageIcon icon = ResourceManager.getImage(urlofImg);
					// Changing the action's SMALL_ICON updates the button that the toolbar made
					// from this action.
					putValue(SMALL_ICON, icon);
				}
			});
			con.setEnabled(editable);

			jJToolBarBar.addSeparator(new Dimension(-1, 20));

			jJToolBarBar.add(new AbstractAction("", ResourceManager.getImage("zoom.png")) {
				public void actionPerformed(ActionEvent e) {
					// Resets the zoom to the default scale of 1.
					graph.setScale(1);
				}
			});

			jJToolBarBar.add(new AbstractAction("", ResourceManager.getImage("zoom_in.png")) {
				public void actionPerformed(ActionEvent e) {
					// Each step multiplies the scale by 1.2, so 1 becomes 1.2 and then 1.44. Zoom
					// out divides by the same factor, so one step in and one step out return to
					// the starting scale.
					graph.setScale(1.2 * graph.getScale());
				}
			});

			jJToolBarBar.add(new AbstractAction("", ResourceManager.getImage("zoom_out.png")) {
				public void actionPerformed(ActionEvent e) {
					graph.setScale(graph.getScale() / 1.2);
				}
			});
		}
		return jJToolBarBar;
	}

	/**
	 * This method initializes jJScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		// Created on first use, so the graph is wrapped only once.
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane(graph);
		}
		return jScrollPane;
	}
}
