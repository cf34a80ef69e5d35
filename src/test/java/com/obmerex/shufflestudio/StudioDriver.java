/*
 * Drives the Swing Studio from tests the way a user would. It starts the main window bound to
 * TestServer with the admin session, round-trips rule sets through the server and reopens them in
 * the editor, and finds buttons and text fields by walking the component tree. Clicks that may
 * open a modal dialog are queued with invokeLater, which leaves the test thread free to wait for
 * the dialog with window and dismiss it; other steps use invokeAndWait. window polls for about 10
 * seconds before failing, and waitClosed polls for about 5 seconds.
 */
package com.obmerex.shufflestudio;

import com.obmerex.shuffleserver.TestServer;
import com.obmerex.shufflestudio.editor.RuleSetEditorPanel;
import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.ui.MainEditor;
import com.obmerex.shufflestudio.ui.StudioApplication;
import com.obmerex.shufflestudio.ui.view.ReturnObj;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

/**
 * 界面测试的驱动：像程序一样打开Studio和规则集，在事件线程上点按钮，等待并操作弹出的对话框。
 */
public class StudioDriver {

	/** 像命令行一样，带着admin的会话把Studio主窗口连到TestServer */
	public static void startStudio() throws Exception {
		// mainFrame is set once Studio has started, so repeated calls in one JVM reuse the same
		// window.
		if (StudioApplication.mainFrame != null)
			return;
		String sessionId = TestServer.admin().getSessionId();
		// Built in the order of Studio's command-line arguments: server URL, an empty item, user
		// name, session id. admin() has already run start, which set servletUrl.
		final String[] args = { StudioApplication.servletUrl, "", "admin", sessionId };
		// The constructor runs on the event thread because it builds Swing components.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new StudioApplication(args);
			}
		});
	}

	/** 像打开规则集一样，以可编辑方式打开一个带参数的新规则集；参数为“名称,类型”对 */
	public static RuleSetEditorPanel openRuleSet(String... params) throws Exception {
		// Pairs such as openRuleSet("年龄", "integer") add input parameter 年龄 of type integer to the
		// new rule set RS1.
		RuleSetWrapper ruleSet = RuleSetWrapper.createRuleSet("RS1", "测试规则集");
		for (int i = 0; i < params.length; i += 2)
			ruleSet.getParamWrapper().addParameters(Parameter.createParam(params[i], params[i + 1], "输入"));
		return reopen(ruleSet);
	}

	/** 规则集像保存时那样去掉编辑器的监听，存到服务端（没有时先新建，检出给admin），再像打开时那样从服务端读出打开 */
	public static RuleSetEditorPanel reopen(RuleSetWrapper ruleSet) throws Exception {
		// Detaches the editor's property listeners from the wrapper, as saving does, before the
		// wrapper is sent to the server.
		MainEditor.getMainEditor().getRuleSetEditorPanel().removePropListener2Wrapper(ruleSet);
		// The result of create is not checked, so a rule set that already exists on the server
		// still goes on to be saved.
		TestServer.call("create", "id", ruleSet.getId(), "name", ruleSet.getName(), "desc", "", "levels", "", "type",
				"", "appsign", "", "publishext", "", "forder", "default");
		TestServer.call("save", "rsWra", ruleSet);
		// open answers a map holding the wrapper under rsWra and an editable flag; if open fails,
		// its info becomes the assertion message.
		ReturnObj open = TestServer.call("open", "rsId", ruleSet.getId());
		if (!open.isFlag())
			throw new AssertionError(open.getInfo());
		final Map opened = (Map) open.getObj();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MainEditor.getMainEditor().reloadRuleSetView((RuleSetWrapper) opened.get("rsWra"), false,
						(Boolean) opened.get("editable"), null, null);
			}
		});
		return MainEditor.getMainEditor().getRuleSetEditorPanel();
	}

	/** 发布时写出的规则集XML */
	public static String publish(RuleSetWrapper ruleSet) throws Exception {
		StringWriter xml = new StringWriter();
		// Serializes the rule set's publishSource with a default identity Transformer, giving the
		// XML text that publishing writes.
		TransformerFactory.newInstance().newTransformer().transform(ruleSet.publishSource(),
				new StreamResult(xml));
		return xml.toString();
	}

	/** 等待某类（或含某类组件）的窗口出现 */
	public static Window window(Class<?> cls) throws InterruptedException {
		// Polls all windows every 100 ms, up to 100 times (about 10 seconds). A window matches if
		// it is of the class or contains a component of it.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && (cls.isInstance(w) || find(w, cls).size() > 0))
					return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(cls.getSimpleName() + " 未出现");
	}

	/** 组件树中某类的全部组件 */
	public static <T> List<T> find(Container c, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		// Recursive depth-first walk; a matching component is still searched, because it may
		// itself contain more matches.
		for (Component comp : c.getComponents()) {
			if (cls.isInstance(comp))
				list.add(cls.cast(comp));
			if (comp instanceof Container)
				list.addAll(find((Container) comp, cls));
		}
		return list;
	}

	/** 按文字、提示或图标文件名找按钮；复选框也可按“参数名 (”开头找 */
	public static AbstractButton button(Container c, String key) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			String text = b.getText() == null ? "" : b.getText();
			// For each button in tree order, checks in turn: exact text, text starting with key
			// plus " (", the tooltip, or an ImageIcon whose description ends in "/" + key. For
			// example, "queren.gif" matches an icon described by a path ending in /queren.gif. The
			// first match wins.
			if (text.equals(key) || text.startsWith(key + " (") || key.equals(b.getToolTipText())
					|| b.getIcon() instanceof ImageIcon
					&& String.valueOf(((ImageIcon) b.getIcon()).getDescription()).endsWith("/" + key))
				return b;
		}
		throw new AssertionError("找不到按钮 " + key);
	}

	/** 在容器中第n个文本框里输入 */
	public static void type(Container c, int n, String text) {
		// n counts every JTextComponent in tree order, including text areas and editor panes.
		find(c, JTextComponent.class).get(n).setText(text);
	}

	/** 在事件线程上点击（可能打开模态对话框，不等待） */
	public static void click(final AbstractButton b) {
		// invokeLater returns at once, so a modal dialog opened by the click does not block the
		// test thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** 在事件线程上点击并等它做完（不打开模态对话框时） */
	public static void clickAndWait(final AbstractButton b) throws Exception {
		// Blocks until doClick returns; if the click opened a modal dialog the test thread would
		// wait on it, which is why click exists.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** 点击对话框上的按钮（按钮为null时直接关闭），等对话框关闭、事件线程处理完 */
	public static void close(Window w, String key) throws Exception {
		if (key == null)
			w.dispose();
		else
			click(button(w, key));
		waitClosed(w);
	}

	/** 等对话框关闭（可能由程序自己关闭）、事件线程处理完 */
	private static void waitClosed(Window w) throws Exception {
		// Waits up to about 5 seconds for the window to hide. The empty invokeAndWait then lets
		// the event thread finish the work queued by the closing.
		for (int i = 0; i < 100 && w.isShowing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** 等待 JOptionPane 的提示框或确认框，选“确定”，返回其文字 */
	public static String answer() throws Exception {
		Window w = window(JOptionPane.class);
		final JOptionPane pane = find(w, JOptionPane.class).get(0);
		// Setting a value on the pane closes its dialog; this is done on the event thread, where
		// the dialog's modal loop runs.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pane.setValue(JOptionPane.OK_OPTION);
			}
		});
		waitClosed(w);
		// String.valueOf turns a message object that is not a string into text.
		return String.valueOf(pane.getMessage());
	}

	/** 文件选择框选定文件 */
	public static void chooseFile(final File file) throws Exception {
		Window w = window(JFileChooser.class);
		final JFileChooser chooser = find(w, JFileChooser.class).get(0);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// approveSelection closes the chooser with the given file selected.
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		waitClosed(w);
	}

	/** 弹出的确认框点“确认” */
	public static void confirm() throws Exception {
		// The confirm button is found by its icon's file name.
		close(window(JDialog.class), "queren.gif");
	}
}
