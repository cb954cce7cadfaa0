/*
 * Tests the plain and TLS acceptors over loopback with real client sockets. One listener collects
 * connections and errors into blocking queues, and each test waits on those queues with timeouts.
 * Together the tests cover accepting clients, moving bytes and timing out, stopping and rebinding,
 * reporting failures, and the TLS handshake.
 */
package com.braberix.util.net.socket;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.braberix.headstart.spi.ConnectionException;
import com.braberix.headstart.spi.pc.SocketConnection;
import com.braberix.util.net.AsyncConnector;
import com.braberix.util.net.AsyncConnector.a_2;
import com.braberix.util.net.TransportAddress;
import com.braberix.util.net.TransportRawConnection;
import com.braberix.util.net.TransportRawConnection.ConnectionInputStream;
import com.braberix.util.net.TransportRawConnection.ConnectionOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.*;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the acceptors on loopback with port 0. The pom points the javax.net.ssl properties at the
 * test keystore.
 */
class SocketAcceptorTest {

	/**
	 * Port 0 lets the system choose a free port, and the tests read the real one back through
	 * getBoundAddress.
	 */
	private static final TransportAddress ANY_PORT = new TransportAddress(InetAddress.getLoopbackAddress(), 0);

	private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	/**
	 * The callbacks run on acceptor threads, so the queues let the test thread wait for them with
	 * poll and a timeout.
	 */
	private final BlockingQueue<TransportRawConnection> connections = new LinkedBlockingQueue<>();

	private final BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();

	/** When set, the next onConnection throws it. */
	private volatile RuntimeException failure;

	private final a_2<TransportRawConnection> listener = new a_2<>() {

		@Override
		public void onConnection(AsyncConnector<TransportRawConnection> connector, TransportRawConnection connection) {
			connections.add(connection);
			// Reading and then clearing the field makes only one connection fail. The connection
			// is queued before the throw, so the test still receives it.
			RuntimeException thrown = failure;
			failure = null;
			if (thrown != null) {
				throw thrown;
			}
		}

		@Override
		public void onError(AsyncConnector<TransportRawConnection> connector, Exception exception) {
			errors.add(exception);
		}
	};

	@AfterEach
	void shutDown() {
		// shutdownNow interrupts the pool's threads so that work from one test does not run on
		// into the next.
		executor.shutdownNow();
	}

	private SocketAcceptor started(Integer timeout) throws Exception {
		// The third argument is a read timeout in milliseconds: with 200, a silent read fails with
		// SocketTimeoutException.
		SocketAcceptor acceptor = new SocketAcceptor(ANY_PORT, 50, timeout, null, null, executor);
		acceptor.start(listener);
		return acceptor;
	}

	/**
	 * Connects a client whose reads fail after five seconds rather than hang.
	 */
	private static Socket connect(SocketAcceptor acceptor) throws Exception {
		Socket client = new Socket(ANY_PORT.asInetAddress(), acceptor.getBoundAddress().getPort());
		// Five seconds bounds every client read, so a broken server fails the test rather than
		// hanging it.
		client.setSoTimeout(5000);
		return client;
	}

	@Test
	void acceptsClientsOneAfterTheOther() throws Exception {
		SocketAcceptor acceptor = started(null);
		// A nonzero port shows that the bound address reports the port the system chose, not the
		// requested 0.
		assertNotEquals(0, acceptor.getBoundAddress().getPort());
		for (int i = 0; i < 2; i++) {
			try (Socket client = connect(acceptor)) {
				assertInstanceOf(SocketConnection.class, connections.poll(5, SECONDS));
			}
		}
		acceptor.stop();
	}

	@Test
	void carriesBytesBothWaysAndTimesOutOnSilence() throws Exception {
		SocketAcceptor acceptor = started(200);
		try (Socket client = connect(acceptor)) {
			TransportRawConnection connection = connections.poll(5, SECONDS);
			// No data has been sent yet, so the read waits about 200 ms and fails, with the
			// SocketTimeoutException kept as the cause.
			ConnectionException thrown = assertThrows(ConnectionException.class, connection::read);
			assertInstanceOf(SocketTimeoutException.class, thrown.getCause());

			client.getOutputStream().write(new byte[] { (byte) 0xFF, 1, 2, 3 });
			InputStream in = new ConnectionInputStream(connection);
			// The byte 0xFF must read as 255, not as -1, which would mean end of stream.
			assertEquals(255, in.read());
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readNBytes(3));

			OutputStream out = new ConnectionOutputStream(connection);
			// 0x1FF reaches the client as 0xFF, so only the low eight bits are written.
			out.write(0x1FF);
			// Bytes written directly on the connection land after the stream's byte, and none
			// reach the client until the flush below.
			connection.write(new byte[] { 7, 8 }, 0, 2);
			out.flush();
			assertArrayEquals(new byte[] { (byte) 0xFF, 7, 8 }, client.getInputStream().readNBytes(3));

			client.shutdownOutput();
			// After the client shuts its output, the connection reads end of stream as -1.
			assertEquals(-1, connection.read(new byte[4], 0, 4));
		}
		acceptor.stop();
	}

	@Test
	void stopEndsTheLoopQuietlyAndFreesThePort() throws Exception {
		SocketAcceptor acceptor = started(null);
		ThreadPoolExecutor rivalExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		SocketAcceptor rival = new SocketAcceptor(acceptor.getBoundAddress(), 50, null, null, null, rivalExecutor);
		// A second acceptor on the same bound port fails with BindException, and a task count of 0
		// shows it submitted nothing to its pool.
		assertThrows(BindException.class, () -> rival.start(listener));
		assertEquals(0, rivalExecutor.getTaskCount());

		acceptor.stop();
		// stop must end the accept loop without a call to onError; the test waits 500 ms to see
		// that none comes.
		assertNull(errors.poll(500, TimeUnit.MILLISECONDS));
		// Once the first acceptor has stopped, its port is free and the rival can bind it.
		rival.start(listener);
		rival.dispose();
		// dispose also shuts down the executor that the acceptor was given.
		assertTrue(rivalExecutor.isShutdown());
	}

	@Test
	void aFailingClientReachesOnErrorAndTheNextIsServed() throws Exception {
		RuntimeException refused = new IllegalStateException("refused");
		failure = refused;
		SocketAcceptor acceptor = started(null);
		try (Socket first = connect(acceptor)) {
			// The exception thrown by onConnection reaches onError as the same object.
			assertSame(refused, errors.poll(5, SECONDS));
		}
		try (Socket second = connect(acceptor)) {
			// This first poll takes the first client's connection, which was queued before its
			// listener threw.
			connections.poll(5, SECONDS);
			assertInstanceOf(SocketConnection.class, connections.poll(5, SECONDS));
		}
		acceptor.stop();

		// A send buffer size of 0 fails configure for every client.
		SocketAcceptor unconfigurable = new SocketAcceptor(ANY_PORT, 50, null, null, 0, executor);
		unconfigurable.start(listener);
		for (int i = 0; i < 2; i++) {
			try (Socket client = connect(unconfigurable)) {
				// Every client fails configuration and is reported through onError. The server
				// then closes the socket, so the client reads -1, and the loop goes on serving the
				// next client.
				assertInstanceOf(IllegalArgumentException.class, errors.poll(5, SECONDS));
				assertEquals(-1, client.getInputStream().read());
			}
		}
		unconfigurable.stop();
	}

	@Test
	void servesTlsClients() throws Exception {
		SslSocketAcceptor acceptor = new SslSocketAcceptor(ANY_PORT, 50, null, null, null, executor,
				(SSLServerSocketFactory) SSLServerSocketFactory.getDefault());
		acceptor.start(listener);
		try (Socket client = SSLSocketFactory.getDefault().createSocket(ANY_PORT.asInetAddress(),
				acceptor.getBoundAddress().getPort())) {
			// The handshake needs both ends at once, so the server reads on another thread.
			Future<Integer> read = executor.submit(() -> connections.poll(5, SECONDS).read());
			client.getOutputStream().write(42);
			// The single byte 42 must cross the TLS connection intact.
			assertEquals(42, read.get(5, SECONDS));
		}
		acceptor.stop();
	}

}
