package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.core.PDToolsEventTopics;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Event bus for events carrying a {@link Map} <String,String> of data, where
 * handlers subscribe to a String topic.
 * </p>
 * 
 */
public enum PDJhostEventBus {
/**
 * Single shared bus. Its handler map and broker set live as long as the class is loaded.
 */
BUS;
/**
 * A Map of all the handlers that have been subscribed to jhost events where the key represents
 * the topic and the values contain all the handlers subscribed to this key. Both are safe to
 * change while an event is delivered: delivery goes on over the handlers as they were.
 */
private Map<String, List<IPDJhostEventHandler>> handlers = new ConcurrentHashMap<String, List<IPDJhostEventHandler>>();
/**
 * 
 * Adds the event handlers on the key topic
 * 
 * @param topic
 *            subscribes the event handler to the topic. Do nothing if topic is
 *            null or if eventHandler is null
 * @param eventHandler
 *            Handler that subscribed to an event topic
 */
public synchronized boolean subscribe(String topic, IPDJhostEventHandler eventHandler) {
    if (topic != null && eventHandler != null) {
        // Nothing prevents the same handler being added twice to a topic, and it is then called
        // twice per event.
        if (handlers.containsKey(topic)) {
            List<IPDJhostEventHandler> list = handlers.get(topic);
            list.add(eventHandler);
        } else {
            List<IPDJhostEventHandler> list = new CopyOnWriteArrayList<IPDJhostEventHandler>();
            list.add(eventHandler);
            handlers.put(topic, list);
        }
        return true;
    }
    return false;
}

/**
 * 
 * Removes the event handler from all topics
 * 
 * @param eventHandler
 *            Handler that subscribed to an event topic
 */
public synchronized boolean unsubscribe(IPDJhostEventHandler eventHandler) {
    if (eventHandler == null)
        return false;
    // List.remove drops only the first occurrence, so a handler added twice to a topic stays
    // subscribed once. Emptied lists remain in the map.
    for (List<IPDJhostEventHandler> list : handlers.values()) {
        list.remove(eventHandler);
    }
    return true;
}

/**
 * Field initializers run before the constructor body, so both handlers and brokers exist when the
 * default broker is added.
 */
private Set<IPDJhostEventPublisher> brokers = new HashSet<IPDJhostEventPublisher>();

/**
 * Default constructor which adds the default broker to the {@link #brokers}
 * broker.
 */
PDJhostEventBus() {
    // Default broker: send delivers synchronously, post delivers on a new thread
    addBroker(new IPDJhostEventPublisher() {

        @Override
        public void send(String topic, Map<String, String> data) {
            // Delivers on the caller's thread, in subscription order. A handler that throws stops
            // delivery to the rest, and the exception reaches the caller of send.
            for (Map.Entry<String, List<IPDJhostEventHandler>> topicHandlers : handlers.entrySet()) {
                if (topicHandlers.getKey().equals(topic)) {
                    for (IPDJhostEventHandler h : topicHandlers.getValue()) {
                        h.handleEvent(data);
                    }
                }
            }
        }

        @Override
        public void post(final String topic, final Map<String, String> parameters) {
            // Each post starts a new thread, and the handlers run on it. The caller does not wait,
            // and exceptions thrown by handlers do not reach it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, List<IPDJhostEventHandler>> topicHandlers : handlers.entrySet()) {
                        if (topicHandlers.getKey().equals(topic)) {
                            for (IPDJhostEventHandler h : topicHandlers.getValue()) {
                                h.handleEvent(parameters);
                            }
                        }
                    }

                }
            }).start();
        }
    });

    // Fixed to false, so the test handler is never subscribed.
    boolean addTestingSubscriber = false;
    if (addTestingSubscriber) {
        subscribe(PDToolsEventTopics.COM_IBM_PDTOOLS_MODEL_CHANGED, new IPDJhostEventHandler() {

            @Override
            public void handleEvent(Map<String, String> parameters) {
                PDLoggerJhost.get(PDJhostEventBus.class).trace(MessageFormat.format("Jhost Test event handler: handling {0} event: {1}", PDToolsEventTopics.COM_IBM_PDTOOLS_MODEL_CHANGED, parameters)); //$NON-NLS-1$
            }
        });
    }
}


/**
 * <br>
 * <p>
 * Adds a broker to {@link #brokers} if the broker argument is not null
 * </p>
 * 
 * @param broker
 *            A given broker to add to {@link #brokers}.
 */
private void addBroker(IPDJhostEventPublisher broker) {
    // Null is ignored silently. Because brokers is a HashSet, adding the same broker twice keeps
    // one entry.
    if (broker != null) {
        PDLoggerJhost.get(PDJhostEventBus.class).trace(MessageFormat.format("Added broker:{0}", broker)); //$NON-NLS-1$
        brokers.add(broker);
    }
}

/**
 * <br>
 * <p>
 * Removes broker from {@link #brokers} if broker is not null
 * </p>
 * 
 * @param broker
 *            A given broker to remove from {@link #brokers}.
 */
@SuppressWarnings("unused")
private void removeBroker(IPDJhostEventPublisher broker) {
    if (broker != null) {
        brokers.remove(broker);
    }
}

/**
 * <p>
 * Asynchronously send an event using the supplied topic and parameters to all
 * broker(s) in the event bus.
 * </p>
 * 
 * @param topic
 *            The topic of the event to send
 * @param parameters
 *            The parameters that should be passed to each broker for this
 *            event
 */
public void post(String topic, Map<String, String> parameters) {
    // Throws IllegalStateException when the broker set is empty, before anything is logged or
    // delivered.
    checkBrokersAvailable();
    // trace log
    PDLoggerJhost.get(PDJhostEventBus.class).trace(MessageFormat.format("{0} {1}", topic, parameters)); //$NON-NLS-1$
    // posting to all brokers
    for (IPDJhostEventPublisher ipdEventBroker : brokers) {
        // With the default broker, every post starts one new thread.
        ipdEventBroker.post(topic, parameters);
    }
}

/**
 * <p>
 * Check whether there are brokers available
 * </p>
 */
private void checkBrokersAvailable() {
    if (brokers.isEmpty())
        throw new IllegalStateException(MessageFormat.format("Error: no brokers are available  - can not post event! (Add a {0} and try again)", IPDJhostEventPublisher.class.getCanonicalName())); //$NON-NLS-1$
}

/**
 * <p>
 * Synchronously send an event using the supplied topic and parameters to all
 * broker(s) in the event bus.
 * </p>
 * 
 * @param topic
 *            The topic of the event to send
 * @param parameters
 *            The parameters that should be passed to each broker for this
 *            event
 */
public void send(String topic, Map<String, String> parameters) {
    // Brokers are called in turn on this thread. An exception from one broker skips the remaining
    // brokers.
    checkBrokersAvailable();
    for (IPDJhostEventPublisher ipdEventBroker : brokers) {
        ipdEventBroker.send(topic, parameters);
    }
}



/**
 * <H1>Overview</H1>
 * <p>
 * Handler for a message being received by the event bus with the given
 * topic.
 * </p>
 * 
 * 
 */
public interface IPDJhostEventHandler {

/**
 * <br>
 * <p>
 * This method is invoked when an event with the associated topic is broadcast
 * by the event bus and is received by this handler.
 * </p>
 * 
 * @param parameters
 *            Map of implementation or broker specific data received from the
 *            event broker.
 */
public void handleEvent(final Map<String, String> parameters);
}



/**
 * <H1>Overview</H1>
 * <p>
 * Publisher of events to one or more interested subscribers
 * </p>
 * 
 * 
 */
public interface IPDJhostEventPublisher {

/**
 * <br>
 * <p>
 * Asynchronously publish the topic and parameters to subscribers of the
 * topic.
 * </p>
 * 
 * @param parameters
 *            Parameters to publish to the subscribers
 */
public abstract void post(final String topic, final Map<String, String> parameters);

/**
 * <br>
 * <p>
 * Synchronously publish the topic and parameters to subscribers of the
 * topic.
 * </p>
 * 
 * @param parameters
 *            Parameters to publish to the subscribers
 */
public abstract void send(final String topic, final Map<String, String> parameters);
}
}
