package com.ibm.pdtools.common.component.jhost.util;

/**
 * A no-op implementation of the {@link IHowIsGoing} monitoring system.
 * 
 * @deprecated Use not recommended.
 *
 */
@Deprecated
public class HowIsGoing implements IHowIsGoing {
	final private Object monitor;
	/**
	 * Default constructor. Sets the initial monitor to a new {@link Object} instance
	 */
	public HowIsGoing() {
		// The default monitor is a new Object that nothing else references, so getMonitor is never
		// null after this constructor.
		this.monitor = new Object();
	}
	/**
	 * Constructor to configure the {@link IHowIsGoing} with a given monitor to call back to when an event occurs that is monitored by the {@link IHowIsGoing} itself.
	 * @param monitor a given {@link Object} to use as a monitor
	 */
	public HowIsGoing(Object monitor) {
		// Stored as given, including null. getMonitor hands it back unchanged.
		this.monitor = monitor;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.pdtools.common.component.jhost.util.IHowIsGoing#isCanceled()
	 */
	@Override
	public boolean isCanceled() {
		// Never reports cancellation, and setCanceled does not change that. Loops that poll this
		// monitor therefore run to completion.
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ibm.pdtools.common.component.jhost.util.IHowIsGoing#setCanceled(boolean)
	 */
	@Override
	public void setCanceled(boolean canceled) {
		return; // Do nothing
	}
	/* (non-Javadoc)
	 * @see com.ibm.pdtools.common.component.jhost.util.IHowIsGoing#worked(int)
	 */
	@Override
	public void worked(int workedUnits) {
		return; // Do nothing
	}
	/* (non-Javadoc)
	 * @see com.ibm.pdtools.common.component.jhost.util.IHowIsGoing#beginTask(java.lang.String, int)
	 */
	@Override
	public void beginTask(String name, int totalWork) {
		return; // Do nothing
	}
	/* (non-Javadoc)
	 * @see com.ibm.pdtools.common.component.jhost.util.IHowIsGoing#subTask(java.lang.String)
	 */
	@Override
	public void subTask(String name) {
		return; // Do nothing
	}
	/* (non-Javadoc)
	 * @see com.ibm.pdtools.common.component.jhost.util.IHowIsGoing#done()
	 */
	@Override
	public void done() {
		return; // Do nothing
	}
	/* (non-Javadoc)
	 * @see com.ibm.pdtools.common.component.jhost.util.IHowIsGoing#getMonitor()
	 */
	@Override
	public Object getMonitor() {
		return this.monitor;  // Returns the monitor associated to this IHowIsGoing if not null.
		// Else returns null
	}
}
