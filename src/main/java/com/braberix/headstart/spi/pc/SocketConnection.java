/*
 * Wraps a socket's input and output streams as a raw transport connection. Each read, write and
 * flush passes straight to the matching stream and rethrows any IOException as a
 * ConnectionException with the original as its cause. Writes go through a buffer, so the peer sees
 * written bytes only after flush or when the buffer fills.
 */
package com.braberix.headstart.spi.pc;

import com.braberix.headstart.spi.ConnectionException;
import com.braberix.util.net.TransportRawConnection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A raw connection over a socket. Writes are buffered until flush; every IOException comes out as
 * a ConnectionException.
 */
public class SocketConnection implements TransportRawConnection {

	private final InputStream input;

	private final OutputStream output;

	public SocketConnection(Socket socket) throws ConnectionException {
		try {
			input = socket.getInputStream();
			// Because of this buffer, a caller must flush after writing, or the bytes can sit here
			// unsent.
			output = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	@Override
	public int read() throws ConnectionException {
		try {
			// Gives one byte as 0 to 255, or -1 at end of stream; it blocks until data comes, the
			// stream ends or a socket read timeout fires.
			return input.read();
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws ConnectionException {
		try {
			// May return fewer bytes than length; returns -1 once the peer has shut its output.
			return input.read(buffer, offset, length);
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	@Override
	public void write(byte b) throws ConnectionException {
		try {
			// The byte widens to an int, and the stream keeps only its low eight bits, so a
			// negative byte such as -1 is sent as 0xFF.
			output.write(b);
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	@Override
	public void write(byte[] b, int offset, int length) throws ConnectionException {
		try {
			output.write(b, offset, length);
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

	@Override
	public void flush() throws ConnectionException {
		try {
			output.flush();
		} catch (IOException e) {
			throw new ConnectionException(e);
		}
	}

}
