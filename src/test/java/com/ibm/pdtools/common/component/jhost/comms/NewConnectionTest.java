/*
 * Drives ConnectionUtilitiesJhost.newConnection, NewConnectionProviderJhost.checkConnection and
 * NonBlockingSocketIOJhost against a CommonServerStandIn server started for each test. The tests
 * cover a successful logon and the refusal texts, a port taken from a delegating host, and the
 * debug flag in the logon line. They also cover certificate checks on a secured server, the report
 * of the connection check, and choosing the local port from a configured range. Static settings
 * changed here, such as debug mode, TRUST and the local port preferences, are restored in finally
 * blocks because other tests share them.
 */
package com.ibm.pdtools.common.component.jhost.comms;

import static com.ibm.pdtools.common.component.jhost.JhostTestSupport.MONITOR;
import static com.ibm.pdtools.common.component.jhost.JhostTestSupport.login;
import static com.ibm.pdtools.common.component.jhost.JhostTestSupport.standIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.JhostTestSupport;
import com.ibm.pdtools.common.component.jhost.Messages;
import com.ibm.pdtools.common.component.jhost.PDToolsCommonServerClientJhost;
import com.ibm.pdtools.common.component.jhost.core.model.PDHostJhost;
import com.ibm.pdtools.common.component.jhost.prefs.PDCommonPreferencePageJhost;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.CommonServerStandIn;

/** Logon, secured logon, the connection check and the local port range, against the stand-in. */
class NewConnectionTest {

	/**
	 * Loopback address and the server's port, with no code page and type ZOS.
	 */
	private static HostDetails details(CommonServerStandIn server) {
		return new HostDetails("h1", "127.0.0.1", server.getPort(), "test host", null, HostType.ZOS);
	}

	/**
	 * Uses configuration CFG and the same null arguments as the successful logon, so only the
	 * credentials vary; the exception's text is returned for comparison.
	 */
	private static String logonError(CommonServerStandIn server, AuthDetails login) {
		return assertThrows(CommunicationException.class,
				() -> ConnectionUtilitiesJhost.newConnection(details(server), "CFG", null, login, null, MONITOR))
						.getMessage();
	}

	@Test
	void logon() throws Exception {
		try (CommonServerStandIn server = standIn(HostType.ZOS, false, "1.3")) {
			HostDetails hostDetails = details(server);
			NonBlockingSocketIOJhost socketIO = ConnectionUtilitiesJhost.newConnection(hostDetails, "CFG", null,
					login("pw1"), null, MONITOR);
			assertFalse(socketIO.isClosed());
			// The logon fills the server properties of the HostDetails passed to it, so the job
			// name is read back from that same object.
			assertEquals("STANDIN", hostDetails.getServerProperties().get(HostDetails.KEY_SERVER_JOB_NAME));
			// The server records each logon line; DEBUG=NO shows that debug mode is off by
			// default.
			assertEquals("user=u1 pass=pw1 config=CFG DEBUG=NO", server.getLogons().get(0));
			socketIO.close();
		}
	}

	@Test
	void logonRefusals() throws Exception {
		try (CommonServerStandIn server = standIn(HostType.ZOS, false, "1.3")) {
			assertEquals(MessageFormat.format(Messages.Connection_InvalidPassword, "u1"), logonError(server, login("no")));
			assertEquals(MessageFormat.format(Messages.Connection_UnknownUserErr, "nobody"),
					logonError(server, new AuthDetails("p", "nobody", "pw1")));
			// There is no dialog here to ask for a new password.
			assertEquals(Messages.Connection_ChangePasswordCancelled, logonError(server, new AuthDetails("p", "old", "pw")));
			// No AuthDetails and a function that yields null for the host leave the logon without
			// credentials, which gives the invalid-credentials text.
			assertEquals(Messages.CommunicationSecurityException_INVALID_CREDENTIALS,
					assertThrows(CommunicationException.class, () -> ConnectionUtilitiesJhost.newConnection(details(server),
							"CFG", null, null, theHost -> null, MONITOR)).getMessage());
			// each refused connection is closed
			assertTrue(JhostTestSupport.clientsClosed(server));
		}
		// A server reporting version 2.0 is refused with the incompatible-protocol text, and its
		// socket is closed too.
		try (CommonServerStandIn server = standIn(HostType.ZOS, false, "2.0")) {
			assertEquals(MessageFormat.format(Messages.Connection_IncompatibleProtocol, "V1.6", "PM67623"),
					logonError(server, login("pw1")));
			assertTrue(JhostTestSupport.clientsClosed(server));
		}
		// a wrapped exception tells its cause
		assertEquals("java.io.IOException: broken", new CommunicationException(new java.io.IOException("broken")).getMessage());
	}

	@Test
	void portZeroComesFromTheDelegatingHost() throws Exception {
		try (CommonServerStandIn server = standIn(HostType.ZOS, false, "1.3")) {
			// The host itself has port 0, and with no delegating host the logon fails with the
			// port-is-zero text.
			PDHostJhost host = PDHostJhost.create("delegated", "127.0.0.1", 0);
			assertEquals(Messages.PDToolsCommonServerPortIsZero, assertThrows(CommunicationException.class,
					() -> ConnectionUtilitiesJhost.newConnection(new HostDetails(host), "CFG", null, login("pw1"), null,
							MONITOR)).getMessage());
			// The delegating host answers the server's port for user u1 and 0 for anyone else;
			// after the logon the host's own port holds the value it answered.
			host.setDelegatingHost(auth -> "u1".equals(auth.getUsername()) ? server.getPort() : 0);
			ConnectionUtilitiesJhost.newConnection(new HostDetails(host), "CFG", null, login("pw1"), null, MONITOR).close();
			assertEquals(server.getPort(), host.getPort());
		}
	}

	@Test
	void debugModeReachesTheServer() throws Exception {
		try (CommonServerStandIn server = standIn(HostType.ZOS, false, "1.3")) {
			// Debug mode is static, so finally switches it off even when the assertion fails.
			PDCommonPreferencePageJhost.setDebugMode(true);
			ConnectionUtilitiesJhost.newConnection(details(server), "CFG", null, login("pw1"), null, MONITOR).close();
			assertTrue(server.getLogons().get(0).endsWith(" DEBUG=YES"), server.getLogons().get(0));
		} finally {
			PDCommonPreferencePageJhost.setDebugMode(false);
		}
	}

	@Test
	void securedLogonAsksTheTruster() throws Exception {
		// An empty known list keeps the certificate unknown, so the secured logon has to ask the
		// truster.
		PDToolsCommonServerClientJhost.getDefault().setKnownCertificates(new ArrayList<>());
		try (CommonServerStandIn server = standIn(HostType.ZOS, true, "1.3")) {
			JhostTestSupport.TRUST.set(true);
			int asked = JhostTestSupport.TRUSTER_ASKED.get();
			// try-with-resources closes the socket before the truster count is checked.
			try (NonBlockingSocketIOJhost socketIO = ConnectionUtilitiesJhost.newConnection(details(server), "CFG", null,
					login("pw1"), null, MONITOR)) {
				// the server's version message comes through the second TLS session
				assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertTrue(socketIO.readUnsignedInt(MONITOR) > 0));
			}
			// Compared with greater-than, so one truster call or more passes.
			assertTrue(JhostTestSupport.TRUSTER_ASKED.get() > asked);

			JhostTestSupport.TRUST.set(false);
			// The truster now refuses, so the same secured logon fails with the handshake error
			// text.
			assertEquals(Messages.NonBlockingSocketIO_SSL_HANDSHAKE_ERR, logonError(server, login("pw1")));
		} finally {
			JhostTestSupport.TRUST.set(true);
		}
	}

	@Test
	void checkConnectionReport() throws Exception {
		try (CommonServerStandIn server = standIn(HostType.ZOS, true, "1.3")) {
			StringBuilder report = new StringBuilder();
			List<String> extensions = new ArrayList<>();
			// A full check against the secured server passes, fills the extension list with
			// UTILITY, and ends its report with the NewConnectionProvider_40 text.
			assertTrue(NewConnectionProviderJhost.checkConnection(details(server), login("pw1"), report, extensions,
					new ConnectionUtilitiesJhost(), MONITOR), report.toString());
			assertEquals("[UTILITY]", extensions.toString());
			assertTrue(report.toString().endsWith(Messages.NewConnectionProvider_40), report.toString());

			report.setLength(0);
			// The report is cleared and reused; with a wrong password the check fails, and the
			// report's last line is the error indicator followed by the invalid-password text.
			assertFalse(NewConnectionProviderJhost.checkConnection(details(server), login("no"), report, extensions,
					new ConnectionUtilitiesJhost(), MONITOR));
			assertTrue(report.toString().endsWith(Messages.NewConnectionProvider_ErrorIndicator
					+ MessageFormat.format(Messages.Connection_InvalidPassword, "u1") + "\n"), report.toString());
		}
		int port;
		// The socket is closed as soon as its port is read, so nothing listens on that port during
		// the check below.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		StringBuilder report = new StringBuilder();
		assertFalse(NewConnectionProviderJhost.checkConnection(
				new HostDetails("h1", "127.0.0.1", port, null, null, HostType.ZOS), login("pw1"), report,
				new ArrayList<>(), new ConnectionUtilitiesJhost(), MONITOR));
		// The report must contain NewConnectionProvider_9 formatted with that port and host.
		assertTrue(report.toString().contains(MessageFormat.format(Messages.NewConnectionProvider_9, port, "127.0.0.1")),
				report.toString());
	}

	@Test
	void localPortRange() throws Exception {
		try (CommonServerStandIn server = standIn(HostType.ZOS, false, "1.3");
				ServerSocket taken = new ServerSocket(0)) {
			// min is a port held open by taken, so it cannot be bound locally during the test; the
			// range becomes min to min + 1.
			int min = taken.getLocalPort();
			PDCommonPreferencePageJhost.setSpecifyLocalPort(true);
			PDCommonPreferencePageJhost.setLocalPortMin(min);
			PDCommonPreferencePageJhost.setLocalPortMax(min + 1);
			// a range set above the next port starts at its minimum
			PDCommonPreferencePageJhost.currentLocalPort = min - 1000;
			assertEquals(min, PDCommonPreferencePageJhost.getCurrentLocalPortNumber());
			// The next port is set to min, which is taken, so the connection must step on to min +
			// 1.
			PDCommonPreferencePageJhost.currentLocalPort = min;
			// min is taken, so the next port of the range is used
			try (NonBlockingSocketIOJhost socketIO = new NonBlockingSocketIOJhost("127.0.0.1", server.getPort(), HostType.ZOS)) {
				assertEquals(min + 1, socketIO.getSocket().getLocalPort());
			}
			// a local host connection lets the system choose
			try (NonBlockingSocketIOJhost socketIO = new NonBlockingSocketIOJhost("127.0.0.1", server.getPort(),
					HostType.LOCAL_HOST)) {
				// Neither port of the range is used, since a LOCAL_HOST connection leaves the
				// local port to the system.
				assertTrue(socketIO.getSocket().getLocalPort() != min && socketIO.getSocket().getLocalPort() != min + 1);
			}
			// A range made of only the taken port leaves nothing to bind, so the constructor
			// throws once it has scanned the range.
			PDCommonPreferencePageJhost.setLocalPortMax(min);
			PDCommonPreferencePageJhost.currentLocalPort = min;
			assertTrue(assertThrows(CommunicationException.class,
					() -> new NonBlockingSocketIOJhost("127.0.0.1", server.getPort(), HostType.ZOS)).getMessage()
							.startsWith("Scanned all local port range"));
		} finally {
			// The local port preferences are static and are set back to off and 0 for the other
			// tests.
			PDCommonPreferencePageJhost.setSpecifyLocalPort(false);
			PDCommonPreferencePageJhost.setLocalPortMin(0);
			PDCommonPreferencePageJhost.setLocalPortMax(0);
		}
	}
}
