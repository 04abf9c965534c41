package com.ibm.pdtools.common.component.jhost.registery;

/**
 * This interface defines the status of content load of an entity.
 * 
 * @param <V>
 *            content type.
 * 
 */
public interface IContentLoadStatus<V> {

	/**
	 * isCompleted is true after both success and failure, so getError is what tells the two apart.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/**
	 * If a load has been started.
	 * 
	 * @return flag
	 */
	public boolean isStarted();

	/**
	 * If a load is currently in progress.
	 * 
	 * @return the flag
	 */
	public boolean isLoading();

	/**
	 * If the load is complete. This will be true whether it finished successfully or if there was an error.
	 * 
	 * @return the flag
	 */
	public boolean isCompleted();

	/**
	 * The error encountered during load.
	 * 
	 * @return the error or null if no error.
	 */
	public Exception getError();

	/**
	 * Provide the content without blocking or acquiring a lock. The purpose of this is to provide listeners an
	 * interface to access the latest state for synchronized content.
	 * 
	 * @return the current content state
	 */
	public V getContentOnly();

}
