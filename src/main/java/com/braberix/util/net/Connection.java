package com.braberix.util.net;

/**
 * A connection to a peer, whatever its transport.
 */
public interface Connection {

}
