/*
 * Wraps a log4j Logger per name, configuring log4j for the whole process the first time any
 * wrapper is built, under a shared lock, from a properties file loaded next to this class. The
 * static get methods each return a new anonymous subclass whose logToEclipse hook does nothing.
 * Every level method goes through log(level, logToEclipse, items), which joins the items into one
 * text, renders a trailing Throwable after it and hands the result to log4j. The loaded properties
 * are static, so setLogDir can reconfigure with every other setting kept; stack-trace filtering,
 * log-file lookup and manual rollover are extra helpers.
 */
package com.ibm.pdtools.common.component.jhost.logging;

import com.ibm.pdtools.common.component.jhost.prefs.PDCommonPreferencePageJhost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RendererSupport;

/**
 * Logger wrapping log4j, configured once from the bundled logging properties file.
 */
public abstract class PDLoggerJhost {



  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	public static final String CONFIG_FILE = "logging.properties";

	public static final String ID = "com.ibm.pdtools.common.component.core.logger";

	private static final String FQCN = PDLoggerJhost.class.getName();

	/**
	 * Set to true only after configuration succeeds; a failure leaves it false, so the next
	 * constructor tries again.
	 */
	public static boolean log4jConfigured = false;
	/**
	 * Lets only one thread at a time check the flag and load the configuration.
	 */
	private static Object configurationLock = new Object();

	private Logger logger;

	/**
	 * Each call builds a new wrapper; because its hook is empty, messages reach only log4j.
	 */
	private static PDLoggerJhost getInstance(String name) {
		return new PDLoggerJhost(name) {
			@Override
			protected void logToEclipse(Level level, String msg, Throwable t) {
			}
		};
	}

	public static PDLoggerJhost get(Class<?> clazz) {
		return getInstance(Objects.requireNonNull(clazz).getName());
	}

	public static PDLoggerJhost get(Object o) {
		return getInstance(Objects.requireNonNull(o).getClass().getName());
	}

	static PDLoggerJhost get(String name) {
		return getInstance(Objects.requireNonNull(name));
	}

	/**
	 * Filled from the config file on first construction and reused by setLogDir, so changing the
	 * directory keeps all other settings.
	 */
	private static Properties properties = new Properties();

	protected void setLogDir(String dir) {

		String oldDir = properties.getProperty("log.dir");

		// Compared as File paths, so a stored "logs/" and a new "logs" count as equal and log4j is
		// not reconfigured.
		if (oldDir == null || !new File(dir).equals(new File(oldDir))) {
			properties.setProperty("log.dir", dir + File.separator);
			new PropertyConfigurator().doConfigure(properties, Logger.getRootLogger().getLoggerRepository());
		}
	}

	/**
	 * Returning null keeps log.dir as the file sets it. The constructor calls this before a
	 * subclass's own fields are initialised.
	 */
	protected String getLogDir() {
		return null;
	}

	protected PDLoggerJhost(String name) {
		synchronized (configurationLock) {
			if (!log4jConfigured) {
				try {
					// If the resource is missing, getResource returns null and the resulting
					// exception is handled by the catch below like any other failure.
					try (InputStream config = PDLoggerJhost.class.getResource(CONFIG_FILE).openStream()) {
						properties.load(config);
					}
					String dir = getLogDir();
					if (dir != null)
						properties.setProperty("log.dir", dir + File.separator);
					new PropertyConfigurator().doConfigure(properties, Logger.getRootLogger().getLoggerRepository());
					log4jConfigured = true;
					Pattern interestingClasses = Pattern.compile("^com\\.ibm\\.(etools\\.f.\\..*|fmi\\..*|pdtools\\..*)");
					ThrowableRenderer.setInterestingClasses(interestingClasses);
				} catch (Exception e) {
					String msg = "Failed to configure logging settings";
					System.err.println("PDLogger internal " + Level.ERROR.toString() + ": " + msg);
					if (e != null)
						e.printStackTrace(System.err);

					logToEclipse(Level.ERROR, msg, e);
					// Constructing fails rather than handing out a wrapper over unconfigured
					// log4j; the flag stays false.
					throw new RuntimeException(msg, e);
				}
			}
		}
		if (name == null) {
			name = "--LoggerNameNotSet--";
		}
		this.logger = Logger.getLogger(name);
		// Every construction resets the global root level from the preference, and the environment
		// variable can then raise it to ALL.
		enableLogging(PDCommonPreferencePageJhost.getDebugMode());

		// A client-side-logging environment variable set to "on" turns on all logging.
		String csl = System.getenv("client-side-logging");
		if (csl != null && "on".equals(csl))
			enableLogging(true);
	}

	/**
	 * Returns null, after logging an error, when PLUGINFILE is absent, is not a rolling file
	 * appender, or has no file name.
	 */
	public File getLogFile() {
		Appender appender = Logger.getRootLogger().getAppender("PLUGINFILE");
		if (appender instanceof RollingFileAppender) {
			RollingFileAppender rfa = (RollingFileAppender) appender;
			String name = rfa.getFile();
			if (name != null)
				return new File(name);
		}

		error("The logger has not been initialized correctly. The PLUGINFILE appender was not found.");
		return null;
	}

	public static String filteredTrace(StackTraceElement[] trace) {

		StringBuilder sb = new StringBuilder();
		for (StackTraceElement e : filteredTraceArray(trace)) {
			sb.append(" <-- ").append(e).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Keeps, in their original order, the frames whose text contains "ibm" in any case; a
	 * java.lang frame, for example, is dropped.
	 */
	public static StackTraceElement[] filteredTraceArray(StackTraceElement[] trace) {

		List<StackTraceElement> filtered = new ArrayList<StackTraceElement>();

		for (StackTraceElement e : trace) {
			if (e.toString().toLowerCase().contains("ibm")) {
				filtered.add(e);
			}
		}
		return filtered.toArray(new StackTraceElement[0]);
	}

	/**
	 * Changes the root level for all wrappers: true gives ALL, false gives ERROR, which hides WARN
	 * and below.
	 */
	public static void enableLogging(boolean enabled) {
		if (enabled) {
			Logger.getRootLogger().setLevel(Level.ALL);
		} else {
			Logger.getRootLogger().setLevel(Level.ERROR);
		}
	}

	private void log(Level level, Object... items) {
		log(level, true, items);
	}

	/**
	 * Example: items ("Count: ", 3, ex) give "Count: 3", a line break, then ex rendered. Only the
	 * last item is taken as the exception; a Throwable elsewhere is rendered as text, and null or
	 * empty items are skipped. A null level becomes ERROR.
	 */
	public void log(Level level, boolean logToEclipse, Object... items) {
		StringWriter sw = new StringWriter();
		PrintWriter p = new PrintWriter(sw);
		Throwable t = null;
		StringBuffer msg = new StringBuffer();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// A Throwable passed alone has i == 0, so no blank line comes before its trace.
				if (i == items.length - 1 && (items[i] instanceof Throwable)) {
					if (i > 0) {
						p.println();
					}
					t = (Throwable) items[i];
				} else {
					String strMsg = renderMessageToString(items[i]);
					if (strMsg != null && !strMsg.isEmpty()) {
						msg.append(strMsg);
					}
				}
			}
		}
		if (msg.length() > 0) {
			p.print(msg.toString());
			if (t != null) {
				p.println();
			}
		}
		if (t != null) {
			ThrowableRenderer.doRender(p, t);
		}
		if (level == null) {
			level = Level.ERROR;
		}
		if (logger != null)
			logger.log(FQCN, level, sw.getBuffer().toString(), null);

		if (logToEclipse) {
			// The hook gets the message without the trace, plus the Throwable itself.
			logToEclipse(level, msg.toString(), t);
		}
	}

	protected abstract void logToEclipse(Level level, String msg, Throwable t);

	/**
	 * Objects other than String use log4j's renderer map when the repository supports one, else
	 * toString; null gives null, which log skips.
	 */
	private String renderMessageToString(Object msg) {
		if (msg != null) {
			if (msg instanceof String) {
				return (String) msg;
			} else {
				LoggerRepository repository = logger.getLoggerRepository();
				if (repository instanceof RendererSupport) {
					return ((RendererSupport) repository).getRendererMap().findAndRender(msg);
				} else {
					return msg.toString();
				}
			}
		}
		return null;
	}

	/**
	 * These checks let callers skip building costly messages when the level is off for this
	 * logger.
	 */
	public boolean trace() {
		return logger.isEnabledFor(Level.TRACE);
	}

	public void trace(Object... items) {
		log(Level.TRACE, items);
	}

	public void trace(Object msg) {
		log(Level.TRACE, msg);
	}

	public void trace(Throwable t) {
		log(Level.TRACE, t);
	}

	/**
	 * The Throwable is passed last so log treats it as the exception; every level method here
	 * sends messages to the hook as well.
	 */
	public void trace(Object msg, Throwable t) {
		log(Level.TRACE, msg, t);
	}

	public boolean debug() {
		return logger.isEnabledFor(Level.DEBUG);
	}

	public void debug(Object... items) {
		log(Level.DEBUG, items);
	}

	public void debug(Object msg) {
		log(Level.DEBUG, msg);
	}

	public void debug(Throwable t) {
		log(Level.DEBUG, t);
	}

	public void debug(Object msg, Throwable t) {
		log(Level.DEBUG, msg, t);
	}

	public boolean info() {
		return logger.isEnabledFor(Level.INFO);
	}

	public void info(Object... items) {
		log(Level.INFO, items);
	}

	public void info(Object msg) {
		log(Level.INFO, msg);
	}

	public void info(Throwable t) {
		log(Level.INFO, t);
	}

	public void info(Object msg, Throwable t) {
		log(Level.INFO, msg, t);
	}

	public boolean warn() {
		return logger.isEnabledFor(Level.WARN);
	}

	public void warn(Object... items) {
		log(Level.WARN, items);
	}

	public void warn(Object msg) {
		log(Level.WARN, msg);
	}

	public void warn(Throwable t) {
		log(Level.WARN, t);
	}

	public void warn(Object msg, Throwable t) {
		log(Level.WARN, msg, t);
	}

	public boolean error() {
		return logger.isEnabledFor(Level.ERROR);
	}

	public void error(Object... items) {
		log(Level.ERROR, items);
	}

	public void error(Object msg) {
		log(Level.ERROR, msg);
	}

	public void error(Throwable t) {
		log(Level.ERROR, t);
	}

	public void error(Object msg, Throwable t) {
		log(Level.ERROR, msg, t);
	}

	public String getName() {
		return logger.getName();
	}

	/**
	 * A new Throwable captures the current stack and is logged as the trailing exception; the
	 * one-argument form uses DEBUG.
	 */
	public void printCurrentStackTrace(Level level, String msg) {
		log(level, msg, new Throwable());
	}

	public void printCurrentStackTrace(String msg) {
		printCurrentStackTrace(Level.DEBUG, msg);
	}

	/**
	 * Handles each rolling file appender on the root logger: it creates a missing file and reports
	 * a file that cannot be read or written.
	 */
	public void rolloverPluginLog() {
		@SuppressWarnings("unchecked")
		Enumeration<Appender> appenders = Logger.getRootLogger().getAllAppenders();
		while (appenders.hasMoreElements()) {

			try {

				Appender appender = appenders.nextElement();
				if (appender instanceof RollingFileAppender) {
					RollingFileAppender rfa = (RollingFileAppender) appender;
					String file = rfa.getFile();

					/*
					 * A manual roll over is only done if the log file has content.
					 */

					if (file != null) {

						File logFile = new File(file);
						try {
							if (!logFile.exists()) {
								trace("The log file was created: " + file);
								logFile.createNewFile();
							}

							if (!logFile.canRead())
								error("The log file is not readable: ", file, ". Please enable read access to the file.");
							else if (!logFile.canWrite())
								error("The log file is not writable: ", file, ". Please enable write access to the file.");

						} catch (IOException e) {
							error("Could not create a new log file: ", e);
						}

						// Rolls over only when the file has content, so empty logs are not turned
						// into backups.
						if (logFile.length() > 0) {
							debug("Manually rolling over log: " + logFile.getAbsolutePath());
							rfa.rollOver();
							debug("Manual rollover of log completed: " + logFile.getAbsolutePath());
						} else
							debug("Log was empty, manual roll over aborted: " + logFile.getAbsolutePath());

					} else {
						trace(rfa == null ? "null" : rfa + ": logger file name not set ( it was " + null + ") can't rollover.");
					}
				}

			} catch (NullPointerException e) {
				error(e);
			}
		}
	}

	/**
	 * Checks the root logger, unlike trace(), which checks this wrapper's own logger.
	 */
	public static boolean isTraceEnabled() {
		return Logger.getRootLogger().isTraceEnabled();
	}
}
