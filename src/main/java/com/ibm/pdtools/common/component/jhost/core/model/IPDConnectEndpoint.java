package com.ibm.pdtools.common.component.jhost.core.model;

import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.PDContext;
import com.ibm.pdtools.common.component.jhost.socket.io.CommonConnectionJhost;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

/**
 * Describes one component endpoint, identified by component name, subsystemID and configurationID.
 * endPointPDHost tells whether the endpoint belongs to a given host. Connections come back
 * allocated but unopened, so opening them is left to the caller. Of the two getNewConnection
 * overloads, the one without a PDContext is deprecated. Both report a user cancel as
 * InterruptedException and communication problems as CommunicationException.
 */
public interface IPDConnectEndpoint {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Return the name of the component that this endpoint provides
	 * @return Name of component endpoint provides
	 */
	public String getComponentName();
	
	/**
	 * Return the subsystemID of the server that this endpoint connects to.
	 *  
	 * @return subsystemID
	 */
	public String getSubsystemID();
	
	/**
	 * Return the configurationID of the configuration that this endpoint is configured against.
	 *  
	 * @return configurationID
	 */
	public String getConfigurationID();
	
	/**
	 * @param pdHost
	 * @return TRUE if allocated on the passed in host
	 */
	public boolean endPointPDHost(IPDHost pdHost);
	
	/**
	 * Make a new connection utilizing this endpoint to host, using authentication passed in if required
	 * @deprecated
	 * @param host which this connections to
	 * @param howIs my work is progressing
	 * @return newly allocated unopened connection
	 * @throws InterruptedException if user cancels work
	 * @throws CommunicationException 
	 */
	@Deprecated
	CommonConnectionJhost getNewConnection(IPDHost host, IHowIsGoing howIs) throws InterruptedException, CommunicationException;
	
	/**
	 * Make a new connection utilizing this endpoint to host, using authentication passed in if required
	 * @param host which this connections to
	 * @param context to use if required
	 * @param howIs my work is progressing
	 * @return newly allocated unopened connection
	 * @throws InterruptedException if user cancels work
	 * @throws CommunicationException
	 */
	public CommonConnectionJhost getNewConnection(IPDHost host,
			PDContext context, IHowIsGoing howIs) throws InterruptedException,
			CommunicationException;	
}
