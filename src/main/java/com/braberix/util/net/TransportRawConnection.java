package com.braberix.util.net;

import com.braberix.headstart.spi.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface TransportRawConnection extends Connection {

	/**
	 * Read a single byte
	 * 
	 * @return a single byte or -1 if end of stream is reached
	 */
	int read() throws ConnectionException;

	/**
	 * Read bytes
	 * 
	 * @return the number of bytes read or -1 if end of stream is reached
	 */
	int read(byte[] buffer, int offset, int length) throws ConnectionException;

	/**
	 * Write a single byte
	 */
	void write(byte b) throws ConnectionException;

	/**
	 * Write bytes
	 */
	void write(byte[] b, int offset, int length) throws ConnectionException;

	/**
	 * Flushes any output that has been buffered
	 */
	void flush() throws ConnectionException;

	/**
	 * Adapts the connection to java.io.InputStream so stream-based code can read from it; each
	 * call is forwarded unchanged.
	 */
	class ConnectionInputStream extends InputStream {

		private final TransportRawConnection connection;

		public ConnectionInputStream(TransportRawConnection connection) {
			this.connection = connection;
		}

		@Override
		public int read() throws IOException {
			// Returns -1 at end of stream, which matches the InputStream contract.
			return connection.read();
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			return connection.read(buffer, offset, length);
		}

	}

	/**
	 * Adapts the connection to java.io.OutputStream; flush is forwarded so buffered output reaches
	 * the connection.
	 */
	class ConnectionOutputStream extends OutputStream {

		private final TransportRawConnection connection;

		public ConnectionOutputStream(TransportRawConnection connection) {
			this.connection = connection;
		}

		@Override
		public void write(int b) throws IOException {
			// Only the low 8 bits are written, as OutputStream.write(int) requires; for example
			// 0x1FF writes 0xFF.
			connection.write((byte) b);
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			connection.write(buffer, offset, length);
		}

		@Override
		public void flush() throws IOException {
			connection.flush();
		}

	}

}
