package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * A collection of methods that safely run runnables, and log any {@link Error}s, {@link Exception}s (and other {@link Throwable}s) that occur, with their {@link Throwable#getMessage()} results. 
 *
 */
public abstract class PDSafeRunner {
	private static PDLoggerJhost logger;
	
	/**
	 * Gets the logger of this class
	 * @return the logger, created on first use
	 */
	private static PDLoggerJhost getLogger()
	{
		// Created on first use, which with the shown code is the first time an error is logged.
		if(logger==null)
			logger = PDLoggerJhost.get(PDSafeRunner.class);
		return logger;
	}
	
	/**
	 * Runs the given runnable and logs any resulting {@link Error}s, {@link Exception}s (and other {@link Throwable}s)
	 * @param r the runnable to run
	 */
	public static void run(Runnable r)
	{
		try
		{
			// Catches Throwable, so Errors are also logged and swallowed. A null r raises
			// NullPointerException, which is caught and logged the same way.
			r.run();
		}
		catch(Throwable t)
		{
			getLogger().error("An error occurred while performing an operation: ", t); //$NON-NLS-1$
			getLogger().printCurrentStackTrace(t.getMessage()+"\n");				 //$NON-NLS-1$
		}
	}
	/**
	 * Calls the given callable and logs any resulting {@link Error}s, {@link Exception}s (and other {@link Throwable}s)
	 * @param c the callable to call
	 * @return the result of the callable, or null if it threw
	 */
	public static <T> T call(Callable<T> c)
	{
		T t; 
		try
		{
			t = c.call();
		}
		catch(Throwable _t)
		{
			getLogger().error("An error occurred while performing an operation: ", _t); //$NON-NLS-1$
			getLogger().printCurrentStackTrace(_t.getMessage()+"\n");				 //$NON-NLS-1$
			// A null result is ambiguous, because the callable may also return null on success.
			t = null;
		}
		return t;
	}

	
	/**
	 * Wraps the given Runnable, so that executing it will catch and log any {@link Throwable}s thrown by it.
	 * @param r the runnable to wrap
	 * @return a runnable that runs r via {@link #run(Runnable)}
	 */
	public static Runnable wrap(Runnable r)
	{
		// Checked here, so a null runnable fails at wrap time instead of being logged later when
		// it runs.
		Objects.requireNonNull(r, "Please specify a non-null runnable."); //$NON-NLS-1$
		return new Runnable(){

			@Override
			public void run() {
				// Delegates to run, so anything thrown by r is logged, not propagated to whoever
				// runs the wrapper.
				PDSafeRunner.run(r);
			}};
	}
}
