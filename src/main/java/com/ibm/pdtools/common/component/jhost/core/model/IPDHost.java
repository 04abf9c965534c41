package com.ibm.pdtools.common.component.jhost.core.model;

import com.ibm.pdtools.common.component.jhost.comms.AuthDetails;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.comms.IDelegatingHost;
import com.ibm.pdtools.common.component.jhost.registery.EListener;
import com.ibm.pdtools.common.component.jhost.registery.EntityEvent;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;
import com.ibm.pdtools.common.component.jhost.version.PDFeature;

import java.util.Map;

/**
 * A host represents a logical connection to a mainframe or any intermediate server
 */
public interface IPDHost extends IHostProvider{
	/**
	 * A host has three notions of sameness. compareTo orders hosts by name and system type,
	 * isSameSystem detects duplicates, and isSameSecurity compares only the security details, so
	 * two hosts can match on one and differ on another. getLogin may open a login dialog and block
	 * until the user answers, and the result can change between calls. Cancelling that dialog
	 * surfaces as InterruptedException, which getFormattedUserName also declares. There are three
	 * code page getters. getCustomCodePage never returns null but may be blank. getCodePage picks
	 * up preference changes. getCommunicationCodePage can differ from getCodePage when a double
	 * byte set is chosen. Anything that converts wire data should use the communication one.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Constructs a getName() for this host to be placed in dropdown combos and used to identify this server
	 * 
	 * @return the getName() for this host
	 */
	public String getConnectionName();

	/**
	 * Compares the name and system type of this host to another host
	 * 
	 * @param other
	 *            The host to be compared
	 * @return 0 if identical, -1 if this host sorts before the supplied other host,
	 *         1 if this host sorts after
	 */
	public int compareTo(IPDHost other);

	/**
	 * Return the TSO or RSE login associated with this system, note that this
	 * may change on every call if it's a special security configuration. This
	 * synchronously asks the user for authorization if not already provided this
	 * session, for purposes of connecting to RSE or IDZ
	 * 
	 * @return the details for this user including value information on whether
	 *         this is RSE or IDZ
	 * @throws InterruptedException
	 *             if the user clicks cancel on the login dialog
	 */
	public AuthDetails getLogin(boolean cache) throws InterruptedException;

	/**
	 * Set the server that goes with this logical connection
	 * 
	 * @param host
	 *            will typically include a port
	 */
	public void setHostID(String host);

	/**
	 * Return the user supplied server ID/address
	 * 
	 * @return the server id that can be used to determine network address to connect
	 */
	public String getHostID();	

	/**
	 * Set the host name that goes with this logical connection - used in display tree
	 * 
	 * @param name
	 *            should be unique.
	 */
	public void setHostName(String name);

	/**
	 * Get the host name for this connection
	 * 
	 * @return getName()
	 */
	public String getHostName();

	/**
	 * The port is held apart from the host ID, even though the ID may already carry a port. Which
	 * one takes effect is left to the implementation.
	 */
	public void setPort(int port);

	/**
	 * This is the counterpart of setPort. IPDHostProvider.create receives a port together with the
	 * name and hostname.
	 */
	public int getPort();

	/**
	 * Set the description of this logical connection
	 * 
	 * @param description
	 *            of this connection as entered by the user
	 */
	public void setDescription(String description);

	/**
	 * Gets the description of this logical connection
	 * 
	 * @return the user description
	 */
	public String getDescription();

	/**
	 * Returns true if this is a secured connection to telnet or RSE
	 * 
	 * @return see above
	 */
	public boolean isSecured();

	/**
	 * Add a listener for model change
	 * @param listener
	 */
	public void addListener(EListener<EntityEvent<IPDHost>> listener);
	
	/**
	 * Remove a listener
	 * @param listener
	 */
	public void removeListener(EListener<EntityEvent<IPDHost>> listener);	
	
	/**
	 * Set the code page used for this host
	 * 
	 * @param codePage -
	 *            the default corresponds to the user environment
	 */
	public void setCodePage(String codePage);

	/**
	 * Return the character set to be used to convert between data displayed in
	 * the GUI and the user host charset. Does not return a null, may be blank.
	 * Use a NON LOCALIZED (ASCII) string here as this is the output of a language dropdown.
	 * 
	 * @return the code page to use, i.e 293
	 */
	public String getCustomCodePage();

	/**
	 * Get the code page, insuring that any change to user preference is
	 * reflected
	 * 
	 * @return the actual code page we should use for conversion
	 */
	public String getCodePage();
	
	/**
	 * Return the character set to be used to convert between data displayed in
	 * the GUI and the user host charset. This may differ from getCodePage when
	 * user has selected a double byte set such as 933 but communicates with
	 * a simple code page such as 37.
	 * 
	 * @return the communication code page to use as seen in CUI, i.e 293
	 */
	public String getCommunicationCodePage();
	
	/**
	 * Set the bidiformat 
	 */
	public void setBidiFormat(String bidiFormat);
	
	/**
	 * Return the bidiformat 
	 */
	public String getBidiFormat(); 

	/**
	 * Returns the qualified USER name such as IBMUSER@MYHOST.EXAMPLE
	 * 
	 * @return the qualified user account
	 * @throws InterruptedException
	 */
	public String getFormattedUserName() throws InterruptedException;
	
	/**
	 * Find out the name of this server
	 * @return
	 */
	public String getFullHostName();
	
	/**
	 * Set the IPV server properties (subsystem, etc) 
	 * @param ipv
	 */
	public void setIPVServerProperties(Map<String, String> ipv);

	/**
	 * Get the IPV server properties
	 * @return ipv
	 */
	public Map<String, String> getIPVServerProperties();

	/**
	 * Set the type of host
	 * @param type host type name
	 */
	public void setHostType(String type);

	/**
	 * Set the type of host from strong type
	 * @param type as an enum value
	 */
	public void setHostType(HostType type);
	
	/**
	 * Get the type of host from the set of types
	 * @return host type enum
	 */
	public HostType getHostType();

	/**
	 * Get whether this system has been defined as local
	 * @return local
	 */
	public boolean isLocalHost();
	
	/**
	 * Checks if the host system has the requested feature
	 * @param feature the ../version/PDFeature; may not be null
	 * @return <code>true</code> if it has the specified feature enabled
	 */
	public boolean supports(PDFeature feature);
		
	/**
	 * Determines which of the registered host systems support the feature name provided.
	 * 
	 * @param featureName
	 * @return the host system which supports the feature, or null if none found
	 */
	public IHostSystem getHostWhichSupports(String featureName);
	
	/**
	 * Run provided program
	 * @param dsn to run the program out of 
	 * @param pgm to run, 'IEFBR14' as an example
	 * @param howIsGoing progress indicator
	 * @return standard out 
	 * @throws InterruptedException 
	 */
	public Result<StringBuffer> executeOnHost(String dsn, String pgm, IHowIsGoing howIsGoing) throws InterruptedException;

	/**
	 * Run provided command directed at UNIX
	 * @param command to run, 'md aDirectory' as an example
	 * @param howIsGoing progress indicator
	 * @return standard out and/or error output
	 */
	public Result<StringBuffer> executeOnHost(String command, IHowIsGoing howIsGoing);
	
	/**
	 * Returns the translation of the provided message, or the same message if none such found
	 * @param message to translate, returned as is if none available
	 * @return Translated message in CUI format
	 */
	public String translate(String message);

	/**
	 * Used for duplicate detection
	 * @param other
	 * @return
	 */
	public boolean isSameSystem(IPDHost other);
	
	/**
	 * Checks if the security-related information is the same as in this host
	 * @param other host to compare with
	 * @return TRUE if both hosts have same security info
	 */
	public boolean isSameSecurity(IPDHost other);
	
	/**
	 * Update from provided system object
	 * @param newSystem with updates
	 */
	public void updateFrom(IPDHost newSystem);
	
	/**
	 * Called when server version changes
	 */
	public void serverVersionChanged();
	
	/**
	 * Set the APARs found on this host
	 * @param apars comma separated installed apar string
	 */
	public void setInstalledApars(String apars);
	
	/**
	 * Determine if a requested APAR is installed
	 * @param aparID name of apar
	 * @return TRUE if installed
	 */
	public boolean isAparInstalled(String aparID);
	
	/**
	 * Checks whether the APAR details are loaded yet
	 * @return TRUE if apar details are loaded
	 */
	public boolean isAparInfoLoaded();
	
	/**
	 * Get a particular host extend service
	 * @param hostExtendName 
	 * @return the host extend as registered or null
	 */
	public IHostSystem getHostSystem(String hostExtendName);	
	
	/**
	 * Find out if it's allowed to remove this host
	 * @return
	 */
	public boolean confirmRemoveHost();
	
	/**
	 * Actually remove this host
	 * @return
	 */
	public boolean removeHost();
	
	/**
	 * Returns every extension attached to this host. getHostSystem selects one by name,
	 * getHostWhichSupports selects one by feature name and may give null, and getFMHostSystem
	 * returns the Framework manager one, which may also be null. The confirmRemoveHost and
	 * removeHost methods on IHostSystem mirror the pair here, with the host passed explicitly.
	 */
	public IHostSystem[] getHostExtends();
	
	/**
	 * This is deprecated, and no replacement is named here. setFMHostSystem is the other setter
	 * for extensions, and it may replace an earlier value.
	 */
	@Deprecated
	public void setAHostExtend(IHostSystem object);
	
	/**
	 * Get the distinguished Framework manager host extend that talks to this system (if any)
	 * @return see above, may be null
	 */
	public IHostSystem getFMHostSystem();
	/**
	 * Set the distinguished Framework manager host extend that talks to this system, note that
	 * this may override a prior object
	 * @param info
	 */
	public void setFMHostSystem(IHostSystem info);
	
	/**
	 * Get the delegating host for this host if any.
	 * @return
	 */
	public IDelegatingHost getDelegatingHost();
	
	/**
	 * Set the delegating host for this host
	 * @param delegatingHost - may be set to null to remove delegation status.
	 */
	public void setDelegatingHost(IDelegatingHost delegatingHost);
}
