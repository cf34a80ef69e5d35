/*
 * Unchecked error the frame codecs throw when a length exceeds their configured maximum.
 */
package com.obmerex.shuffleserver.tcp.netty.nio;

public class TooLongException extends RuntimeException {
	  private static final long serialVersionUID = 1L;

	  public TooLongException(String message)
	  {
	    super(message);
	  }
	}
