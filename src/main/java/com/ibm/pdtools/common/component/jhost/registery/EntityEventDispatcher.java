/*
 * Ties a dispatcher to one entity, so CHANGED or INFOREADY events are fired by giving only a
 * detail; a null entity fails only when an event is built.
 */
package com.ibm.pdtools.common.component.jhost.registery;

public class EntityEventDispatcher<E> extends EventDispatcher<EntityEvent<E>> {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
	"(C) Copyright IBM Corp. 2013. All rights reserved.";

	private final E entity;

	public EntityEventDispatcher(E entity) {
		this.entity = entity;
	}

	public void fireChangedEvent(Object detail) {
		fireEvent(new EntityEvent<E>(EntityEventType.CHANGED, entity, detail));
	}
	
	public void fireInfoReadyEvent(Object detail) {
		fireEvent(new EntityEvent<E>(EntityEventType.INFOREADY, entity, detail));
	}
}
