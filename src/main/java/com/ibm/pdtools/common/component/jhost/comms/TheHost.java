/*
 * Pairs a host name with a connection name, for use as a key when looking up credentials.
 */
package com.ibm.pdtools.common.component.jhost.comms;

import java.text.MessageFormat;

public class TheHost {
	
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2015. All rights reserved."; //$NON-NLS-1$
	private String hostName;
	private String connectionName;
	
	public TheHost(String hostName, String connectionName) {
		// The name is upper-cased, so "myhost" is stored as "MYHOST"; a null name throws
		// NullPointerException.
		this.hostName = hostName.toUpperCase();
		this.connectionName = connectionName;
	}
	
	public TheHost(HostDetails hostDetails) {
		// This constructor keeps the host name's case as given, unlike the two-string constructor.
		this.hostName = hostDetails.getHostname();
		this.connectionName = hostDetails.getHostID();
	}
	
	public String getHostName() {
		return this.hostName;
	}
	
	public String getConnectionName() {
		return this.connectionName;
	}
	
	@Override
	public String toString() {
		// Produces, for example, "TheHost [hostName=MYHOST, connectionName=conn1]".
		return MessageFormat.format("TheHost [hostName={0}, connectionName={1}]", this.hostName,this.connectionName); //$NON-NLS-1$		
	}
	
	
}
