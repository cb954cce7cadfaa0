/*
 * Holds an immutable pair of an IP address and a port.
 */
package com.braberix.util.net;

import java.net.InetAddress;

/**
 * A host and a port.
 */
public class TransportAddress {

	private final InetAddress address;

	private final int port;

	public TransportAddress(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public InetAddress asInetAddress() {
		return address;
	}

	@Override
	public String toString() {
		return address.getHostAddress() + ":" + port; //$NON-NLS-1$
	}

}
