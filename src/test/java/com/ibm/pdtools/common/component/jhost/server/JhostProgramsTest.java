/*
 * Checks the broadcast and listen programs end to end over loopback sockets. A
 * JhostBroadcastThread sends text to a port. A JhostListenThread, run on the test thread against
 * the accepted socket, prints what it received to System.out, and listenOnce captures that output.
 * The second test drives JhostBroadcast.main through system properties: a list file of target
 * addresses, and a fallback address used when the list cannot be read.
 */
package com.ibm.pdtools.common.component.jhost.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Framed messages from the broadcast side to the listening side. */
class JhostProgramsTest {

	/** Accepts one connection on the server socket and returns what a JhostListenThread prints for it. */
	private static String listenOnce(ServerSocket server) throws Exception {
		// System.out is swapped for a UTF-8 buffer so the listener's printing can be compared. The
		// finally block puts it back even if run throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (java.net.Socket socket = server.accept()) {
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			// run is called directly rather than start, so the listener has finished before the
			// captured text is read.
			new JhostListenThread(socket).run();
		} finally {
			System.setOut(stdout);
		}
		return printed.toString("UTF-8");
	}

	@Test
	void messageArrivesWhole() throws Exception {
		// 20000 'x' characters after an embedded newline make a large message. The test checks
		// that it arrives whole, followed by one line separator.
		String text = "Hello\nsecond line " + new String(new char[20000]).replace('\0', 'x');
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new JhostBroadcastThread("127.0.0.1", server.getLocalPort(), text).start();
			assertEquals(text + System.lineSeparator(), listenOnce(server));
		}
	}

	@Test
	void broadcastReadsItsListOrFallsBack(@TempDir Path dir) throws Exception {
		Path list = dir.resolve("broadcast");
		Files.write(list, "127.0.0.1\n".getBytes("UTF-8"));
		// main is given no port, and the test expects its message on port 6001.
		try (ServerSocket server = new ServerSocket(6001, 5, InetAddress.getLoopbackAddress())) {
			System.setProperty(JhostBroadcast.LIST_PROPERTY, list.toString());
			JhostBroadcast.main(new String[0]);
			assertEquals("Hello", listenOnce(server).trim());

			System.setProperty(JhostBroadcast.LIST_PROPERTY, dir.resolve("missing").toString());
			System.setProperty(JhostBroadcast.FALLBACK_PROPERTY, "127.0.0.1");
			JhostBroadcast.main(new String[0]);
			String printed = listenOnce(server);
			// With the list file missing, the received text is expected to begin with the
			// NoSuchFileException text and to end with the line MSG=Hello.
			assertTrue(printed.startsWith("java.nio.file.NoSuchFileException"), printed);
			assertTrue(printed.trim().endsWith("\nMSG=Hello"), printed);
		} finally {
			// System properties are global to the JVM, so they are cleared for the tests that
			// follow.
			System.clearProperty(JhostBroadcast.LIST_PROPERTY);
			System.clearProperty(JhostBroadcast.FALLBACK_PROPERTY);
		}
	}
}
