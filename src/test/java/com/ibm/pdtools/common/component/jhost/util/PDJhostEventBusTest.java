/*
 * Checks the shared PDJhostEventBus. send runs a topic's handlers on the calling thread before it
 * returns, post runs them on another thread, handlers get only the topics they subscribed to, and
 * unsubscribe stops delivery. The second test checks that a handler may subscribe to the topic
 * being delivered while a post is under way, and that the handlers after it still run. Each test
 * unsubscribes in finally, because BUS is one static instance shared by all tests.
 */
package com.ibm.pdtools.common.component.jhost.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.core.PDToolsEventTopics;
import com.ibm.pdtools.common.component.jhost.util.PDJhostEventBus.IPDJhostEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The event bus delivers by topic, synchronously or on another thread. */
class PDJhostEventBusTest {

	@Test
	void sendPostAndUnsubscribe() throws Exception {
		// The lists are synchronized because the posted delivery adds to them from another thread.
		List<String> received = Collections.synchronizedList(new ArrayList<>());
		List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
		// The latch starts at 2, one countdown for the send and one for the post, so awaiting it
		// waits for the posted delivery.
		CountDownLatch posted = new CountDownLatch(2);
		IPDJhostEventHandler handler = parameters -> {
			received.add(parameters.get("what"));
			threads.add(Thread.currentThread());
			posted.countDown();
		};
		IPDJhostEventHandler other = parameters -> received.add("other topic");
		PDJhostEventBus.BUS.subscribe(PDToolsEventTopics.COM_IBM_PDTOOLS_MODEL_CHANGED, handler);
		PDJhostEventBus.BUS.subscribe(PDToolsEventTopics.COM_IBM_PDTOOLS_PREFERENCES_GENERAL_CHANGED, other);
		try {
			PDJhostEventBus.BUS.send(PDToolsEventTopics.COM_IBM_PDTOOLS_MODEL_CHANGED, Collections.singletonMap("what", "sent"));
			// Only "sent" arrives, because the other handler listens on a different topic.
			assertEquals(Collections.singletonList("sent"), received);
			assertEquals(Thread.currentThread(), threads.get(0));

			// Unsubscribing and subscribing again leaves the handler registered once, so the post
			// adds exactly one entry.
			PDJhostEventBus.BUS.unsubscribe(handler);
			PDJhostEventBus.BUS.subscribe(PDToolsEventTopics.COM_IBM_PDTOOLS_MODEL_CHANGED, handler);
			Map<String, String> data = Collections.singletonMap("what", "posted");
			PDJhostEventBus.BUS.post(PDToolsEventTopics.COM_IBM_PDTOOLS_MODEL_CHANGED, data);
			// post can return before delivery, so the test waits up to 5 seconds before reading
			// the second entry.
			assertTrue(posted.await(5, TimeUnit.SECONDS));
			assertEquals("posted", received.get(1));
			assertNotEquals(Thread.currentThread(), threads.get(1));

			PDJhostEventBus.BUS.unsubscribe(handler);
			// After unsubscribing, a send delivers nothing and the list keeps its two entries.
			PDJhostEventBus.BUS.send(PDToolsEventTopics.COM_IBM_PDTOOLS_MODEL_CHANGED, data);
			assertEquals(2, received.size());
		} finally {
			PDJhostEventBus.BUS.unsubscribe(handler);
			PDJhostEventBus.BUS.unsubscribe(other);
		}
	}

	@Test
	void handlerSubscribesWhileAPostIsDelivered() throws Exception {
		String topic = "com/ibm/pdtools/test/subscribing";
		CountDownLatch delivered = new CountDownLatch(1);
		IPDJhostEventHandler late = parameters -> { };
		// This handler adds a subscriber to the very topic being delivered. If that stopped the
		// delivery, next would never count down and the await would time out.
		IPDJhostEventHandler subscribing = parameters -> PDJhostEventBus.BUS.subscribe(topic, late);
		IPDJhostEventHandler next = parameters -> delivered.countDown();
		PDJhostEventBus.BUS.subscribe(topic, subscribing);
		PDJhostEventBus.BUS.subscribe(topic, next);
		try {
			PDJhostEventBus.BUS.post(topic, Collections.emptyMap());
			assertTrue(delivered.await(5, TimeUnit.SECONDS));
		} finally {
			PDJhostEventBus.BUS.unsubscribe(subscribing);
			PDJhostEventBus.BUS.unsubscribe(next);
			PDJhostEventBus.BUS.unsubscribe(late);
		}
	}
}
