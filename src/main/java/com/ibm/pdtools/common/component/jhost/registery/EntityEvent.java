/*
 * An immutable record of what happened to an entity: the event type, the entity and an optional
 * detail. The type and entity must be non-null, so equals and hashCode call them directly, while
 * the detail may be null.
 */
package com.ibm.pdtools.common.component.jhost.registery;

import java.util.Objects;

public class EntityEvent<E> {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
	"(C) Copyright IBM Corp. 2013. All rights reserved.";

	private final EntityEventType eventType;
	private final E entity;
	private final Object detail;

	public EntityEvent(EntityEventType eventType, E entity, Object detail) {
		this.eventType = Objects.requireNonNull(eventType, "Please specify a non-null eventType.");
		this.entity = Objects.requireNonNull(entity, "Please specify a non-null entity.");
		this.detail = detail;
	}

	public EntityEvent(EntityEventType eventType, E entity) {
		this(eventType, entity, null);
	}

	public EntityEventType getType() {
		return eventType;
	}

	public E getEntity() {
		return entity;
	}

	public Object getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		return String.format("event:{type=%s entity=%s detail=%s}", eventType, entity, detail);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EntityEvent<?>)) {
			return false;
		}

		EntityEvent<?> other = (EntityEvent<?>)o;

		// Details match when both are the same reference, including both null, or when a non-null
		// detail equals the other.
		if (!eventType.equals(other.eventType) ||
				!entity.equals(other.entity) ||
				!(detail == other.detail || (detail != null && detail.equals(other.detail)))) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = 37;
		result = result * 37 + eventType.hashCode();
		result = result * 37 + entity.hashCode();
		// A null detail adds the constant 2, keeping hashCode consistent with the null-safe detail
		// test in equals.
		result = result * 37 + ((detail == null) ? 2 : detail.hashCode());
		return result;
	}
}
