package com.ibm.pdtools.common.component.jhost.registery;

/**
 * Dispatches events to registered listeners.
 * 
 * @param <T>
 *            type of event.
 * 
 * 
 */
public interface IEventDispatcher<T> {
	/**
	 * EventCollector implements this and also connects to other implementations, so collectors can
	 * serve as sources for one another.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/**
	 * Add a listener to receive events.
	 * 
	 * @param listener
	 *            a event listener.
	 */
	public void addListener(EListener<T> listener);

	/**
	 * Remove a listener for events.
	 * 
	 * @param listener
	 *            listener to remove.
	 */
	public void removeListener(EListener<T> listener);

}
