package com.ibm.pdtools.common.component.jhost.registery;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * List-backed registry that announces additions and removals. It also re-broadcasts events from
 * entities that are themselves event dispatchers.
 */
public class EntityRegistry<E> implements IEntityEventDispatcher<E> {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
	"(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Passes each event an entity fires, unchanged, to the owning registry's listeners.
	 */
	public static class RegistryEntityUpdateListener<E> implements EListener<EntityEvent<E>> {
		private final EventDispatcher<EntityEvent<E>> eventDispatcher;

		public RegistryEntityUpdateListener(EventDispatcher<EntityEvent<E>> eventDispatcher) {
			this.eventDispatcher = eventDispatcher;
		}

		@Override
		public void onEvent(EntityEvent<E> event) {
			// When an entity notifies of a change, broadcast it out to our listeners
			eventDispatcher.fireEvent(event);
		}
	}

	public static <E> EntityRegistry<E> create() {
		return new EntityRegistry<E>();
	}

	/**
	 * Because this is a synchronized list, any iteration must hold the list's own lock.
	 */
	protected final List<E> entities = Collections.synchronizedList(new ArrayList<E>());
	/**
	 * Keyed by entity equals and hashCode. It is only touched from the ADDED and REMOVED handling
	 * below.
	 */
	protected final Map<E, RegistryEntityUpdateListener<E>> entityUpdateListeners = new HashMap<E, RegistryEntityUpdateListener<E>>();
	protected final EventDispatcher<EntityEvent<E>> eventDispatcher = new EventDispatcher<EntityEvent<E>>();

	// Forwards events of added entities that dispatch events themselves, and stops forwarding once they are removed.
	public EntityRegistry() {
		// Attaches a forwarder on ADDED and detaches it on REMOVED. OLDADDED attaches nothing.
		EListener<EntityEvent<E>> entityUpdateListener = new EListener<EntityEvent<E>>() {
			@Override
			public void onEvent(EntityEvent<E> event) {
				E entity = event.getEntity();
				if (entity instanceof IEntityEventDispatcher) {
					@SuppressWarnings("unchecked")
					IEntityEventDispatcher<E> notifyingEntity = (IEntityEventDispatcher<E>) entity;
					// An entity added again keeps its one forwarder
					if (event.getType() == EntityEventType.ADDED && !entityUpdateListeners.containsKey(entity)) {
						RegistryEntityUpdateListener<E> entityChangeListener = new RegistryEntityUpdateListener<E>(eventDispatcher);
						notifyingEntity.addListener(entityChangeListener);

						entityUpdateListeners.put(entity, entityChangeListener);
					} else if (event.getType() == EntityEventType.REMOVED) {
						RegistryEntityUpdateListener<E> entityChangeListener = entityUpdateListeners.get(entity);
						notifyingEntity.removeListener(entityChangeListener);

						entityUpdateListeners.remove(entity);
					}
				}
			}
		};
		addListener(entityUpdateListener);
	}

	@Override
	public void addListener(EListener<EntityEvent<E>> listener) {
		eventDispatcher.addListener(listener);
	}

	@Override
	public void removeListener(EListener<EntityEvent<E>> listener) {
		eventDispatcher.removeListener(listener);
	}

	public boolean add(E entity) {
		Objects.requireNonNull(entity, "Please provide a non-null entity.");

		// ArrayList.add always returns true, so ADDED fires on every call, duplicates included.
		boolean added = entities.add(entity);
		if (added) {
			eventDispatcher.fireEvent(new EntityEvent<E>(EntityEventType.ADDED, entity));
		}
		return added;
	}

	public boolean remove(E entity) {
		return remove(entity, true);
	}

	/**
	 * With announceIt false, no REMOVED event fires, so events from the entity keep being
	 * forwarded until announceRemove is called.
	 */
	public boolean remove(E entity, boolean announceIt) {
		Objects.requireNonNull(entity, "Please provide a non-null entity.");

		// Only the first element equal to the entity is removed. The REMOVED event names the
		// instance held, which carries the forwarder, even when an equal copy is passed.
		E held = find(entity);
		boolean removed = entities.remove(entity);
		// this announcement can be skipped...
		if (removed && announceIt) {
			announceRemove(held);
		}
		return removed;
	}
	
	/**
	 * Fires REMOVED whether or not the entity is still held. This event is what detaches the
	 * forwarder.
	 */
	public void announceRemove(E entity) {
		eventDispatcher.fireEvent(new EntityEvent<E>(EntityEventType.REMOVED, entity));
	}

	/**
	 * Returns a snapshot copy, so later registry changes do not show in it.
	 */
	public List<E> all() {
		return new ArrayList<E>(entities);
	}

	/**
	 * Just calls contains() on the underlying list.
	 * 
	 */
	public boolean contains(E entity) {
		return entities.contains(entity);
	}

	/**
	 * Just calls size() on the underlying list.
	 * 
	 */
	public int size() {
		return entities.size();
	}

	/**
	 * Searches for the entity and returns the matching one in the registry. If the entity isn't found in the
	 * registry, returns null.
	 */
	public E find(E entity) {
		// A null entity never matches anything.
		if (entity == null) {
			return null;
		}

		synchronized (entities) {
			// The list lock must be held here because synchronizedList does not guard iteration.
			for (E e : entities) {
				if (e.equals(entity)) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * This method allows the caller to attempt to add an entity, and if a similar entity already exists, will return
	 * that entity to the caller. Two entities are similar if their equals method returns true.
	 * 
	 * @param entity Entity to add to the list if not already present.
	 * @return If a similar (but potentially not the identical) entity is already present in the list, that instance
	 * is returned. If not present, then the entity that was passed in is added to the list and returned.
	 */
	public E findOrAdd(E entity) {
		// The lookup and the add share one lock, so two callers with equal entities cannot both
		// add. The event fires after the lock is released.
		E entityInRegistry;
		boolean added = false;
		synchronized (entities) {
			// See if there is a similar entity already in the list.
			entityInRegistry = find(entity);

			if (entityInRegistry == null) {
				// Nothing is in the list, so add our entity.
				added = entities.add(entity);
				entityInRegistry = entity;
			}
		}

		if (added) {
			eventDispatcher.fireEvent(new EntityEvent<E>(EntityEventType.ADDED, entity));
		}

		return entityInRegistry;
	}
	
	/**
	 * Works like findOrAdd but fires OLDADDED, so no forwarder is attached to the entity.
	 */
	public E addOld(E entity) {
		E entityInRegistry;
		boolean added = false;
		synchronized (entities) {
			// See if there is a similar entity already in the list.
			entityInRegistry = find(entity);

			if (entityInRegistry == null) {
				// Nothing is in the list, so add our entity.
				added = entities.add(entity);
				entityInRegistry = entity;
			}
		}

		if (added) {
			eventDispatcher.fireEvent(new EntityEvent<E>(EntityEventType.OLDADDED, entity));
		}
		
		return entityInRegistry;
	}
	
	/** Adds a listener to this EntityRegistry
	 * which logs all events as PDLoggerJhost.get(EntityRegistry.class).trace.
	 * <br>
	 * <br>If you don't see any output, then make sure your logging configuration
	 * is set to a level where the PDLoggerJhost.get(EntityRegistry.class).trace() function
	 * does something.
	 */
	public void xxx_enableDebugLogging() {
		// Each call adds another logging listener, and none is ever removed.
		PDLoggerJhost.get(EntityRegistry.class).warn("Enabling debug logging for entity registry " + this
										+ " - remove calls to this method if entity event logging generated below is not useful!");

		this.addListener(new EListener<EntityEvent<E>>() {
			@Override
			public void onEvent(EntityEvent<E> event) {
				PDLoggerJhost.get(EntityRegistry.class).trace(String.format(
						"Entity event: registry=%s %s registryEntities=%s",
						EntityRegistry.this.getClass().getSimpleName(), event, entities));
			}
		});
	}
}
