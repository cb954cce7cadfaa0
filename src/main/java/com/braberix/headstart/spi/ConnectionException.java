package com.braberix.headstart.spi;

import java.io.IOException;

/**
 * A failure of a connection; the IOException that caused it is kept as the cause.
 */
public class ConnectionException extends IOException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(IOException cause) {
		super(cause);
	}

}
