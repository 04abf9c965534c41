/*
 * Stores one connection's host ID, host name, port and optional login details. It also keeps the
 * provider that turns those values into a host object. Callers read the login through
 * getAuthDetails and obtain the host through getPDHost.
 */
package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHostProvider;

import java.util.Objects;

/**
 * The PDContext object is useful to inject the correct connection details for the current connection.
 */
public class PDContext {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	
	private String hostID;
	private String hostName;
	private int port;
	private AuthDetails authDetails;
	private final IPDHostProvider hostProvider;
	

	public PDContext(String hostID
					,String hostName
					,int port
					,String username
					,String password
					,IPDHostProvider hostProvider) {
		
		this.hostID = hostID;
		this.hostName = hostName;
		this.port = port;
		
		// Login details are built only when a username is given, so getAuthDetails returns null
		// for a context created without one.
		if (username != null) {
			// The username is passed as both of the first two AuthDetails arguments.
			this.authDetails = new AuthDetails(username, username, password);
		}
		// A null provider fails here with a NullPointerException, so getPDHost never has to check
		// for it.
		this.hostProvider = Objects.requireNonNull(hostProvider, "Please provide a non-null hostProvider.");
	}

	public AuthDetails getAuthDetails() {
		return this.authDetails;
	}

	public IPDHost getPDHost(){
		// Every call hands the stored ID, name and port to the provider, so any reuse of host
		// objects is left to the provider.
		return this.hostProvider.create(this.hostID, this.hostName, this.port);
	}
}
