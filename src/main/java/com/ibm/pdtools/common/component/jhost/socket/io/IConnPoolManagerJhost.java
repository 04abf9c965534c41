/*
 * Forwards pool queries, closing requests and connection requests to the one shared
 * ConnPoolManagerJhost, so every subclass acts on the same set of pooled connections and pending
 * attempts. The three-argument getConnection passes a null context to the four-argument one, which
 * then delegates.
 */
package com.ibm.pdtools.common.component.jhost.socket.io;

import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.PDContext;
import com.ibm.pdtools.common.component.jhost.core.model.IPDConnectEndpoint;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.util.Objects;

public abstract class IConnPoolManagerJhost
{
	public static final String	IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE	= "(C) Copyright Example Corp. 2013. All rights reserved.";
	/**
	 * Set from the static instance as each object is built, so all objects share one pool and its
	 * host-removal listener.
	 */
	private ConnPoolManagerJhost	connPoolManagerJhost  = ConnPoolManagerJhost.instance();
	public boolean hasConnectionInUse(IPDHost pdHost) {
		return connPoolManagerJhost.hasConnectionInUse(pdHost);
	}
	public boolean hasConnectionInUse(IPDConnectEndpoint endpoint) {
		return connPoolManagerJhost.hasConnectionInUse(endpoint);
	}
	public void closeAllConnectionsForEndpoint(IPDConnectEndpoint endpoint) {
		connPoolManagerJhost.closeAllConnectionsForEndpoint(endpoint);
	}
	public void closeAllConnections(IPDHost pdHost) {
		connPoolManagerJhost.closeAllConnections(pdHost);
	}
	public CommonConnectionJhost getConnection(IPDHost pdHost, IPDConnectEndpoint endpoint, IHowIsGoing howIsGoing)
			throws InterruptedException, CommunicationException {

		Objects.requireNonNull(endpoint, "Please specify a non-null endpoint.");

		// Goes through this class's own four-argument overload, so a subclass override also sees
		// calls made without a context.
		return getConnection(pdHost, endpoint, null, howIsGoing);

	}

	public CommonConnectionJhost getConnection(IPDHost pdHost, IPDConnectEndpoint endpoint,
			PDContext pdContext, IHowIsGoing howIsGoing) throws InterruptedException,
			CommunicationException {

		Objects.requireNonNull(endpoint, "Please specify a non-null endpoint.");

		return connPoolManagerJhost.getConnection(pdHost, endpoint, pdContext, howIsGoing);
	}

}
