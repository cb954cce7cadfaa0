package com.braberix.util.net;

/**
 * Makes connections in the background and hands each one to a listener.
 */
public interface AsyncConnector<T> {

	/**
	 * @return the address actually bound, or null before start
	 */
	TransportAddress getBoundAddress();

	/**
	 * Binds, then makes connections in the background until stopped.
	 */
	void start(a_2<T> listener) throws Exception;

	void stop();

	/**
	 * Stops and frees what the connector holds; it cannot be started again.
	 */
	void dispose();

	/**
	 * Receives the connections of a connector, and its failures.
	 */
	interface a_2<T> {

		void onConnection(AsyncConnector<T> connector, T connection);

		void onError(AsyncConnector<T> connector, Exception exception);

	}

}
