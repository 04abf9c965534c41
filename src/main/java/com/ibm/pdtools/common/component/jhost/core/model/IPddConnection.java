package com.ibm.pdtools.common.component.jhost.core.model;

/**
 * A connection is an actual connection to the mainframe. It may have a remote
 * proxy that communicates with the host, or may directly communicate with the
 * host. A host can actually be disconnected while the connection object is
 * live.
 */
public interface IPddConnection {
	/**
	 * No methods are declared, so the interface acts only as a type marker for connection objects.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";
}
