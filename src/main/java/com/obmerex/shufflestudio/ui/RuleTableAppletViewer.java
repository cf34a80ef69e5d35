/*
 * Runs RuleTableApplet in a plain AWT frame instead of a browser. It takes the servlet address,
 * the rule set id and the rule id from the first three program arguments, in that order. Fewer
 * than three arguments throw ArrayIndexOutOfBoundsException before any window is created.
 */
package com.obmerex.shufflestudio.ui;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 代替浏览器运行RuleTableApplet：框架窗口加AppletStub，提供ShuffleServlet、ruleSetId、ruleId参数，再init、start。
 * 用法：RuleTableAppletViewer 服务地址 规则集ID 规则ID
 */
public class RuleTableAppletViewer {

	public static void main(String[] args) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("ShuffleServlet", args[0]);
		params.put("ruleSetId", args[1]);
		params.put("ruleId", args[2]);

		final RuleTableApplet applet = new RuleTableApplet();
		// The stub is attached before init and start are called, so any getParameter call they
		// make is answered from params. Names not in the map give null, and the document base,
		// code base and applet context are all null.
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});

		Frame frame = new Frame(applet.getAppletInfo());
		frame.add(applet);
		// Closing the window runs the applet's stop and destroy, in that order, and then ends the
		// JVM.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// init and start run before the frame is sized and shown, so the applet's components
		// already exist when the frame is first laid out.
		applet.init();
		applet.start();
		frame.setSize(1024, 700);
		frame.setVisible(true);
	}
}
