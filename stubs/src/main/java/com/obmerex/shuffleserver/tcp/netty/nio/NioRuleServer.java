package com.obmerex.shuffleserver.tcp.netty.nio;

import com.alibaba.fastjson.JSON;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * 替身：端口 6060 上的规则服务。项目中没有监听 6060 的服务端，NioShortLinkedClient 调用的就是它。
 * Netty 3，以项目的 LengthFrameDecoder / LengthFrameEncoder 分帧（8 位十进制长度头，GBK），
 * 解出 JSON 调用（ruleSetId、ruleId 与输入值），经 RuleSetInstance 执行已发布的规则，
 * 以同样分帧的 JSON 回答结果；失败时回答 {"error":"信息"}。
 */
public class NioRuleServer {

	private static final String CHARSET = "GBK";

	private ServerBootstrap bootstrap;

	private Channel channel;

	public void start(int port) {
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() throws Exception {
				return Channels.pipeline(new LengthFrameDecoder(20480, 0, 8, -8, 8, 10, "default", CHARSET),
						new LengthFrameEncoder(20480, 0, 8, -8, false, 10, "default", CHARSET), new RuleHandler());
			}
		});
		channel = bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public void stop() {
		channel.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	/** 执行一次调用，返回结果或错误的 JSON */
	static String answer(String json) {
		try {
			Map call = JSON.parseObject(json, Map.class);
			String ruleSetId = (String) call.remove("ruleSetId");
			String ruleId = (String) call.remove("ruleId");
			Map<String, String> input = new HashMap<String, String>();
			for (Iterator it = call.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				input.put(String.valueOf(key), String.valueOf(call.get(key)));
			}
			return JSON.toJSONString(new RuleSetInstance(ruleSetId, ruleId).fireTargetRules(input));
		} catch (Exception e) {
			Map<String, String> error = new HashMap<String, String>();
			error.put("error", e.getCause() != null ? e.getCause().getMessage() : String.valueOf(e.getMessage()));
			return JSON.toJSONString(error);
		}
	}

	private static class RuleHandler extends SimpleChannelHandler {
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			String json = ((ChannelBuffer) e.getMessage()).toString(java.nio.charset.Charset.forName(CHARSET));
			e.getChannel().write(ChannelBuffers.copiedBuffer(answer(json).getBytes(CHARSET)))
					.addListener(ChannelFutureListener.CLOSE);
		}

		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getChannel().close();
		}
	}

	public static void main(String[] args) {
		new NioRuleServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 6060);
		System.out.println("规则服务替身已启动：127.0.0.1:" + (args.length > 0 ? args[0] : "6060"));
	}
}
