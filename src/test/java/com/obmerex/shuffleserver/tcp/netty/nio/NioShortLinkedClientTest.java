/*
 * Starts a NioRuleServer on a fixed port for the whole class. Each test sends a JSON rule call in
 * GBK through its own NioShortLinkedClient and checks the decoded reply. A published rule of the
 * sample set TEST returns its output, and an unknown rule returns an error that names it.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TCP规则调用：客户端经替身规则服务执行已发布的示例规则集 TEST */
public class NioShortLinkedClientTest {

	private static final int PORT = 16060;

	private static NioRuleServer server;

	@BeforeClass
	public static void start() {
		server = new NioRuleServer();
		server.start(PORT);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** 像 NioShortLinkedClient.main 一样发送调用，返回去掉8位长度头的应答 */
	private static Map send(String ruleId) throws Exception {
		NioShortLinkedClient client = new NioShortLinkedClient();
		client.setCharset("GBK");
		client.setHost("127.0.0.1");
		client.setPort(PORT);
		client.start();
		Map m = new HashMap();
		m.put("ruleSetId", "TEST");
		m.put("ruleId", ruleId);
		m.put("A", 1.5F);
		m.put("B", "8");
		byte[] bytes = (byte[]) client.send(JSON.toJSONString(m, false).getBytes("GBK"));
		client.stop();
		String answer = new String(bytes, "GBK");
		assertEquals(bytes.length, Integer.parseInt(answer.substring(0, 8)));
		return JSON.parseObject(answer.substring(8), Map.class);
	}

	@Test
	public void firesThePublishedRule() throws Exception {
		assertEquals("12", send("BDS_001").get("OUT_得分"));
	}

	@Test
	public void unknownRuleAnswersTheError() throws Exception {
		String error = (String) send("NO_SUCH").get("error");
		assertNotNull(error);
		assertTrue(error, error.contains("NO_SUCH"));
	}
}
