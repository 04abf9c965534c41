package com.ibm.pdtools.common.component.jhost.registery;

/**
 * This is an event dispatcher which fires entity events.
 * 
 * @param <E>
 *            entity type.
 * 
 */
public interface IEntityEventDispatcher<E> extends IEventDispatcher<EntityEvent<E>> {

	/**
	 * Adds no methods; it only fixes the event type to EntityEvent of E.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

}
