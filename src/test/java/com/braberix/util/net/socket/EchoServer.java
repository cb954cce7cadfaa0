/*
 * Starts a plain or TLS acceptor on the loopback address and echoes each client's bytes back to
 * it. One cached pool serves both the acceptor and the echo tasks, and accepted connections are
 * handed to the listener.
 */
package com.braberix.util.net.socket;

import com.braberix.util.net.AsyncConnector;
import com.braberix.util.net.AsyncConnector.a_2;
import com.braberix.util.net.TransportAddress;
import com.braberix.util.net.TransportRawConnection;
import com.braberix.util.net.TransportRawConnection.ConnectionInputStream;
import com.braberix.util.net.TransportRawConnection.ConnectionOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Example: echoes what each client sends, each client on its own thread. Arguments: the port, then
 * "ssl" for TLS with the keystore of the javax.net.ssl.keyStore properties.
 */
public class EchoServer {

	public static void main(String[] args) throws Exception {
		// A missing or non-numeric first argument stops main with an exception before anything is
		// bound.
		TransportAddress address = new TransportAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
		ExecutorService executor = Executors.newCachedThreadPool();
		// Any second argument other than "ssl", or none at all, selects the plain acceptor.
		SocketAcceptor acceptor = args.length > 1 && args[1].equals("ssl") //$NON-NLS-1$
				? new SslSocketAcceptor(address, 50, null, null, null, executor,
						(SSLServerSocketFactory) SSLServerSocketFactory.getDefault())
				: new SocketAcceptor(address, 50, null, null, null, executor);
		acceptor.start(new a_2<TransportRawConnection>() {

			@Override
			public void onConnection(AsyncConnector<TransportRawConnection> connector,
					TransportRawConnection connection) {
				executor.submit(() -> {
					InputStream in = new ConnectionInputStream(connection);
					OutputStream out = new ConnectionOutputStream(connection);
					byte[] buffer = new byte[1024];
					// Reads up to 1024 bytes, writes back exactly count of them, then flushes each
					// round, because the connection holds writes until flushed. The loop ends when
					// read gives -1 at the client's end of stream.
					for (int count; (count = in.read(buffer)) != -1; out.flush()) {
						out.write(buffer, 0, count);
					}
					// Returning a value makes this lambda a Callable, so an IOException from read
					// or write ends only this client's task inside its Future.
					return null;
				});
			}

			@Override
			public void onError(AsyncConnector<TransportRawConnection> connector, Exception exception) {
				exception.printStackTrace();
			}
		});
		// main returns here while serving goes on in the pool's non-daemon threads, which keep the
		// JVM alive.
		System.out.println("Echoing on " + acceptor.getBoundAddress()); //$NON-NLS-1$
	}

}
