/*
 * Builds a Swing panel that shows a RulesFlowGraph in a scroll pane, with a vertical toolbar on
 * its left for adding, deleting and connecting flow nodes and for zooming. The constructor stores
 * the edit flag and creates the graph before initialize() lays out the panel, because the toolbar
 * actions and the scroll pane both read those fields. The flag enables or disables only the add,
 * delete and connect buttons; the three zoom buttons work either way. Deleting edits the
 * RulesFlowWrapper model first and then rebuilds every graph cell from it.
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
import javax.swing.Action;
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
	private boolean  editable=false;
	
	public RulesFlowGraph getFlowGraph(){
		return graph;
	}

	public RulesFlowEditorPanel(RulesFlowWrapper ruleflow,boolean canExecute) {
		super();
		// Both fields must be set before initialize(), since getJJToolBarBar reads editable when
		// it enables buttons and every action calls into graph.
		this.editable=canExecute;
		graph=new RulesFlowGraph(ruleflow,canExecute);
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
			                           
			JButton addbutton=jJToolBarBar.add( new AbstractAction("",ResourceManager.getImage("addNode.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Every click passes the same fixed point (10,10), whatever is already drawn
					// there.
					graph.insert(new Point(10,10));

				}});
			addbutton.setToolTipText("添加节点");
			addbutton.setEnabled(editable);	
			
			JButton delbutton=jJToolBarBar.add(new AbstractAction("",ResourceManager.getImage("deleteNode.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						RulesFlowWrapper ruleFlow = graph.getRuleFlow();
						DefaultGraphCell cell = (DefaultGraphCell)graph.getSelectionCell();
						if(cell==null)
							JOptionPane.showMessageDialog(graph,"请选中需要删除的节点");
						else{
							// The start cell cannot be deleted; the click returns with no change
							// and no message.
							if(cell instanceof StartCell)
								return;
							// An edge carries a Link as its user object, so the link is dropped
							// from its source node's list and from the graph's edge map under its
							// id.
							if(cell instanceof DefaultEdge){
								Link link = (Link) cell.getUserObject();
								FlowNode node = link.getSrcNode();
								node.removeLink(link);
								graph.getEdgeMap().remove(link.getId());
							}else{
								FlowNode node = (FlowNode) cell.getUserObject();
								ruleFlow.removeFlowNode(node);
								// Removing a node also removes, from every remaining node, each
								// link whose target is the removed node's id, so no link is left
								// pointing at it.
								Iterator it = ruleFlow.getMapValueIterator();
								while(it.hasNext()){
									FlowNode mightRemoveNode = (FlowNode) it.next();
									int linkLen = mightRemoveNode.sizeLinkList();
									// Walks the list from the end so that removing entry i does
									// not shift the entries still to be visited.
									for(int i=linkLen-1; i>=0; i--){
										Link link = mightRemoveNode.getLinkListValue(i);
										if(link.getTarget().equals(node.getId()))
											mightRemoveNode.removeLink(link);
									}
								}
								
							}
							// Clears all cells from the layout cache and redraws from the edited
							// model, so the view matches the changes made above.
							graph.getGraphLayoutCache().remove(graph.getGraphLayoutCache().getCells(true, true, true, true));
							graph.creatGraph();
						}
							
					} catch (Exception e1) {
					}
					
				}});
			delbutton.setEnabled(editable);	
			delbutton.setToolTipText("删除节点");
			 jJToolBarBar.addSeparator(new Dimension(-1, 20));
			JButton connbutton=jJToolBarBar.add(new AbstractAction("",ResourceManager.getImage("connection.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Toggles port visibility, then shows connection.png while ports are visible
					// and connectoff.png while they are hidden.
					graph.setPortsVisible(!graph.isPortsVisible());
					String connectUrl="";
					if(graph.isPortsVisible())
							connectUrl="connection.png";
					else
						connectUrl="connectoff.png";
					ImageIcon connectIcon=ResourceManager.getImage(connectUrl);
					
					// Here this is the action itself, so setting SMALL_ICON changes the icon on
					// the button bound to it.
					this.putValue(Action.SMALL_ICON,connectIcon );					
				}});
			connbutton.setEnabled(editable);	
			connbutton.setToolTipText("连接控制");
			jJToolBarBar.addSeparator(new Dimension(-1, 20));
			JButton samplebutton=jJToolBarBar.add(new AbstractAction("",ResourceManager.getImage("zoom.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Scale 1 returns the view to normal size whatever zoom was applied.
					graph.setScale(1);
				}});
			samplebutton.setToolTipText("恢复到正常大小");
			
			JButton maxbutton=jJToolBarBar.add(new AbstractAction("",ResourceManager.getImage("zoom_in.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Zoom in multiplies by 1.2 and zoom out divides by it: 1.0 becomes 1.2, then
					// 1.44, and one step out from 1.44 gives 1.2 again, up to floating-point
					// rounding.
					graph.setScale(1.2*graph.getScale());
				}});
			
			maxbutton.setToolTipText("放大节点");
			
			JButton minbutton=jJToolBarBar.add(new AbstractAction("",ResourceManager.getImage("zoom_out.png")) {

				@Override
				public void actionPerformed(ActionEvent e) {
					graph.setScale(graph.getScale()/1.2);
				}});
			minbutton.setToolTipText("缩小节点");
		}
		return jJToolBarBar;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			// Created once and wraps the graph built in the constructor.
			jScrollPane = new JScrollPane(graph);
		}
		return jScrollPane;
	}

}
