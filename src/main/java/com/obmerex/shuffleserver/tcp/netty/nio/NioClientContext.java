/*
 * Mutable holder for the bytes that one short-connection client call will send; the setter stores
 * the array reference as given.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

/**
 * 短连接客户端一次调用的上下文：待发送的报文
 */
public class NioClientContext {

	private byte[] message;

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}
}
