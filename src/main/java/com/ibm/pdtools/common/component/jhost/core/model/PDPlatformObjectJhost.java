/*
 * Holds the host system an object belongs to and an untyped load-finished listener. setSystem
 * rejects null, but getSystem returns null until setSystem has been called, and the listener may
 * be null.
 */
package com.ibm.pdtools.common.component.jhost.core.model;

import com.ibm.pdtools.common.component.jhost.registery.IEntityEventRemoteDispatcher;

import java.util.Objects;

/*
 *  Holds the host system of an object and the listener for its load-finished event.
 */
public abstract class PDPlatformObjectJhost implements IEntityEventRemoteDispatcher, IHostProvider {
	
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
	
	private IPDHost system;
	private Object remoteListener;
	
	public void setSystem(IPDHost system) {
		this.system = Objects.requireNonNull(system, "Must provide a non-null system.");
	}

	@Override
	public IPDHost getSystem() {
		return system;
	}

	@Override
	public Object getLoadFinishedListener() {
		return remoteListener;
	}

	@Override
	public void setLoadFinishedListener(Object listener) {
		this.remoteListener = listener;
	}

}
