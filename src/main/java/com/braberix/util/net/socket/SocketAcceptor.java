/*
 * Binds a server socket when start is called, then runs itself on the given executor as a loop
 * that accepts clients, applies per-socket options and wraps each socket in a SocketConnection
 * handed to the listener. The listener and server socket are set by start, so run only works after
 * start. Stop clears the running flag and closes the server socket, which unblocks accept with an
 * exception that handleFailure then drops. Subclasses replace bind to change how the server socket
 * is created.
 */
package com.braberix.util.net.socket;

import com.braberix.headstart.spi.pc.SocketConnection;
import com.braberix.util.Assert;
import com.braberix.util.net.AsyncConnector;
import com.braberix.util.net.TransportAddress;
import com.braberix.util.net.TransportRawConnection;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketAcceptor implements AsyncConnector<TransportRawConnection>, Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(SocketAcceptor.class);

	protected final TransportAddress address;

	protected final int backlog;

	private final Integer timeout;

	protected final Integer receiveBufferSize;

	private final Integer sendBufferSize;

	private final ExecutorService executorService;

	/**
	 * Set by start; gets onConnection for each accepted client and onError for every reported
	 * failure.
	 */
	private a_2<TransportRawConnection> listener;

	protected ServerSocket acceptor;

	protected TransportAddress boundAddress;

	/**
	 * Written by the caller of start and stop but read by the accept thread, so volatile makes a
	 * stop visible to the loop.
	 */
	private volatile boolean running;

	public SocketAcceptor(TransportAddress address, int backlog, Integer timeout, Integer receiveBufferSize,
			Integer sendBufferSize, ExecutorService executorService) {

		Assert.notNull(address);
		this.address = address;

		this.backlog = backlog;

		this.timeout = timeout;

		this.receiveBufferSize = receiveBufferSize;

		this.sendBufferSize = sendBufferSize;

		Assert.notNull(executorService);
		this.executorService = executorService;

	}

	@Override
	public TransportAddress getBoundAddress() {
		return boundAddress;
	}

	@Override
	public void run() {
		try {
			while (running) {
				// Blocks until a client connects or the server socket is closed.
				Socket socket = acceptor.accept();
				try {
					configure(socket);
				} catch (Exception e) {
					// A client whose options fail is closed and reported, and the loop goes on.
					socket.close();
					listener.onError(this, e);
					continue;
				}
				handleConnection(socket);
			}
		} catch (Exception e) {
			// Any other exception here ends the accept loop. handleConnection catches its own
			// exceptions.
			handleFailure(e);
		}
	}

	@Override
	public void start(a_2<TransportRawConnection> listener) throws Exception {

		Assert.notNull(listener);
		this.listener = listener;

		bind();

		// Set after bind, so a failing bind throws out of start with the flag still false and
		// nothing submitted, and set before submit so the loop does not exit at once.
		running = true;

		executorService.submit(this);

	}

	@Override
	public void stop() {
		// The flag is cleared before the close, so the exception the close causes in accept sees
		// running false and is not reported.
		running = false;
		closeServerSocket();
	}

	@Override
	public void dispose() {
		stop();
		// shutdownNow interrupts the executor's threads, and later submits to it are rejected, so
		// start cannot run again after dispose.
		executorService.shutdownNow();
	}

	@Override
	public String toString() {
		return "SocketAcceptor {" + //$NON-NLS-1$
				"address=" + address + //$NON-NLS-1$
				", backlog=" + backlog + //$NON-NLS-1$
				", timeout=" + timeout + //$NON-NLS-1$
				", receiveBufferSize=" + receiveBufferSize + //$NON-NLS-1$
				", sendBufferSize=" + sendBufferSize + //$NON-NLS-1$
				", executorService=" + executorService + //$NON-NLS-1$
				", acceptor=" + acceptor + //$NON-NLS-1$
				", boundAddress=" + boundAddress + //$NON-NLS-1$
				'}';
	}

	protected void bind() throws Exception {
		acceptor = new ServerSocket(address.getPort(), backlog, address.asInetAddress());
		acceptor.setReuseAddress(true);
		if (receiveBufferSize != null) {
			acceptor.setReceiveBufferSize(receiveBufferSize);
		}
		// Reads back the real port, which differs from the requested one when the address asks for
		// port 0.
		boundAddress = new TransportAddress(acceptor.getInetAddress(), acceptor.getLocalPort());

	}

	private void configure(Socket socket) throws SocketException {
		socket.setReuseAddress(true);
		if (timeout != null) {
			// Timeout in milliseconds; a read that waits longer throws SocketTimeoutException,
			// while null keeps the socket's default.
			socket.setSoTimeout(timeout);
		}
		if (receiveBufferSize != null) {
			socket.setReceiveBufferSize(receiveBufferSize);
		}
		if (sendBufferSize != null) {
			socket.setSendBufferSize(sendBufferSize);
		}
	}

	private void handleConnection(Socket socket) {
		try {
			SocketConnection connection = new SocketConnection(socket);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Client connected to " + socket); //$NON-NLS-1$
			}
			// Exceptions from the constructor or the listener go to onError, and the accept loop
			// keeps running.
			listener.onConnection(this, connection);
		} catch (Exception e) {
			listener.onError(this, e);
		}
	}

	private void closeServerSocket() {
		// Null when stop runs before start or when the constructor in bind threw.
		if (acceptor == null) {
			return;
		}
		try {
			// Close failures are ignored.
			acceptor.close();
		} catch (Exception e) {
		}
	}

	// Errors after stop() are expected (closed server socket) and not reported
	private void handleFailure(Exception e) {
		if (running) {
			listener.onError(this, e);
		}
	}

}
