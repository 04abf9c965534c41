package com.ibm.pdtools.common.component.jhost.registery;

/**
 * Entity event dispatcher that forwards callbacks to a load finished listener.
 * 
 */
public interface IEntityEventRemoteDispatcher {

	/**
	 * The listener is typed as Object, so callers must cast it, and nothing here limits what it
	 * may be.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/**
	 * @return the listener this will call back with all entity callbacks.
	 */
	public Object getLoadFinishedListener();

	/**
	 * Set the listener which will be called back on entity events.
	 * 
	 * @param loadFinishedListener
	 *            the listener
	 */
	public void setLoadFinishedListener(Object loadFinishedListener);

}
