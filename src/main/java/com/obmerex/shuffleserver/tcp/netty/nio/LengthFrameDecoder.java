/*
 * Netty frame decoder that splits an inbound stream into frames whose size comes from a length
 * field. It reads the field without consuming it and converts it through the named Calculator. It
 * then adds lengthAdjustment and the header end to get the full frame size. It returns null until
 * that many bytes are readable, so FrameDecoder calls it again with more data. Once the frame is
 * complete, it drops initBytesToStrip leading bytes and copies the rest into a new buffer.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class LengthFrameDecoder extends FrameDecoder {
	private final int maxLength;

	private final int lengthOffset;

	private final int lengthLength;

	/**
	 * Number of bytes from the reader index to the end of the length field, fixed at construction.
	 */
	private final int lengthEndOffset;

	private final int lengthAdjustment;

	private final int initBytesToStrip;

	private final int radix;

	private String charset;

	private String arithmetic;

	public LengthFrameDecoder(int maxLength, int lengthOffset, int lengthLength, int lengthAdjustment, int initBytesToStrip, int radix,
			String arithmetic, String charset) {
		this.maxLength = maxLength;
		this.lengthOffset = lengthOffset;
		this.lengthLength = lengthLength;
		this.lengthAdjustment = lengthAdjustment;
		this.initBytesToStrip = initBytesToStrip;
		this.arithmetic = arithmetic;
		this.radix = radix;
		this.charset = charset;

		this.lengthEndOffset = (lengthOffset + lengthLength);
	}

	protected Object decode(ChannelHandlerContext context, Channel channel,
			ChannelBuffer buffer) throws Exception {
		// Can't decode because there's not enough data readable
		if (buffer.readableBytes() < this.lengthEndOffset) {
			return null;
		}
		byte[] lengthBytes = new byte[this.lengthLength];
		// getBytes is absolute and does not move the reader index, so an incomplete frame leaves
		// the buffer unchanged for the next call.
		int actualLengthOffset = buffer.readerIndex() + this.lengthOffset;
		buffer.getBytes(actualLengthOffset, lengthBytes);

		Calculator calculator = CalculatorRegistry.getInstance()
				.getRegistry().get(this.arithmetic);
		if (calculator == null) {
			throw new RuntimeException("No such calculator named "
					+ this.arithmetic);
		}

		int length = calculator.decode(lengthBytes, this.radix, this.charset);
		// The limit applies to the decoded field value, before the adjustment below.
		if (length > this.maxLength) {
			throw new TooLongException(
					"The receive message's length is too long.");
		}

		// With the client's settings (offset 0, width 8, adjustment -8), a field of "00000050"
		// gives 50 + (-8) + 8 = 50. The field therefore counts the whole frame, including its own
		// 8 bytes.
		length += this.lengthAdjustment + this.lengthEndOffset;

		if (buffer.readableBytes() < length) {
			return null;
		}

		buffer.skipBytes(this.initBytesToStrip);
		int readerIndex = buffer.readerIndex();

		// Stripped bytes are part of length, so they are subtracted here. With strip 0, the
		// returned frame still begins with its header.
		int actualLength = length - this.initBytesToStrip;
		ChannelBuffer msgBuff = buffer.factory().getBuffer(actualLength);
		msgBuff.writeBytes(buffer, readerIndex, actualLength);
		// Moving the reader index past the frame lets any following bytes be decoded as the next
		// frame.
		buffer.readerIndex(readerIndex + actualLength);
		return msgBuff;
	}

	private int computeLength(ChannelBuffer buffer, int length) {
		byte[] bytes = new byte[length];
		buffer.getBytes(length, bytes);
		return Integer.parseInt(new String(bytes));
	}
}
