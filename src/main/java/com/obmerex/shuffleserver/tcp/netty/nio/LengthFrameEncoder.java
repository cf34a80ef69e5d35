/*
 * Netty encoder that writes a length field into each outbound ChannelBuffer; other message types
 * pass through unchanged. It computes the value the peer's decoder expects by undoing
 * lengthEndOffset and lengthAdjustment, then formats it with the named Calculator. It returns one
 * wrapped buffer made of the bytes before the field, the new field, and the remaining bytes. When
 * isIncludeLengthField is false, the buffer is treated as body only and the field is inserted.
 * When it is true, the existing field bytes are replaced.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class LengthFrameEncoder extends OneToOneEncoder {
	private final int maxLength;

	private final int lengthOffset;

	private final int lengthLength;

	private final int lengthAdjustment;

	private final boolean isIncludeLengthField;

	private final int radix;

	private final String arithmetic;

	private final String charset;

	private int lengthEndOffset;

	public LengthFrameEncoder(int maxLength, int lengthOffset, int lengthLength, int lengthAdjustment,
			boolean isIncludeLengthField, int radix, String arithmetic, String charset) {
		this.maxLength = maxLength;
		this.lengthOffset = lengthOffset;
		this.lengthLength = lengthLength;
		this.lengthAdjustment = lengthAdjustment;
		this.isIncludeLengthField = isIncludeLengthField;
		this.radix = radix;
		this.arithmetic = arithmetic;
		this.charset = charset;
		this.lengthEndOffset = (this.lengthOffset + this.lengthLength);
	}

	protected Object encode(ChannelHandlerContext context, Channel channel, Object object) throws Exception {
		if (!(object instanceof ChannelBuffer)) {
			return object;
		}
		ChannelBuffer buffer = (ChannelBuffer) object;
		// The limit is checked against the input buffer's size, not the framed result.
		if (buffer.readableBytes() > this.maxLength) {
			throw new TooLongException("The length of buffer is too long.");
		}
		// 缓冲区不含长度域时，长度要算上报文头
		int length = buffer.readableBytes() + (this.isIncludeLengthField ? 0 : this.lengthLength);
		// Client example: a 42-byte body without a field gives 42 + 8 = 50. Subtracting (0 + 8 +
		// -8) leaves 50, encoded as "00000050", which is exactly what LengthFrameDecoder reads
		// back.
		length -= this.lengthEndOffset + this.lengthAdjustment;

		Calculator calculator = CalculatorRegistry.getInstance()
				.getRegistry().get(this.arithmetic);
		if (calculator == null) {
			throw new RuntimeException("No such calculator named "
					+ this.arithmetic);
		}

		byte[] actualHeaderBytes = calculator.encode(length, this.lengthLength,
				this.radix, this.charset);

		// Bytes ahead of the field are copied from the start of the readable region. With
		// lengthOffset 0 this array is empty, and the field leads the frame.
		byte[] befores = new byte[this.lengthOffset];
		buffer.getBytes(buffer.readerIndex(), befores);

		byte[] afters = null;
		if (this.isIncludeLengthField) {
			afters = new byte[buffer.readableBytes() - this.lengthEndOffset];
			buffer.getBytes(this.lengthEndOffset, afters);
		} else {
			afters = new byte[buffer.readableBytes()];
			buffer.getBytes(0, afters);
		}

		// wrappedBuffer joins the three arrays in order into one buffer that is sent downstream.
		return ChannelBuffers.wrappedBuffer(new byte[][] { befores,
				actualHeaderBytes, afters });
	}
}
