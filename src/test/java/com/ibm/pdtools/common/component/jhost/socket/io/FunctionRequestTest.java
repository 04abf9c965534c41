package com.ibm.pdtools.common.component.jhost.socket.io;

import static com.ibm.pdtools.common.component.jhost.JhostTestSupport.MONITOR;
import static com.ibm.pdtools.common.component.jhost.JhostTestSupport.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.JhostTestSupport;
import com.ibm.pdtools.common.component.jhost.JhostTestSupport.TestConnection;
import com.ibm.pdtools.common.component.jhost.JhostTestSupport.TestEndpoint;
import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.core.model.Result;
import com.ibm.pdtools.common.component.jhost.socket.response.GetRecResponsePacket;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.CommonServerStandIn;

/** Function requests and their follow-up packets through a caller's connection class. */
class FunctionRequestTest {
	private CommonServerStandIn server;
	private TestEndpoint endpoint;

	@BeforeEach
	void start() throws Exception {
		server = JhostTestSupport.standIn(HostType.ZOS, true, "1.3");
		endpoint = new TestEndpoint("functions", server.getPort());
	}

	@AfterEach
	void stop() throws IOException {
		server.close();
	}

	/**
	 * Runs one command with its output going to a StringWriter and checks the rc, showing the
	 * output as the failure message. It returns the output text.
	 */
	private static String run(CommonConnectionJhost connection, String command, String data, int rc) throws Exception {
		StringWriter output = new StringWriter();
		Result<StringBuffer> result = connection.executeUtilityFunction(command, data, output, MONITOR);
		assertEquals(rc, result.getRC(), output.toString());
		return output.toString();
	}

	@Test
	void ver() throws Exception {
		try (TestConnection connection = new TestConnection(endpoint.host, endpoint, login("pw1"))) {
			assertEquals("COMMON SERVER STAND-IN VERSION 1.3\n", run(connection, "VER", null, 0));
			assertEquals("TST ", server.getLogons().get(0).replaceAll(".*COMP=(.{4}).*", "$1"));
			assertEquals("1.3", endpoint.host.getIPVServerProperties().get("SERVERVERSION"));
		}
	}

	@Test
	void outputOverSeveralPackets() throws Exception {
		try (TestConnection connection = new TestConnection(endpoint.host, endpoint, login("pw1"))) {
			assertEquals("a\nb\nc\nd\ne\n", run(connection, "LIST", "a\nb\nc\nd\ne", 0));
			assertEquals("LIST\nGETREC\nGETREC\n", connection.sent.toString());

			// With raw XML errors on, the follow-ups go out as GETRECX and each line comes back
			// wrapped in a message element.
			connection.setXMLErrorsRaw(true, MONITOR);
			assertEquals("<message>a</message>\n<message>b</message>\n<message>c</message>\n",
					run(connection, "LIST", "a\nb\nc", 0));
			assertTrue(connection.sent.toString().endsWith("LIST\nGETRECX\n"), connection.sent.toString());

			connection.setXMLErrorsRaw(false, MONITOR);
			assertEquals("UNKNOWN COMMAND NOPE\n", run(connection, "NOPE", null, 8));
		}
	}

	/** Takes the follow-up data away before the library asks for it, so the server has none left. */
	static class DrainedConnection extends TestConnection {
		DrainedConnection(TestEndpoint endpoint) throws CommunicationException, InterruptedException {
			super(endpoint.host, endpoint, login("pw1"));
		}

		@Override
		protected void writePacket(int functionCode, String input, String data, IHowIsGoing howIsGoing) throws IOException {
			if (functionCode == PDI_GetRec) {
				super.writePacket(functionCode, input, data, howIsGoing);
				try {
					// Building the response packet reads its header and gives the packet's total
					// size. The rest of the body, that total minus HEADER_SIZE, is then read and
					// thrown away.
					GetRecResponsePacket drained = new GetRecResponsePacket(socketIO, howIsGoing);
					socketIO.readBytes(new byte[drained.getTotalBytes() - HEADER_SIZE], drained.getTotalBytes() - HEADER_SIZE,
							howIsGoing);
				} catch (CommunicationException | InterruptedException e) {
					throw new IOException(e);
				}
			}
			// Runs for every function code. For a GETREC this is the second send, and its reply is
			// left for the library to read.
			super.writePacket(functionCode, input, data, howIsGoing);
		}
	}

	@Test
	void returnCodeAboveEightEndsTheFollowUps() throws Exception {
		try (TestConnection connection = new DrainedConnection(endpoint)) {
			// With one reply swallowed, the expected result is rc 12 and only the lines "a" and
			// "b".
			assertEquals("a\nb\n", run(connection, "LIST", "a\nb\nc", 12));
			// No bytes may be left on the socket; otherwise the next request would read a stale
			// reply.
			assertEquals(0, connection.bytesAvailable(MONITOR));
		}
	}

	@Test
	void settingsAreSentOnce() throws Exception {
		try (TestConnection connection = new TestConnection(endpoint.host, endpoint, login("pw1"))) {
			// Asking twice for the same setting sends it once. Switching XML messages back off
			// sends a new SETF, as the sent log shows.
			assertEquals(0, connection.setHeaderPagesOff(MONITOR).getRC());
			assertEquals(0, connection.setHeaderPagesOff(MONITOR).getRC());
			assertEquals(0, connection.setXMLErrorsRaw(true, MONITOR).getRC());
			assertEquals(0, connection.setXMLErrorsRaw(true, MONITOR).getRC());
			assertEquals(0, connection.setXMLErrorsRaw(false, MONITOR).getRC());
			assertEquals("SET HEADERPG=NO\nSETF XMLMSG=ON\nSETF XMLMSG=OFF\n", connection.sent.toString());
		}
	}

	@Test
	void pingAndIsClosed() throws Exception {
		try (TestConnection connection = new TestConnection(endpoint.host, endpoint, login("pw1"))) {
			assertFalse(connection.isClosed(MONITOR));
			assertEquals(0, connection.pingServer(new StringWriter(), MONITOR).getRC());
			connection.lock();
			assertFalse(connection.isClosed(MONITOR));
			// Across the two isClosed calls and the ping, exactly two VER commands are expected to
			// be sent.
			assertEquals("VER\nVER\n", connection.sent.toString());
			connection.unlock();

			// After the socket is force-closed, isClosed reports true and a ping fails with rc 8.
			connection.forceConnectionClose();
			assertTrue(connection.isClosed(MONITOR));
			assertEquals(8, connection.pingServer(new StringWriter(), MONITOR).getRC());
		}
	}
}
