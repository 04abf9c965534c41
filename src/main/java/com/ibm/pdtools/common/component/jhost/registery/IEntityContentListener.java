package com.ibm.pdtools.common.component.jhost.registery;

/**
 * Listens for entity content load events.
 * 
 * @param <E>
 *            entity type
 * @param <V>
 *            content type
 * 
 */
public interface IEntityContentListener<E, V> {

	/**
	 * Both callbacks receive a load status. On unload it is passed before the content goes, so the
	 * content can still be read.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/**
	 * Indicates that the content for the entity has been loaded.
	 * 
	 * @param entity
	 *            loaded entity
	 * @param status
	 *            the successful or error status of the load.
	 */
	public void postEntityContentLoad(E entity, IContentLoadStatus<V> status);

	/**
	 * Indicates that the content for the entity is about to be unloaded.
	 * 
	 * @param entity
	 *            entity being unloaded
	 * @param status
	 *            the status of the load.
	 */
	public void preEntityContentUnload(E entity, IContentLoadStatus<V> status);
}
