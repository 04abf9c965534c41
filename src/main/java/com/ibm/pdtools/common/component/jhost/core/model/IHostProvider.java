package com.ibm.pdtools.common.component.jhost.core.model;

/**
 * Exposes the host an object belongs to. getSystem may return null, as EmptyZRL shows.
 */
public interface IHostProvider {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Return the system associated with the node
	 * 
	 * @return the system for this node
	 */
	public IPDHost getSystem();
}
