package com.ibm.pdtools.common.component.jhost.core.model;

/**
 * Adds copyName to a host provider. EmptyZRL returns an empty string here.
 */
public interface IHostProviderName extends IHostProvider {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Returns a copy of the node name of this node
	 * @return a copy of the node name of this node
	 */
	public String copyName();
}
