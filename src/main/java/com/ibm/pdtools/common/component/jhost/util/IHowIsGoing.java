package com.ibm.pdtools.common.component.jhost.util;

/**
 * This is an interface that represents a monitoring system. It is analogous to the IProgressMonitor in Eclipse.
 * When doing operations like z/OS communication where there is a heavy use of the jhost stack there must be a 
 * decent way to return what is happening in the object hierarchy.
 * 
 */
public interface IHowIsGoing {
	/**
	 * Checks if monitor has been canceled 
	 * @return True if the monitor has been canceled
	 */
	public abstract boolean isCanceled();
	/**
	 * Sets the cancelation status
	 * @param canceled boolean, true sets the monitor to canceled
	 */
	public abstract void setCanceled(boolean canceled);
	/**
	 * Tick the monitor a number of "ticks"
	 * Ticking the monitor indicates that work is done,
	 * this should not clean up the monitor
	 * @param workedUnits given number of "ticks"
	 */
	public abstract void worked(int workedUnits);
	
	/**
	 * Begins a task of work with an initial name, and 
	 * a given number of work units.
	 ** This is a long operation with totalWork steps to be
	 * completed. 
	 * @param name Name of the work.
	 * @param totalWork total units of work
	 */
	public abstract void beginTask(String name, int totalWork);
	
	/**
	 * Notifies the monitor of the subtask that is currently
	 * being performed. 
	 * @param name Name of a subtask contained by a beginTask task
	 */
	public abstract void subTask(String name);
	
	/**
	 * Notify the monitor done with to close the work.
	 * 
	 * The behavior for calling 'done' is undefined for tasks already canceled.
	 */
	public void done() ;
	
	/**
	 * Returns the object this implementation reports to. HowIsGoing returns whatever it was
	 * constructed with, which can be null when the one-argument constructor was given null.
	 */
	public abstract Object getMonitor();
}
