/*
 * Checks that the jhost logger writes to jhost.log under the default work area, and that a
 * rollover moves the current contents to a ".1" file and starts the log afresh. It also checks the
 * one-line, many-line and short forms that ThrowableRenderer makes of throwables. The marker must
 * be logged before the rollover, so that the old file and the new file can be told apart.
 */
package com.ibm.pdtools.common.component.jhost.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The log file under PDTools/, its rollover, and the throwable renderings. */
class LoggingTest {

	/**
	 * Reads the whole file as UTF-8, so the assertions see the text the logger wrote.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	void loggerWritesAndRollsOverItsFile() throws Exception {
		PDLoggerJhost logger = PDLoggerJhost.get(LoggingTest.class);
		File logFile = logger.getLogFile();
		assertEquals(new File(JhostFileAppender.DEFAULT_WORKAREA, "jhost.log").getAbsoluteFile(), logFile);

		logger.error("marker before rollover", new IllegalStateException("boom"));
		String logged = read(logFile);
		// The expected line holds the level, the thread name in brackets and the class the logger
		// was got for.
		assertTrue(logged.contains("ERROR [main] " + LoggingTest.class.getName()), logged);
		assertTrue(logged.contains("marker before rollover"), logged);
		assertTrue(logged.contains("IllegalStateException: boom"), logged);

		logger.rolloverPluginLog();
		assertTrue(read(new File(logFile.getPath() + ".1")).contains("marker before rollover"));
		assertFalse(read(logFile).contains("marker before rollover"));
	}

	@Test
	void throwableOneLiners() {
		// Expected: leading whitespace and blank lines are skipped, only the first non-blank line
		// is kept and a trailing colon is dropped. "\n  first line:\nsecond" gives "Error: first
		// line". With no message, or a blank one, the simple class name is used.
		assertEquals("Error: first line", ThrowableRenderer.renderLocalizedOneLiner(new Exception("\n  first line:\nsecond")));
		assertEquals("Error: IllegalStateException", ThrowableRenderer.renderLocalizedOneLiner(new IllegalStateException()));
		assertEquals("Error: Exception", ThrowableRenderer.renderLocalizedOneLiner(new Exception(" \n ")));
		assertEquals("[Error: Exception]", java.util.Arrays.toString(ThrowableRenderer.renderLocalizedManyLiner(new Exception("\r\n"))));
		// Arrays.toString prints the many-liner's array, and the expected "[Error: one, two]"
		// shows that nothing after the blank line, here "three", appears.
		assertEquals("[Error: one, two]",
				java.util.Arrays.toString(ThrowableRenderer.renderLocalizedManyLiner(new Exception("one\ntwo\n \nthree"))));
		// The short form is the simple class name and message, with each cause on its own "Caused
		// by:" line and no stack frames.
		assertEquals("RuntimeException: outer\nCaused by: Exception: inner",
				ThrowableRenderer.renderShortForm(new RuntimeException("outer", new Exception("inner"))).toString());
	}
}
