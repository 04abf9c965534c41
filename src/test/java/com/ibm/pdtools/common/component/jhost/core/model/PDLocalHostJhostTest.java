/*
 * Checks that executeOnHost on a PDLocalHostJhost runs a command string as a local process and
 * collects its output in one StringBuffer result. The first test covers normal output, error
 * output and a program that cannot be started. The second checks that a large amount of output on
 * either stream finishes within a time limit.
 */
package com.ibm.pdtools.common.component.jhost.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.JhostTestSupport;

import java.time.Duration;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** Commands on the local host run as local processes. */
class PDLocalHostJhostTest {

	@Test
	void commandOutputErrorOutputAndFailure() throws Exception {
		PDLocalHostJhost local = new PDLocalHostJhost();
		Result<StringBuffer> out = local.executeOnHost(null, "echo hello world", JhostTestSupport.MONITOR);
		assertEquals(0, out.getRC());
		assertEquals("hello world\n", out.getOutput().toString());

		Result<StringBuffer> err = local.executeOnHost(null, "ls /no-such-dir-here", JhostTestSupport.MONITOR);
		// A failing command still gives return code 0 here, because the test expects the process's
		// error text in the same output buffer and not an rc taken from the exit status.
		assertEquals(0, err.getRC());
		assertTrue(err.getOutput().toString().contains("/no-such-dir-here"), err.getOutput().toString());

		Result<StringBuffer> failed = local.executeOnHost(null, "/no/such/program", JhostTestSupport.MONITOR);
		// When the program cannot start at all, the expected rc is 8 and the output begins with
		// the IOException's text.
		assertEquals(8, failed.getRC());
		assertTrue(failed.getOutput().toString().startsWith("java.io.IOException"), failed.getOutput().toString());
	}

	@Test
	void outputLargerThanAPipeHolds() {
		PDLocalHostJhost local = new PDLocalHostJhost();
		String missing = String.join(" ", Collections.nCopies(2000, "/no-such-dir-here"));
		// The preemptive 30-second timeout turns a hang into a failure if a full pipe stalls the
		// process. seq prints 100000 lines, and ls prints one error line for each of the 2000
		// missing paths.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			assertEquals(100000, local.executeOnHost(null, "seq 1 100000", JhostTestSupport.MONITOR).getOutput()
					.toString().split("\n").length);
			assertEquals(2000, local.executeOnHost(null, "ls " + missing, JhostTestSupport.MONITOR).getOutput()
					.toString().split("\n").length);
		});
	}
}
