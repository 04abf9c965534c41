package com.ibm.pdtools.common.component.jhost.socket.io;

import static com.ibm.pdtools.common.component.jhost.JhostTestSupport.MONITOR;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.JhostTestSupport;
import com.ibm.pdtools.common.component.jhost.JhostTestSupport.TestEndpoint;
import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.comms.PDContext;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.registery.HostRegistry;
import com.ibm.pdtools.common.component.jhost.registery.RegistryLocator;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.CommonServerStandIn;

/** The connection pool: reuse, dead connections, and closing by host and by endpoint. */
class ConnPoolTest {
	/**
	 * The pool is one instance for the whole process, so each test uses its own host name to keep
	 * its connections apart from the others.
	 */
	private static final ConnPoolManagerJhost POOL = ConnPoolManagerJhost.instance();
	private CommonServerStandIn server;

	@BeforeEach
	void start() throws Exception {
		server = JhostTestSupport.standIn(HostType.ZOS, false, "1.3");
	}

	@AfterEach
	void stop() throws IOException {
		server.close();
	}

	private CommonConnectionJhost get(TestEndpoint endpoint) throws Exception {
		return POOL.getConnection(endpoint.host, endpoint, endpoint.context("pw1"), MONITOR);
	}

	@Test
	void liveConnectionIsReusedAndDeadOneReplaced() throws Exception {
		TestEndpoint endpoint = new TestEndpoint("pool-reuse", server.getPort());
		CommonConnectionJhost first = get(endpoint);
		assertTrue(POOL.hasConnectionInUse(endpoint));
		assertTrue(POOL.hasConnectionInUse(endpoint.host));
		// close hands the connection back instead of ending it. Afterwards the endpoint shows
		// nothing in use, yet the next get returns the same object, locked for its new user.
		first.close();
		assertFalse(POOL.hasConnectionInUse(endpoint));

		CommonConnectionJhost again = get(endpoint);
		assertSame(first, again);
		assertTrue(again.isLocked());
		again.close();

		// Force-closing the pooled connection's socket makes it dead, so the next get must build a
		// new one.
		again.forceConnectionClose();
		CommonConnectionJhost fresh = get(endpoint);
		assertNotSame(first, fresh);
		fresh.close();
		// The connection is already back in the pool, so closing by endpoint is what shuts its
		// socket.
		POOL.closeAllConnectionsForEndpoint(endpoint);
		assertTrue(fresh.getSocketIOJhost().isClosed());
	}

	@Test
	void removingTheHostClosesItsConnections() throws Exception {
		TestEndpoint endpoint = new TestEndpoint("pool-removed", server.getPort());
		TestEndpoint other = new TestEndpoint("pool-other", server.getPort());
		HostRegistry registry = RegistryLocator.instance().getHostRegistry();
		registry.add(endpoint.host);
		CommonConnectionJhost connection = get(endpoint);
		CommonConnectionJhost otherConnection = get(other);
		// Removing the host from the registry is expected to close only that host's connections.
		// The other host's connection stays open until it is closed by host.
		registry.remove(endpoint.host);
		assertTrue(connection.getSocketIOJhost().isClosed());
		assertFalse(otherConnection.getSocketIOJhost().isClosed());
		POOL.closeAllConnections(other.host);
		assertTrue(otherConnection.getSocketIOJhost().isClosed());
	}

	@Test
	void connectionWithUnreadBytesIsReplaced() throws Exception {
		TestEndpoint endpoint = new TestEndpoint("pool-unread", server.getPort());
		CommonConnectionJhost unread = get(endpoint);
		unread.writePacket(20, "VER", null, MONITOR); // the reply is left unread
		unread.close();
		// Waits up to about 5 seconds (500 tries of 10 ms) for the reply to reach the socket, so
		// the pool sees unread bytes when it next hands the connection out.
		for (int i = 0; i < 500 && unread.getSocketIOJhost().bytesAvailable() == 0; i++) {
			Thread.sleep(10);
		}
		// The pool is expected to notice the leftover bytes, close that connection and open a
		// fresh one, even with no monitor given.
		CommonConnectionJhost fresh = POOL.getConnection(endpoint.host, endpoint, endpoint.context("pw1"), null);
		assertNotSame(unread, fresh);
		assertTrue(unread.getSocketIOJhost().isClosed());
		assertFalse(fresh.getSocketIOJhost().isClosed());
		fresh.close();
	}

	@Test
	void failedConnectIsNoLongerInProgress() throws Exception {
		TestEndpoint endpoint = new TestEndpoint("pool-failed", server.getPort());
		// The refused logon must also clear the in-progress mark, or the endpoint would still show
		// as in use.
		assertThrows(CommunicationException.class,
				() -> POOL.getConnection(endpoint.host, endpoint, endpoint.context("no"), MONITOR));
		assertFalse(POOL.hasConnectionInUse(endpoint));
	}

	@Test
	void closingAHostWhileItConnectsWithoutAMonitor() throws Exception {
		CountDownLatch connecting = new CountDownLatch(1);
		CountDownLatch proceed = new CountDownLatch(1);
		// The overridden getNewConnection signals that a connect has started and then waits, so
		// the host can be closed while the connect is in progress.
		TestEndpoint slow = new TestEndpoint("pool-slow", server.getPort()) {
			@Override
			public CommonConnectionJhost getNewConnection(IPDHost pdHost, PDContext context, IHowIsGoing howIs)
					throws InterruptedException, CommunicationException {
				connecting.countDown();
				proceed.await();
				return super.getNewConnection(pdHost, context, howIs);
			}
		};
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// a connect without a progress monitor
			Future<CommonConnectionJhost> connect = executor.submit(() -> POOL.getConnection(slow.host, slow, null, null));
			// Once the connect is under way, closing the host's connections and then letting the
			// connect proceed must not make it fail or hang. get returns the connection, which
			// close then hands back.
			connecting.await();
			POOL.closeAllConnections(slow.host);
			proceed.countDown();
			connect.get().close();
		} finally {
			// Counting down again releases the worker if an earlier step threw; a latch already at
			// zero stays at zero.
			proceed.countDown();
			executor.shutdown();
		}
	}
}
