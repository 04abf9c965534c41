package com.ibm.pdtools.common.component.jhost.core.model;

import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;
import com.ibm.pdtools.common.component.jhost.version.PDFeature;

/**
 * Extension service attached to a host. One IPDHost can hold several, reached through
 * getHostExtends, getHostSystem and getHostWhichSupports. The host is passed in explicitly on each
 * call.
 */
public interface IHostSystem {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/*
	 * Checks if the host system has the requested feature
	 * @param host is the host itself, requested to determine if the feature is enabled or not
	 * @param feature the ../version/PDFeature; may not be null
	 * @return <code>true</code> if it has the specified feature enabled
	 */
	public boolean supports(IPDHost host, PDFeature feature);

	/**
	 * Check if this host system provides a endpoint of a particular connect endpoint type
	 * @param connectEndpointType
	 * @return see above
	 */
	public boolean providesConnectEndpointType(String connectEndpointType);
	
	/**
	 * Update this host extend info from another host extend
	 * @param newInfo information host extend object
	 */
	public void updateFrom(IHostSystem newInfo);
	
	/**
	 * Execute the provided command on the indicated host
	 * @param host to run it on
	 * @param command to run
	 * @param howisgoing progress indicator
	 * @return the command output
	 * @throws InterruptedException on user cancel
	 */
	public Result<StringBuffer> executeOnHost(IPDHost host, String command,
			IHowIsGoing howisgoing) throws InterruptedException;

	/**
	 * Takes the same arguments as executeOnHost but declares no InterruptedException. A cancel
	 * therefore cannot reach the caller as that exception, and the caller must read the Result.
	 */
	public Result<StringBuffer> executeOnThisHost(IPDHost host, String command, IHowIsGoing howIsGoing);
	
	/**
	 * Find out if it's allowed to remove a host
	 * @param zhost
	 * @return
	 */
	public boolean confirmRemoveHost(IPDHost zhost);
	
	/**
	 * Actually remove a host
	 * @return
	 */
	public boolean removeHost(IPDHost zhost);

}
