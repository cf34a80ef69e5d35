/*
 * A modal Swing dialog that test-runs one rule of the rule set open in the editor. The header
 * shows the set id and the selected rule's id. Below it, one input row is built for each parameter
 * of type "输入". Pressing the button collects the inputs and saves the whole set as XML to a .rule
 * file under the debug path. It then asks the rule file listener to reload that file, fires the
 * rule through RuleSetInstance, and shows captured stdout, stderr and the output map in the result
 * area. The saved file is remembered in a field and deleted when the window is closed.
 */
package com.obmerex.shufflestudio.debug;

import com.obmerex.shuffle.rule.RuleFileListener;
import com.obmerex.shuffle.upgrade.RuleSetInstance;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulesformula.RulesFormulaWrapper;
import com.obmerex.shufflestudio.editor.rulesfree.RulesFreeWrapper;
import com.obmerex.shufflestudio.editor.rulestable.model.RulesTableWrapper;
import com.obmerex.shufflestudio.editor.rulestext.RulesTextWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every child component is built lazily by its getter on first call, so initialize decides when
 * the whole tree is created.
 */
public class RulesDebugDialog extends JDialog
{
  public RulesDebugDialog(Frame owner)
  {
    // Creates an untitled modal dialog and builds its layout through initialize.
    super(owner, true);
    initialize();
  }
  /**
   * The rule name becomes the title. node is assigned before initialize because building the rule
   * id field reads the node's parent and user object.
   */
  public RulesDebugDialog(Frame owner,String ruleName,DefaultMutableTreeNode node)
  {
    super(owner, ruleName,true);
    this.node = node;
    initialize();
  }

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JPanel jPanel = null;
  private JLabel jLabel = null;
  private JTextField jTextField = null;
  private JLabel jLabel1 = null;
  private JTextField jTextField1 = null;
  private JSplitPane jSplitPane = null;
  private JScrollPane jScrollPane = null;
  private JPanel jPanel1 = null;
  private JScrollPane jScrollPane1 = null;
  private JTextArea jTextArea = null;
  private JButton jButton = null;
  /**
   * Taken once, when the dialog is created, from the editor's current rule set. The set id field,
   * the parameter panel and save all work on this same instance.
   */
  private RuleSetWrapper ruleSet = RuleSetEditorPanel.getRuleSet();
  /**
   * Tree node of the rule being debugged. Its parent's user object names the rule category, which
   * decides the wrapper class the node's user object is cast to.
   */
  private DefaultMutableTreeNode node = null;
  /**
   * Last .rule file written by save. It is null until the first run, and each run reuses the same
   * path because the name comes from the set id.
   */
  private File file = null;
  /* (non-Javadoc)
   * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
   */
  protected void processWindowEvent(WindowEvent e)
  {
    // Only the closing event removes the temporary rule file. Any failure while deleting is
    // swallowed so the dialog still closes.
    if(e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      try
      {
        if(file != null && file.exists())
        {
          file.delete();
        }
      }
      catch(Exception e1)
      {
      }
    }
    // Always forwarded, so default close handling still runs for every event.
    super.processWindowEvent(e);
  }

  /**
   * This method initializes this
   * 
   */
  private void initialize()
  {
    this.setSize(500, 600);
    this.setContentPane(getJContentPane());
    // Passing null centers the dialog on the screen; this comes after setSize so centering uses
    // the final 500 by 600 size.
    this.setLocationRelativeTo(null);
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane()
  {
    if (jContentPane == null)
    {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      // The id header and run button sit on top, and the split pane with inputs and results fills
      // the rest.
      jContentPane.add(getJPanel(), BorderLayout.NORTH);
      jContentPane.add(getJSplitPane(), BorderLayout.CENTER);
    }
    return jContentPane;
  }

  /**
   * This method initializes jPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel()
  {
    if (jPanel == null)
    {
      // Grid: column 0 holds the labels and column 1 holds the id fields, which stretch with
      // weightx 1. Column 2 holds the button, spanning both rows with gridheight 2.
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 2;
      gridBagConstraints4.gridheight = 2;
      gridBagConstraints4.fill = GridBagConstraints.BOTH;
      gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints4.gridy = 0;
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill = GridBagConstraints.BOTH;
      gridBagConstraints2.gridy = 1;
      gridBagConstraints2.weightx = 1.0;
      gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints2.gridx = 1;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints1.gridy = 1;
      jLabel1 = new JLabel();
      jLabel1.setText("规则ID");
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints.gridx = 1;
      jLabel = new JLabel();
      jLabel.setText("规则集ID");
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      // gridBagConstraints3 keeps the default relative position, so this first label lands in the
      // first cell of row 0.
      jPanel.add(jLabel, gridBagConstraints3);
      jPanel.add(getJTextField(), gridBagConstraints);
      jPanel.add(jLabel1, gridBagConstraints1);
      jPanel.add(getJTextField1(), gridBagConstraints2);
      jPanel.add(getJButton(), gridBagConstraints4);
    }
    return jPanel;
  }

  /**
   * This method initializes jTextField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextField()
  {
    if (jTextField == null)
    {
      jTextField = new JTextField();
      jTextField.setEditable(false);
      // A space is appended to the id; the run handler trims it back, so an id of 42 shows as "42
      // " and is read as "42".
      jTextField.setText((ruleSet.getId()) + " ");
    }
    return jTextField;
  }

  /**
   * This method initializes jTextField1
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextField1()
  {
    if (jTextField1 == null)
    {
      jTextField1 = new JTextField();
      jTextField1.setEditable(false);
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
          .getParent();
      // The menu string is split on ';' with limit -1 so trailing empty entries are kept. Entries
      // 4, 3, 2, 5 and 6 are matched against the parent's user object to pick tree, table,
      // formula, free or flow. If none matches, the field stays empty.
      if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[4]
          .equals(parentNode.getUserObject()))
      {
        RulesTreeWrapper ruleWra = (RulesTreeWrapper) node.getUserObject();
        // Concatenating with "" turns the id into its string form.
        jTextField1.setText(ruleWra.getId() + "");
      }
      else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[3]
          .equals(parentNode.getUserObject()))
      {
        RulesTableWrapper ruleWra = (RulesTableWrapper) node.getUserObject();
        jTextField1.setText(ruleWra.getId() + "");
      }
      else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[2]
          .equals(parentNode.getUserObject()))
      {
        RulesFormulaWrapper ruleWra = (RulesFormulaWrapper) node
            .getUserObject();
        jTextField1.setText(ruleWra.getId() + "");
      }
      else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[5]
          .equals(parentNode.getUserObject()))
      {
        RulesFreeWrapper ruleWra = (RulesFreeWrapper) node.getUserObject();
        jTextField1.setText(ruleWra.getId() + "");
      }
      else if (MainEditor.getMainEditor().rulesetmenu.split(";", -1)[6]
          .equals(parentNode.getUserObject()))
      {
        RulesFlowWrapper ruleFlowWra = (RulesFlowWrapper) node.getUserObject();
        jTextField1.setText(ruleFlowWra.getId() + "");
      }
    }
    return jTextField1;
  }

  /**
   * This method initializes jSplitPane
   * 
   * @return javax.swing.JSplitPane
   */
  private JSplitPane getJSplitPane()
  {
    if (jSplitPane == null)
    {
      jSplitPane = new JSplitPane();
      // Vertical split: the input panel is on top and the result area below, with the divider 300
      // pixels down.
      jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      jSplitPane.setTopComponent(getJScrollPane());
      jSplitPane.setBottomComponent(getJScrollPane1());
      jSplitPane.setDividerLocation(300);
    }
    return jSplitPane;
  }

  /**
   * This method initializes jScrollPane
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane()
  {
    if (jScrollPane == null)
    {
      jScrollPane = new JScrollPane();
      jScrollPane.setBorder(BorderFactory.createTitledBorder(null, "输入参数",
          TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
          new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
      jScrollPane.setViewportView(getJPanel1());
    }
    return jScrollPane;
  }

  /**
   * This method initializes jPanel1
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel1()
  {
    if (jPanel1 == null)
    {
      jPanel1 = new JPanel();
      jPanel1.setLayout(new GridBagLayout());
      // Only parameters whose type is "输入" get a row; the others are skipped.
      ParametersWrapper paramWra = ruleSet.getParamWrapper();
      int paramListSize = paramWra.getParamListSize();
      for (int i = 0; i < paramListSize; i++)
      {
        Parameter param = paramWra.getParamListValue(i);
        if ("输入".equals(param.getParamType()))
        {
          JLabel label = new JLabel(param.getName() + "  (" + param.getDataType()
              + ")");
          GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
          gridBagConstraints5.gridx = 0;
          // The row index is the parameter's list index, so skipped parameters leave empty grid
          // rows, which GridBagLayout gives no height.
          gridBagConstraints5.gridy = i;
          gridBagConstraints5.insets = new Insets(5, 20, 5, 5);
          jPanel1.add(label, gridBagConstraints5);
          int size = param.getSelectListSize();
          // A parameter with select values gets a combo box; one with none gets a free text field.
          if (size != 0)
          {
            JComboBox jComboBox = new JComboBox();
            // The component name is set to the parameter name, and the run handler reads it back
            // as the input map key. This name is the only link between a widget and its parameter.
            jComboBox.setName(param.getName());
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            for (int j = 0; j < size; j++)
            {
              // Values are added unchanged. The run handler later keeps only the part after the
              // first ':', so "code:5" is sent as "5".
              model.addElement(param.getSelectValue(j));
            }
            jComboBox.setModel(model);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = i;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(5, 5, 5, 20);
            jPanel1.add(jComboBox, gridBagConstraints);
          }
          else
          {
            JTextField jTextField = new JTextField();
            jTextField.setName(param.getName());
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.fill = GridBagConstraints.BOTH;
            gridBagConstraints7.gridx = 1;
            gridBagConstraints7.gridy = i;
            gridBagConstraints7.weightx = 1.0;
            gridBagConstraints7.insets = new Insets(5, 5, 5, 20);
            jPanel1.add(jTextField, gridBagConstraints7);
          }
        }
      }
    }
    return jPanel1;
  }

  /**
   * This method initializes jScrollPane1
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane1()
  {
    if (jScrollPane1 == null)
    {
      jScrollPane1 = new JScrollPane();
      jScrollPane1.setBorder(BorderFactory.createTitledBorder(null, "执行结果",
          TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
          new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 255)));
      // The result area is the only content of the lower pane and is overwritten on each run.
      jScrollPane1.setViewportView(getJTextArea());
    }
    return jScrollPane1;
  }

  /**
   * This method initializes jTextArea
   * 
   * @return javax.swing.JTextArea
   */
  private JTextArea getJTextArea()
  {
    if (jTextArea == null)
    {
      jTextArea = new JTextArea();
      // Wrapping keeps long engine output and stack traces readable without horizontal scrolling.
      jTextArea.setLineWrap(true);
    }
    return jTextArea;
  }

  /**
   * This method initializes jButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButton()
  {
    if (jButton == null)
    {
      jButton = new JButton();
      jButton.setText("执行");
      jButton.addMouseListener(new MouseAdapter()
      {
        @SuppressWarnings("unchecked")
        public void mousePressed(MouseEvent e)
        {
          // Trimming removes the space appended when the ids were shown.
          String ruleSetName = jTextField.getText().trim();
          String ruleName = jTextField1.getText().trim();
          Map inputValueMap = new HashMap();
          Component[] component = jPanel1.getComponents();
          // Labels on the panel match neither branch and are ignored; only the input widgets
          // contribute entries.
          for (int i = 0; i < component.length; i++)
          {
            if (component[i] instanceof JTextField)
            {
              String key = ((JTextField) component[i]).getName();
              String value = ((JTextField) component[i]).getText();
              // Empty text fields are left out, so the engine gets no key for them. Combo boxes
              // are always put, even with a null selection.
              if(!"".equals(value))
              {
                inputValueMap.put(key, value);
              }
            }
            else if (component[i] instanceof JComboBox)
            {
              String key = ((JComboBox) component[i]).getName();
              String value = (String) ((JComboBox) component[i])
                  .getSelectedItem();
              // Without a ':' the selected value is sent as is.
              if(value != null && value.indexOf(":") != -1)
              {
                value = value.substring(value.indexOf(":") + 1, value.length());
              }
              inputValueMap.put(key, value);
            }
          }
          // The save and engine run are queued as a later event-dispatch task, after the press
          // handler returns. The values collected above are the snapshot used.
          EventQueue.invokeLater(new Runnable()
          {
            public void run()
            {
              try
              {
                // Writes the set to debugPath/<id>.rule. A parser configuration failure is only
                // printed, and the run goes on with whatever file already exists.
                save(ruleSet);
              }
              catch (ParserConfigurationException e)
              {
                e.printStackTrace();
              }
              ByteArrayOutputStream outStream = new ByteArrayOutputStream();
              PrintStream oldOutStream = System.out;
              // Redirecting both streams captures anything the reload and the engine print, in
              // memory. The redirection is process-wide until the finally block restores the old
              // streams, even when the engine throws.
              System.setOut(new PrintStream(outStream));
              ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
              PrintStream oldErrStream = System.err;
              System.setErr(new PrintStream(errorStream));
              // The path uses the trimmed set id, which matches the file name save builds from
              // ruleSet.getId(), so the freshly written file is the one reloaded.
              RuleFileListener.getInstance().refreshSingleRule(
                  StudioApplication.getDebugPath() + "/" + ruleSetName + ".rule");
              try
              {
                RuleSetInstance engine = new RuleSetInstance(ruleSetName,
                    ruleName);
                // Output keys and values are cast to String. Each pair becomes one "key = value"
                // line in the result.
                Map outPutValue = engine.fireTargetRules(inputValueMap);
                StringBuffer buffer = new StringBuffer();
                for (Iterator iterator = outPutValue.keySet().iterator(); iterator
                    .hasNext();)
                {
                  String key = (String) iterator.next();
                  String value = (String) outPutValue.get(key);
                  buffer.append(key + " = " + value + "\n");
                }
                // The error section appears only when something was written to stderr during the
                // run.
                if (errorStream.toString().equals(""))
                {
                  jTextArea.setText(outStream.toString() + "\n【仿真结果】\n"
                      + buffer.toString());
                }
                else
                {
                  jTextArea.setText(outStream.toString() + "\n【错误信息】\n"
                      + errorStream.toString() + "\n【仿真结果】\n"
                      + buffer.toString());
                }
              }
              catch (Exception e)
              {
                // System.out is still redirected here, so this message and the stack trace end up
                // in the captured streams shown in the result area.
                System.out.println("调用规则引擎异常，错误信息如下：" + e.getMessage());
                e.printStackTrace();
                jTextArea.setText(outStream.toString() + "\n【错误信息】\n"
                    + errorStream.toString());
              }
              finally
              {
                System.setOut(oldOutStream);
                System.setErr(oldErrStream);
              }
            }
          });
        }
      });
    }
    return jButton;
  }

  /**
   * Builds a rule-set element carrying the set's attributes. Its children are appended in a fixed
   * order: parameters, tree or text rules, table, formula, free, then flow rules. The element is
   * written to the debug file and that file is stored in the file field for later deletion.
   */
  public void save(RuleSetWrapper ruleSet) throws ParserConfigurationException
  {
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
        .newInstance();
    DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
    Document document = builder.newDocument();
    // The element is never appended to the document. The transform below takes the element itself
    // as its DOM source.
    Element rSet = document.createElement("rule-set");
    rSet.setAttribute("id", ruleSet.getId());
    rSet.setAttribute("name", ruleSet.getName());
    rSet.setAttribute("desc", ruleSet.desc);
    rSet.setAttribute("levels", ruleSet.levels);
    rSet.setAttribute("type", ruleSet.type);
    rSet.setAttribute("appsign", ruleSet.appsign);
    ParametersWrapper paramWra = ruleSet.getParamWrapper();
    Element parameters = ParametersWrapper.createParamXML(paramWra, document);
    rSet.appendChild(parameters);
    int rulesTreeSize = ruleSet.sizeRulesTreeList();
    Element rule = null;
    for (int i = 0; i < rulesTreeSize; i++)
    {
      // Entries of the tree list that are RulesTextWrapper instances are written as rule text. All
      // other entries are written as rule trees.
      RulesTreeWrapper obj = ruleSet.getRulesTreeListValue(i);
      if (obj instanceof RulesTextWrapper)
      {
        RulesTextWrapper textWra = (RulesTextWrapper) obj;
        rule = RulesTextWrapper.createRuleText(textWra, document);
      }
      else
      {
        RulesTreeWrapper ruleTree = obj;
        rule = RulesTreeWrapper.createRuleTreeXML(ruleTree, document, true);
      }
      // rule is reassigned in every branch before being appended, so each iteration appends its
      // own element.
      rSet.appendChild(rule);
    }
    int rulesTableSize = ruleSet.sizeRulesTableList();
    for (int i = 0; i < rulesTableSize; i++)
    {
      RulesTableWrapper obj = ruleSet.getRulesTableListValue(i);
      rule = obj.createRuleTableXML(obj, document, true);
      rSet.appendChild(rule);
    }
    int rulesFormulaSize = ruleSet.sizeRulesFormulaList();
    for (int i = 0; i < rulesFormulaSize; i++)
    {
      RulesFormulaWrapper obj = ruleSet.getRulesFormulaListValue(i);
      rule = obj.createRuleFormulaXML(obj, document, true);
      rSet.appendChild(rule);
    }
    int rulesFreeSize = ruleSet.sizeRulesFreeList();
    for (int i = 0; i < rulesFreeSize; i++)
    {
      RulesFreeWrapper obj = ruleSet.getRulesFreeListValue(i);
      rule = obj.createRuleFreeXML(obj, document, true);
      rSet.appendChild(rule);
    }
    int rulesFlowSize = ruleSet.sizeRulesFlowList();
    for (int i = 0; i < rulesFlowSize; i++)
    {
      RulesFlowWrapper rulesFlow = ruleSet.getRulesFlowListValue(i);
      // Flow rules use their own element built from the flow wrapper and are appended last.
      Element rFlow = RulesFlowWrapper.createRuleFlowXML(rulesFlow, document);
      rSet.appendChild(rFlow);
    }
    File dictionary = new File(StudioApplication.getDebugPath());
    // The debug directory is created when missing; mkdir creates only the last path level and its
    // result is not checked.
    if (!dictionary.exists() || !dictionary.isDirectory())
    {
      dictionary.mkdir();
    }
    // The file name is the set id plus ".rule", so repeated runs of the same set overwrite one
    // file.
    file = new File(StudioApplication.getDebugPath() + "/" + ruleSet.getId()
        + ".rule");
    try
    {
      if (!file.exists())
      {
        // Creating the file is optional, since the transformer writes to the path anyway; an
        // IOException here is only printed.
        file.createNewFile();
      }
    }
    catch (IOException e2)
    {
      e2.printStackTrace();
    }
    StreamResult streamResult = new StreamResult();
    // The result is addressed by system id, so the transformer itself opens and writes the file
    // path.
    streamResult.setSystemId(file.getPath());
    Source inputSource = new DOMSource(rSet);
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = null;
    try
    {
      // A transformer with no stylesheet copies the element unchanged into the output file.
      transformer = transformerFactory.newTransformer();
      try
      {
        // Transform and configuration failures are printed but not rethrown, so the caller goes on
        // to reload whatever file is present.
        transformer.transform(inputSource, streamResult);
      }
      catch (TransformerException e)
      {
        e.printStackTrace();
        System.out.println(e.getMessage());
      }
    }catch (TransformerConfigurationException e1)
    {
      e1.printStackTrace();
      System.out.println(e1.getMessage());
    }catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
