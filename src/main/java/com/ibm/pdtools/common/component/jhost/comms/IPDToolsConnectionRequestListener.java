/*
 * Deprecated listener for connect and disconnect requests, each naming the target host only by its
 * ID.
 */
package com.ibm.pdtools.common.component.jhost.comms;

@Deprecated
public interface IPDToolsConnectionRequestListener {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE   = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
		
	
	public void connect(String hostID);
	public void disconnect(String hostID);
}
