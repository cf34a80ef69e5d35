/*
 * Text-based length codec. Lengths are written as zero-padded digits in the charset, or as raw
 * bytes for radix 16, and are read back only as decimal text.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;

public class DefaultCalculator implements Calculator {

	@Override
	public int decode(byte[] lengthBytes, int radix, String charset) {
		int result = 0;
		try {
			String lengthChars = new String(lengthBytes, charset);
			// only decimal length fields are parsed; any other radix yields 0
			switch (radix) {
			case 10:
				// trim accepts space-padded fields. Text that is not a number leaves result at 0,
				// and so does an unknown charset.
				result = Integer.parseInt(lengthChars.trim(), radix);
				break;
			}
		} catch (NumberFormatException e) {

		} catch (UnsupportedEncodingException e) {

		}

		return result;
	}

	@Override
	public byte[] encode(int length, int lengthLength, int radix,
			String charset) {
		String lengthChars = Integer.toString(length, radix);
		// leftPad only widens, so a value with more digits than lengthLength produces a longer
		// field, e.g. 123456789 with width 8.
		lengthChars = StringUtils.leftPad(lengthChars, lengthLength,
				'0');

		byte[] lengthBytes = null;
		try {
			switch (radix) {
			case 16:
				// Each pair of hex digits becomes one byte, so the field is lengthLength/2 bytes:
				// 300 with width 4 gives "012c", then bytes 0x01 0x2c. An odd digit count fails,
				// and null is returned.
				lengthBytes = Hex.decodeHex(lengthChars.toCharArray());
				break;
			default:
				lengthBytes = lengthChars.getBytes(charset);
			}
		} catch (DecoderException e) {

		} catch (UnsupportedEncodingException e) {

		}

		return lengthBytes;
	}

}
