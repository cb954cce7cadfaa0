/*
 * Accepts TLS clients by creating the server socket from the given SSL factory, while the accept
 * loop, socket options and connection handling stay those of SocketAcceptor.
 */
package com.braberix.util.net.socket;

import com.braberix.util.net.TransportAddress;

import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLServerSocketFactory;

public class SslSocketAcceptor extends SocketAcceptor {

	private final SSLServerSocketFactory serverSocketFactory;

	public SslSocketAcceptor(TransportAddress address, int backlog, Integer timeout, Integer receiveBufferSize,
			Integer sendBufferSize, ExecutorService executorService, SSLServerSocketFactory serverSocketFactory) {

		super(address, backlog, timeout, receiveBufferSize, sendBufferSize, executorService);
		// Not checked for null, so a null factory fails only when start calls bind.
		this.serverSocketFactory = serverSocketFactory;

	}

	@Override
	protected void bind() throws Exception {
		// Same steps as the base bind, but the server socket comes from the factory, so each
		// accepted socket is an SSL socket.
		acceptor = serverSocketFactory.createServerSocket(address.getPort(), backlog, address.asInetAddress());
		acceptor.setReuseAddress(true);
		if (receiveBufferSize != null) {
			acceptor.setReceiveBufferSize(receiveBufferSize);
		}
		boundAddress = new TransportAddress(acceptor.getInetAddress(), acceptor.getLocalPort());
	}

}
