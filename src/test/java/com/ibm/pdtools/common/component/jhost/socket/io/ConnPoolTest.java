package com.ibm.pdtools.common.component.jhost.socket.io;

import static com.ibm.pdtools.common.component.jhost.JhostTestSupport.MONITOR;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.JhostTestSupport;
import com.ibm.pdtools.common.component.jhost.JhostTestSupport.TestEndpoint;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.registery.HostRegistry;
import com.ibm.pdtools.common.component.jhost.registery.RegistryLocator;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.CommonServerStandIn;

/** The connection pool: reuse, dead connections, and closing by host and by endpoint. */
class ConnPoolTest {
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
		first.close();
		assertFalse(POOL.hasConnectionInUse(endpoint));

		CommonConnectionJhost again = get(endpoint);
		assertSame(first, again);
		assertTrue(again.isLocked());
		again.close();

		again.forceConnectionClose();
		CommonConnectionJhost fresh = get(endpoint);
		assertNotSame(first, fresh);
		fresh.close();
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
		registry.remove(endpoint.host);
		assertTrue(connection.getSocketIOJhost().isClosed());
		assertFalse(otherConnection.getSocketIOJhost().isClosed());
		POOL.closeAllConnections(other.host);
		assertTrue(otherConnection.getSocketIOJhost().isClosed());
	}
}
