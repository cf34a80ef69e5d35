/*
 * Prints tagged console log lines; debug and error lines appear only when the debug flag, read
 * once at class load, is on.
 */
package com.obmerex.shufflestudio;

import com.obmerex.shuffleserver.PropertiesLoader;

public class SLog {

	static boolean debug = PropertiesLoader.getInstance().getDebug();
	
	public static void debug(Object message) {
		if(debug)
			System.out.println("【Shuffle debug】" + message);
	}

	public static void error(Object message) {
		if(debug)
			System.err.println("【Shuffle Error】" + message);
	}

	public static void info(Object message) {
		System.out.println("【Shuffle Info】" + message);
	}

}
