/*
 * Provides shared fixtures for the tests: a started CommonServerStandIn server with two users,
 * credentials for u1, the certificate from the test key store, and caller-side endpoint and
 * connection classes. The static block registers the truster once, when this class is first
 * initialized. Its answer is steered through TRUST, and its calls are counted in TRUSTER_ASKED.
 * TestEndpoint builds TestConnections, which record every command they write and reject any server
 * whose version message does not start with SERVERVERSION=1.3.
 */
package com.ibm.pdtools.common.component.jhost;

import com.ibm.pdtools.common.component.jhost.comms.AuthDetails;
import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.comms.PDContext;
import com.ibm.pdtools.common.component.jhost.core.model.IPDConnectEndpoint;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.core.model.PDHostJhost;
import com.ibm.pdtools.common.component.jhost.socket.io.CommonConnectionJhost;
import com.ibm.pdtools.common.component.jhost.util.HowIsGoing;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CommonServerStandIn;

/**
 * What the tests share: the stand-in server, the caller's endpoint and connection classes, and
 * the one certificate truster that a JVM may register.
 */
public class JhostTestSupport {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/**
	 * One monitor shared by every test and every TestConnection.
	 */
	public static final IHowIsGoing MONITOR = new HowIsGoing();
	/**
	 * Read on each truster call; a test sets it to false to refuse certificates and must set it
	 * back to true, since the value is shared by all tests.
	 */
	public static final AtomicBoolean TRUST = new AtomicBoolean(true);
	/**
	 * Never reset, so tests read it before a step and compare afterwards rather than expecting an
	 * absolute count.
	 */
	public static final AtomicInteger TRUSTER_ASKED = new AtomicInteger();

	static {
		// Runs once per JVM when the class is initialized, so every test that touches
		// JhostTestSupport gets the same truster.
		PDToolsCommonServerClientJhost.setCertificateTruster(cert -> {
			TRUSTER_ASKED.incrementAndGet();
			return TRUST.get();
		});
	}

	/** A started stand-in on a free port with users u1/pw1 and old/pw (expired). */
	public static CommonServerStandIn standIn(HostType hostType, boolean secured, String version) throws Exception {
		// Port 0 lets the server pick a free port, read back with getPort(); the third addUser
		// argument marks old as expired; start() comes last, so both users exist before any client
		// connects.
		return new CommonServerStandIn(0, hostType, secured, version).addUser("u1", "pw1", false)
				.addUser("old", "pw", true).start();
	}

	/** Whether the clients close every connection to the server within 5 seconds. */
	public static boolean clientsClosed(CommonServerStandIn server) throws InterruptedException {
		// Up to 50 sleeps of 100 ms each; the check after the loop gives the answer, so a session
		// that closes during the last sleep still passes.
		for (int i = 0; i < 50 && server.getOpenSessions() > 0; i++) {
			Thread.sleep(100);
		}
		return server.getOpenSessions() == 0;
	}

	/**
	 * Profile p and user u1 are fixed and only the password varies; pw1 is the password the server
	 * accepts.
	 */
	public static AuthDetails login(String password) {
		return new AuthDetails("p", "u1", password);
	}

	public static X509Certificate standInCertificate() throws Exception {
		// Reads standin.p12 from the test classpath with password standin and returns the
		// certificate stored under alias standin.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = JhostTestSupport.class.getResourceAsStream("/standin.p12")) {
			keyStore.load(in, "standin".toCharArray());
		}
		return (X509Certificate) keyStore.getCertificate("standin");
	}

	/** A caller's connection class; it remembers the commands that it sends. */
	public static class TestConnection extends CommonConnectionJhost {
		/**
		 * Commands in the order they were written, one per line.
		 */
		public final StringBuilder sent = new StringBuilder();

		public TestConnection(IPDHost host, IPDConnectEndpoint endpoint, AuthDetails auth)
				throws CommunicationException, InterruptedException {
			super(host, endpoint, true, auth, MONITOR);
		}

		@Override
		public void checkVersionCompatibility(String returnMsg, IPDHost host, IPDConnectEndpoint endpoint)
				throws CommunicationException {
			// Any other version message aborts the connection, with the message itself as the
			// exception text.
			if (!returnMsg.startsWith("SERVERVERSION=1.3")) {
				throw new CommunicationException(returnMsg);
			}
		}

		@Override
		protected void writePacket(int functionCode, String input, String data, IHowIsGoing howIsGoing)
				throws java.io.IOException {
			// Recorded before the real write, so a command shows up even if the write then throws.
			sent.append(input).append('\n');
			super.writePacket(functionCode, input, data, howIsGoing);
		}
	}

	/** A caller's endpoint on one host, making TestConnections. */
	public static class TestEndpoint implements IPDConnectEndpoint {
		public final PDHostJhost host;

		public TestEndpoint(String hostID, int port) {
			// Always the loopback address, with the given port.
			host = PDHostJhost.create(hostID, "127.0.0.1", port);
		}

		public String getComponentName() {
			return "TST";
		}

		public String getSubsystemID() {
			return "SS01";
		}

		public String getConfigurationID() {
			return "TESTCFG";
		}

		public boolean endPointPDHost(IPDHost pdHost) {
			return host.equals(pdHost);
		}

		@Deprecated
		public CommonConnectionJhost getNewConnection(IPDHost pdHost, IHowIsGoing howIs)
				throws InterruptedException, CommunicationException {
			// Delegates with a null context, which the three-argument form turns into u1/pw1.
			return getNewConnection(pdHost, null, howIs);
		}

		public CommonConnectionJhost getNewConnection(IPDHost pdHost, PDContext context, IHowIsGoing howIs)
				throws InterruptedException, CommunicationException {
			return new TestConnection(pdHost, this, context == null ? login("pw1") : context.getAuthDetails());
		}

		public PDContext context(String password) {
			// The context carries this endpoint's host id, name and port, with user u1 and the
			// given password.
			return new PDContext(host.getHostID(), host.getHostName(), host.getPort(), "u1", password,
					PDHostJhost::create);
		}
	}
}
