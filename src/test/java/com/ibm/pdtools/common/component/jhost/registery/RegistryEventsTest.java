/*
 * Checks two event paths. EntityRegistryMap announces the values it gains and loses. While it
 * holds an entity, it forwards that entity's own change events to the map's listeners, and it
 * stops forwarding once the entity leaves through replacement or remove. EventCollector, once
 * connected to a HostRegistry, holds events until fireCollectedEvents is called and keeps holding
 * them while blocked. It can collapse several changes into fewer events, and after dispose it
 * stops collecting.
 */
package com.ibm.pdtools.common.component.jhost.registery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.core.model.PDHostJhost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** EntityRegistryMap forwarding, and EventCollector queueing, blocking and collapsing. */
class RegistryEventsTest {

	/** An entity that fires events about itself. */
	static class Entity implements IEntityEventDispatcher<Entity> {
		/**
		 * The dispatcher is given its source entity, so the events it fires belong to this Entity.
		 */
		final EntityEventDispatcher<Entity> dispatcher = new EntityEventDispatcher<>(this);

		public void addListener(EListener<EntityEvent<Entity>> listener) {
			dispatcher.addListener(listener);
		}

		public void removeListener(EListener<EntityEvent<Entity>> listener) {
			dispatcher.removeListener(listener);
		}
	}

	/**
	 * Reduces an event list to its types, so a whole sequence can be checked with one assertion.
	 */
	private static <E> List<EntityEventType> types(List<EntityEvent<E>> events) {
		return events.stream().map(EntityEvent::getType).collect(Collectors.toList());
	}

	@Test
	void registryMapFiresAndForwards() {
		EntityRegistryMap<String, Entity> map = new EntityRegistryMap<>();
		List<EntityEvent<Entity>> events = new ArrayList<>();
		map.addListener(events::add);
		Entity first = new Entity();
		Entity second = new Entity();
		map.put("k", first);
		// Replacing the value under "k" is expected to give a REMOVED event and then an ADDED
		// event. The later assertions expect the REMOVED event to carry second as its detail and
		// the ADDED event to carry first.
		map.put("k", second);
		// After the replacement only second's changes should reach the map's listeners. So "first"
		// gives no event, and "second" becomes the single CHANGED event, whose detail is the value
		// passed in.
		first.dispatcher.fireChangedEvent("first");
		second.dispatcher.fireChangedEvent("second");
		map.remove("k");
		second.dispatcher.fireChangedEvent("gone");
		// Removal must also take the map's own listener off the entity, which leaves the map's
		// listener table empty.
		assertTrue(map.entityUpdateListeners.isEmpty());
		map.put("k", first);
		// clear is expected to fire no event, and "cleared" is not forwarded, which is why the
		// expected list ends with the last ADDED.
		map.clear();
		first.dispatcher.fireChangedEvent("cleared");

		assertEquals(Arrays.asList(EntityEventType.ADDED, EntityEventType.REMOVED, EntityEventType.ADDED,
				EntityEventType.CHANGED, EntityEventType.REMOVED, EntityEventType.ADDED), types(events));
		assertSame(second, events.get(1).getDetail());
		assertSame(first, events.get(2).getDetail());
		assertEquals("second", events.get(3).getDetail());
	}

	@Test
	void collectorQueuesBlocksAndCollapses() {
		HostRegistry registry = new HostRegistry();
		EventCollector<EntityEvent<IPDHost>> collector = new EventCollector<>();
		List<EntityEvent<IPDHost>> fired = new ArrayList<>();
		collector.addListener(fired::add);
		collector.connectTo(registry);
		PDHostJhost host = PDHostJhost.create("collected", "hostA", 1);

		// Registry events are queued, not delivered, until fireCollectedEvents runs.
		registry.add(host);
		assertEquals(0, fired.size());
		collector.fireCollectedEvents();
		assertEquals(Arrays.asList(EntityEventType.ADDED), types(fired));

		// While the collector is blocked, fireCollectedEvents delivers nothing, so the port change
		// stays queued.
		collector.blockEvents();
		host.setPort(2);
		collector.fireCollectedEvents();
		assertEquals(1, fired.size());
		// With collapsing on, the three queued host changes (port 2, port 3, description) are
		// expected to come out as two CHANGED events. The first of them carries the port property
		// as its detail.
		collector.setCollapsingEvents(true);
		host.setPort(3);
		host.setDescription("d");
		collector.unblockEventsAndFireCollectedEvents();
		assertEquals(Arrays.asList(EntityEventType.ADDED, EntityEventType.CHANGED, EntityEventType.CHANGED), types(fired));
		assertSame(PDHostJhost.getPropertyHostPort(), fired.get(1).getDetail());

		// After dispose, the registry's removal is neither queued nor fired, so the count stays at
		// 3.
		collector.dispose();
		registry.remove(host);
		collector.fireCollectedEvents();
		assertEquals(3, fired.size());
	}
}
