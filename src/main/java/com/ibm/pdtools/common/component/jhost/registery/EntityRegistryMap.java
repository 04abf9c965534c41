/*
 * Stores entities under keys and re-broadcasts the events each stored entity fires, so one
 * listener on the map hears every entity. put and remove attach or detach a per-entity forwarder,
 * then fire ADDED or REMOVED to the map's own listeners; clear fires nothing. Map and forwarder
 * changes happen under the map's monitor, and events fire after it is released.
 */
package com.ibm.pdtools.common.component.jhost.registery;

import com.ibm.pdtools.common.component.jhost.registery.EntityRegistry.RegistryEntityUpdateListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class EntityRegistryMap<K, E extends IEntityEventDispatcher<E>> implements IEntityEventDispatcher<E> {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
	"(C) Copyright IBM Corp. 2013. All rights reserved.";
	
	private final Map<K, E> map = Collections.synchronizedMap(new HashMap<K, E>());

	/**
	 * One forwarder per stored entity; in this class it is only changed while holding the map
	 * monitor.
	 */
	protected final Map<E, RegistryEntityUpdateListener<E>> entityUpdateListeners = new HashMap<E, RegistryEntityUpdateListener<E>>();
	protected final EventDispatcher<EntityEvent<E>> eventDispatcher = new EventDispatcher<EntityEvent<E>>();

	@Override
	public EntityRegistryMap<K, E> clone() { // Copies the entries; the entities themselves are shared
		EntityRegistryMap<K, E> copy = new EntityRegistryMap<K, E>();
		for (Map.Entry<K, E> entry : entrySet()) {
			copy.put(entry.getKey(), entry.getValue());
		}
		return copy;
	}

	public Object getMonitor() {
		return map;
	}

	/**
	 * Removes every entry as remove does, detaching its forwarder, but fires no event.
	 */
	public void clear() {
		synchronized (getMonitor()) {
			// Keys are copied to an array first because internalRemove changes the map while the
			// loop runs.
			for (Object key : map.keySet().toArray()) {
				internalRemove(key);
			}
		}
	}
	
	public E get(Object key) {
		return map.get(key);
	}

	public E put(K key, E newEntity) {
		Objects.requireNonNull(key, "Please provide a non-null key.");
		Objects.requireNonNull(newEntity, "Please provide a non-null newEntity.");

		E removedEntity;
		synchronized (getMonitor()) {
			// Replacing a key detaches the old entity's forwarder first, so its later events stop
			// being forwarded.
			removedEntity = internalRemove(key);

			RegistryEntityUpdateListener<E> entityChangeListener = new RegistryEntityUpdateListener<E>(eventDispatcher);
			newEntity.addListener(entityChangeListener);

			entityUpdateListeners.put(newEntity, entityChangeListener);

			map.put(key, newEntity);
		}
		
		// On replacement, REMOVED carries the new entity as detail and ADDED carries the old;
		// put(k, b) over a gives REMOVED(a, detail b) then ADDED(b, detail a). A fresh key gives
		// only ADDED with null detail.
		if (removedEntity != null) {
			eventDispatcher.fireEvent(new EntityEvent<E>(EntityEventType.REMOVED, removedEntity, newEntity));
		}
		eventDispatcher.fireEvent(new EntityEvent<E>(EntityEventType.ADDED, newEntity, removedEntity));

		return removedEntity;
	}

	public E remove(Object key) {
		E removedEntity = internalRemove(key);

		if (removedEntity != null) {
			eventDispatcher.fireEvent(new EntityEvent<E>(EntityEventType.REMOVED, removedEntity));
		}

		return removedEntity;
	}

	/**
	 * Removes the entry and cleans up the bookkeeping associated with the entry. However, in doing so, no change event
	 * is broadcast to listeners so that, for example, a symmetric put/replace registry will be able to handle it's own
	 * events without a lot of extra logic to make sure listener events aren't broadcast from remove processing.
	 * 
	 */
	private E internalRemove(Object key) {
		E existingEntity;
		synchronized (getMonitor()) {
			existingEntity = map.remove(key);

			// An absent key leaves existingEntity null; no forwarder is found for null, so no
			// detach is attempted.
			RegistryEntityUpdateListener<E> listener = entityUpdateListeners.remove(existingEntity);
			if (listener != null) {
				existingEntity.removeListener(listener);
			}
		}
		return existingEntity;
	}
	
	public int size() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	public Set<Map.Entry<K, E>> entrySet() {
		// The views are read-only but live, and iterating them should hold the getMonitor lock.
		return Collections.unmodifiableSet(map.entrySet());
	}

	public Set<K> keySet() {
		return Collections.unmodifiableSet(map.keySet());
	}

	public Collection<E> values() {
		return Collections.unmodifiableCollection(map.values());
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof EntityRegistryMap && map.equals(((EntityRegistryMap<?, ?>) object).map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public void addListener(EListener<EntityEvent<E>> listener) {
		eventDispatcher.addListener(listener);
	}

	@Override
	public void removeListener(EListener<EntityEvent<E>> listener) {
		eventDispatcher.removeListener(listener);
	}
}
