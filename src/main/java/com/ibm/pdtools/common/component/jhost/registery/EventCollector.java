package com.ibm.pdtools.common.component.jhost.registery;

import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The main purpose of this class is to 1) collect events on one or more sources; and 2) dispatch events to its listener.
 * 
 * @param <T>
 *            type of event.
 * 
 */
public class EventCollector<T> implements IEventDispatcher<T> {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/** Sources to watch or listen to. */
	private final Collection<IEventDispatcher<T>> eventSources = new HashSet<IEventDispatcher<T>>();

	/** The queue where collected events are stored. */
	private final Deque<T> eventQueue = new LinkedBlockingDeque<T>();

	/** This handles the events collected by listening to event sources. */
	private final EventDispatcher<T> eventDispatcher = new EventDispatcher<T>();

	/** Flag to indicate whether duplicate events should be collapsed. */
	private volatile boolean collapsingEvents;

	/** Flag to indicate whether events should not be fired to listeners. */
	private volatile boolean blockingEvents;

	/** Listener re-used for the event sources. */
	private EListener<T> eventSourceListener = new EListener<T>() {
		@Override
		public void onEvent(T event) {
			// Events are only queued here. Listeners of this collector get them only when
			// fireCollectedEvents runs.
			eventQueue.addLast(event);
		}
	};

	/**
	 * Connect to an event source.
	 * 
	 * @param eventSource
	 *            non-null
	 */
	public void connectTo(IEventDispatcher<T> eventSource) {
		// validate
		Objects.requireNonNull(eventSource, "Please provide a non-null eventSource.");
		// connect
		eventSource.addListener(eventSourceListener);
		// The set keeps each source once, even if it is connected twice.
		eventSources.add(eventSource);
	}

	/**
	 * Disconnect this collector from the specified event source.
	 * 
	 * @param eventSource
	 *            the event source to disconnect.
	 */
	public void disconnectFrom(IEventDispatcher<T> eventSource) {
		// validate
		Objects.requireNonNull(eventSource, "Please provide a non-null eventSource.");
		// disconnect
		eventSource.removeListener(eventSourceListener);
		eventSources.remove(eventSource);
	}

	/**
	 * Disconnect from event sources. At the very least, this prevents memory leaks. Currently does not clear out the collected event queue.
	 */
	public void dispose() {
		// Queued events stay in the queue, and the sources stay in the set.
		for (IEventDispatcher<T> eventSource : eventSources) {
			eventSource.removeListener(eventSourceListener);
		}
	}

	/**
	 * @return the flag which indicates whether duplicate successive events should be filtered.
	 */
	public boolean isCollapsingEvents() {
		return collapsingEvents;
	}

	/**
	 * Set the flag which indicates whether duplicate successive events should be filtered.
	 * 
	 * @param collapsingEvents
	 *            the flag
	 */
	public void setCollapsingEvents(boolean collapsingEvents) {
		this.collapsingEvents = collapsingEvents;
	}

	/**
	 * @return the blockEvents flag
	 */
	public boolean isBlockingEvents() {
		return blockingEvents;
	}

	/**
	 * Indicate that events should not be fired to listeners. The events are still collected as normal. Use {@link #unblockEvents()} or {@link #unblockEventsAndFireCollectedEvents()} to stop blocking events.
	 */
	public void blockEvents() {
		this.blockingEvents = true;
	}

	/**
	 * Unblock events and resume firing to listeners.
	 */
	public void unblockEvents() {
		this.blockingEvents = false;
	}

	/**
	 * Unblocks events and flushes collected events to listeners.
	 */
	public void unblockEventsAndFireCollectedEvents() {
		// fire before and again after unblocking to catch events queued in between
		fireCollectedEvents();
		blockingEvents = false;
		fireCollectedEvents();
	}

	/**
	 * Dispatch any previously collected events.
	 */
	public void fireCollectedEvents() {
		// While blocked, events stay queued for a later call.
		if (blockingEvents) {
			return;
		}
		// This resets on every call, so an event equal to the last one fired by an earlier call is
		// fired again.
		T lastEvent = null;
		while (eventQueue.size() > 0) {
			// LinkedBlockingDeque rejects null elements, so lastEvent is null only before the
			// first event of a call.
			T currEvent = eventQueue.removeFirst();
			// filter duplicates/logical duplicates
			if (!collapsingEvents || (lastEvent == null) || !lastEvent.equals(currEvent)) {
				eventDispatcher.fireEvent(currEvent);
			}
			lastEvent = currEvent;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListener(EListener<T> listener) {
		eventDispatcher.addListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeListener(EListener<T> listener) {
		eventDispatcher.removeListener(listener);
	}

}
