/*
 * Process-wide singleton that maps calculator names to Calculator instances. The frame codecs look
 * up their configured name here, and the only registered name is "default".
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

import java.util.HashMap;
import java.util.Map;

public class CalculatorRegistry {
	private static volatile CalculatorRegistry instance;

	/**
	 * getRegistry returns this map as is, so callers can add entries. A name missing from it makes
	 * both frame codecs throw.
	 */
	private Map<String, Calculator> registry = new HashMap<String, Calculator>(8);

	private CalculatorRegistry() {
		registry.put("default", new DefaultCalculator());
	}

	public static CalculatorRegistry getInstance() {
		synchronized (CalculatorRegistry.class) {
			if (instance == null) {
				instance = new CalculatorRegistry();
			}

			return instance;
		}
	}

	public Map<String, Calculator> getRegistry() {
		return registry;
	}

}
