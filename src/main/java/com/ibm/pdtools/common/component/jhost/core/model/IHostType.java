package com.ibm.pdtools.common.component.jhost.core.model;

import com.ibm.pdtools.common.component.jhost.comms.HostType;

/**
 * Exposes the HostType enum. IPDHost declares the same getHostType method without extending this
 * interface.
 */
public interface IHostType {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Get the type of this host
	 * @return host type
	 */
	public HostType getHostType();	
}
