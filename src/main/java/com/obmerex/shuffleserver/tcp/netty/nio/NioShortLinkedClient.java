/*
 * Short-connection TCP client that opens a new connection for each request, sends one byte-array
 * message and waits for one length-framed reply. start builds the bootstrap, whose pipeline is
 * frame decoder, frame encoder and TcpClientHandler, each set for an 8-digit decimal length field
 * that counts the whole frame. start must run before send, and stop releases the thread pools.
 * send stores the message in the shared context, connects, and blocks on the handler's
 * SynchronousQueue. The handler writes the message once connected and hands the reply back after
 * closing the channel.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.DefaultChannelPipeline;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class NioShortLinkedClient {
	private NioClientSocketChannelFactory channelFactory;
	private ClientBootstrap bootstrap;
	private String host;
	private int port;
	private String charset;
	/**
	 * One context is shared by every pipeline this client creates. send writes the message here,
	 * and each TcpClientHandler reads it on connect.
	 */
	private NioClientContext context = new NioClientContext();

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getCharset() {
		return this.charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void start() throws Exception {
		// The cached pools supply boss and worker threads; releaseExternalResources in stop shuts
		// them down.
		this.channelFactory = new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool());

		this.bootstrap = new ClientBootstrap(this.channelFactory);

		this.bootstrap
				.setPipelineFactory(new NioShortLinkedClient.DefaultChannelPipelineFactory());
	}

	public void stop() throws Exception {
		this.bootstrap.releaseExternalResources();
		// With bootstrap null, send fails until start is called again.
		this.bootstrap = null;
	}

	/**
	 * Only byte[] messages are accepted. R is cast unchecked, and the handler offers byte[]
	 * replies, so callers receive a byte[], or null if no reply arrives within 50 seconds.
	 */
	public <M, R> R send(M message) throws Exception {
		if ((message == null) || (!(message instanceof byte[]))) {
			throw new IllegalArgumentException(
					"The message is null or not instanceof byte[].");
		}

		this.context.setMessage((byte[]) message);

		ChannelFuture future = this.bootstrap.connect(new InetSocketAddress(
				this.host, this.port));

		future.addListener(new ChannelFutureListener() {
			public void operationComplete(ChannelFuture future) throws Exception {
				future.isSuccess();
			}
		});

		// Blocks until the connection attempt finishes; a failed connect is rethrown with its
		// cause.
		future.awaitUninterruptibly();
		if (!future.isSuccess()) {
			throw new Exception(future.getCause());
		}

		// The last handler in this channel's pipeline is the TcpClientHandler added by the
		// factory, and its queue carries this connection's reply.
		NioShortLinkedClient.TcpClientHandler handler = (NioShortLinkedClient.TcpClientHandler) future
				.getChannel().getPipeline().getLast();

		// SynchronousQueue has no capacity, so the reply passes over only while this poll is
		// waiting. The handler's offer also waits up to 50 seconds.
		R result = (R) handler.getAnswer().poll(50000L, TimeUnit.MILLISECONDS);
		future.getChannel().close();
		return result;
	}

	protected class DefaultChannelPipelineFactory implements
			ChannelPipelineFactory {
		public ChannelPipeline getPipeline() throws Exception {
			ChannelPipeline pipeline = new DefaultChannelPipeline();

			// Inbound setup: field at offset 0, 8 bytes wide, decimal. The adjustment of -8
			// cancels the header end, so the decoded value is the full frame size, at most 20480,
			// and nothing is stripped.
			pipeline.addLast(
					LengthFrameDecoder.class.getSimpleName(),
					new LengthFrameDecoder(20480, 0, 8, -8, 0, 10, "default",
							NioShortLinkedClient.this.charset));

			// Outbound setup: the buffer is treated as body without a field, and an 8-digit
			// decimal length that includes the header is prepended.
			pipeline.addLast(
					LengthFrameEncoder.class.getSimpleName(),
					new LengthFrameEncoder(20480, 0, 8, -8, false, 10,
							"default", NioShortLinkedClient.this.charset));

			// Added last so that send can find it with getLast.
			pipeline.addLast("handler", new NioShortLinkedClient.TcpClientHandler(
					NioShortLinkedClient.this.context));

			return pipeline;
		}

	}

	protected class TcpClientHandler extends SimpleChannelHandler {
		/**
		 * Handoff point between the I/O thread that delivers the reply and the thread blocked in
		 * send.
		 */
		private final SynchronousQueue<Object> answer = new SynchronousQueue<Object>();

		private final NioClientContext context;

		public TcpClientHandler(NioClientContext context) {
			this.context = context;
		}

		public void channelConnected(ChannelHandlerContext channelHandlerContext,
				ChannelStateEvent e) {
			// This write passes down through LengthFrameEncoder, so the raw message gets its
			// length header on the way out.
			e.getChannel().write(
					ChannelBuffers.copiedBuffer(this.context.getMessage()));
		}

		public void messageReceived(ChannelHandlerContext channelHandlerContext,
				MessageEvent e) throws Exception {
			// The decoder delivers one complete frame. Because nothing is stripped, it still
			// starts with the 8-digit header.
			ChannelBuffer buffer = (ChannelBuffer) e.getMessage();

			final byte[] bytes = buffer.toByteBuffer().array();
			// hand the response over once the short-lived connection is closed
			e.getChannel().close()
					.addListener(new ChannelFutureListener() {
						public void operationComplete(ChannelFuture future) throws Exception {
							if (future.isDone()) {
								NioShortLinkedClient.TcpClientHandler.this.answer
										.offer(bytes, 50000L,
												TimeUnit.MILLISECONDS);
							}
						}
					});
		}

		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
				throws Exception {
			e.getCause();

			// An error before the reply leaves the queue empty, so the poll in send times out and
			// returns null.
			e.getChannel().close();
		}

		public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e)
				throws Exception {
		}

		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
				throws Exception {
		}

		public SynchronousQueue<Object> getAnswer() {
			return this.answer;
		}

	}

	/**
	 * Sample run: sends a GBK-encoded JSON object to a local server and prints the reply, header
	 * included.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException,
			Exception {
		NioShortLinkedClient client = new NioShortLinkedClient();
		client.setCharset("GBK");
		client.setHost("127.0.0.1");
		client.setPort(6060);
		client.start();
		Map m = new HashMap();
		m.put("ruleSetId", "TEST");
		m.put("ruleId", "BDS_001");
		m.put("A", 1.0F);
		m.put("B", "8");
		String json = JSON.toJSONString(m, false);

		byte[] bytes = (byte[]) client.send(json.getBytes("GBK"));
		System.out.print(new String(bytes, "GBK"));
		client.stop();
	}
}
