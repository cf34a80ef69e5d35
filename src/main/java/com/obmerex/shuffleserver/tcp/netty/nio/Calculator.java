/*
 * Converts frame lengths to fixed-width header bytes and back.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

public interface Calculator {
	public byte[] encode(int length, int lengthLength, int radix, String charset);
	public int decode(byte[] lengthBytes, int radix, String charset);
}
