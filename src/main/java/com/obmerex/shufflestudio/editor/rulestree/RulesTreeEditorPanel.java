/*
 * Hosts a rules tree graph in a scroll pane, with a vertical zoom toolbar on its left. The
 * constructor builds the graph from the wrapper first and then lays out the toolbar and scroll
 * pane around it. The toolbar actions only change the graph's scale.
 */
package com.obmerex.shufflestudio.editor.rulestree;

import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.ui.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * this panel is a form contain a tool bar and a graph panel which is a
 * wrapper JGraph
 * 
 */
public class RulesTreeEditorPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private JToolBar jJToolBarBar = null;

    private JScrollPane jScrollPane = null;

    private RulesTreeGraph graph = null;

    /**
     * Returns the graph built in the constructor; no other code replaces it.
     */
    public RulesTreeGraph getRSTreeGraph() {
        return graph;
    }

    public RulesTreeEditorPanel(RulesTreeWrapper wrapper, boolean editable) {
        // The graph must exist before initialize runs, since getJScrollPane wraps it and the
        // toolbar actions use it.
        graph = new RulesTreeGraph(wrapper, editable);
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
            // The actions have empty names, so each button shows only its icon.
            jJToolBarBar.add(
                    new AbstractAction("", ResourceManager
                            .getImage("zoom.png")) {
                        public void actionPerformed(ActionEvent e) {
                            // Resets the zoom to a scale of 1.
                            graph.setScale(1);
                        }
                    });
            jJToolBarBar.add(
                    new AbstractAction("", ResourceManager
                            .getImage("zoom_in.png")) {
                        public void actionPerformed(ActionEvent e) {
                            // Zooms in by 20% of the current scale on each click: 1.0 becomes 1.2,
                            // then 1.44.
                            graph.setScale(1.2 * graph.getScale());
                        }
                    });
            jJToolBarBar.add(
                    new AbstractAction("", ResourceManager
                            .getImage("zoom_out.png")) {
                        public void actionPerformed(ActionEvent e) {
                            // Divides by the same factor, so one zoom-out undoes one zoom-in,
                            // apart from floating-point rounding: 1.44 becomes 1.2.
                            graph.setScale(graph.getScale() / 1.2);
                        }
                    });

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
            jScrollPane = new JScrollPane(graph);
        }
        return jScrollPane;
    }
}
