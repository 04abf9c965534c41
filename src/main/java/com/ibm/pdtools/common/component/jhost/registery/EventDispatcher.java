package com.ibm.pdtools.common.component.jhost.registery;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches events to listeners.
 * 
 * @param <T>
 *            type of event.
 * 
 */
public class EventDispatcher<T> {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/** List of listeners for dispatching events to. */
	private final List<EListener<T>> listeners = new CopyOnWriteArrayList<EListener<T>>();

	/**
	 * @return the listeners
	 */
	public List<EListener<T>> getListeners() {
		// This returns the live list, so changes made through it change dispatch.
		return listeners;
	}

	/**
	 * Add a listener to receive events.
	 * 
	 * @param listener
	 *            a event listener.
	 */
	public void addListener(EListener<T> listener) {
		// A listener added twice gets each event twice, and one remove drops only one of its
		// entries.
		listeners.add(listener);
	}

	/**
	 * Remove a listener for events.
	 * 
	 * @param listener
	 *            listener to remove.
	 */
	public void removeListener(EListener<T> listener) {
		listeners.remove(listener);
	}

	/**
	 * Fire an event to the listeners.
	 * 
	 * @param event
	 *            an event
	 */
	public void fireEvent(T event) {
		// CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed during
		// dispatch do not change who gets this event.
		for (EListener<T> listener : listeners) {
			try {
				listener.onEvent(event);
			}
			catch (Exception e) {
				PDLoggerJhost.get(EventDispatcher.class).error("Uncaught exception in listener", e);
			}
		}
	}
}
