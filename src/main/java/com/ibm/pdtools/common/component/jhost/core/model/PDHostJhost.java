/*
 * Models one remote host connection: its identity (hostID), address (name and port), code pages,
 * server properties and an ordered list of IHostSystem extensions. Most setters validate their
 * input and then report the change through eventDispatcher, passing one of the private marker
 * objects as the property key, so listeners added with addListener can tell which kind of property
 * changed. Feature checks, command execution and host removal are handed to the extensions in the
 * order they were added. The static finders search the host registry by name and port or by ID.
 */
package com.ibm.pdtools.common.component.jhost.core.model;

import com.ibm.pdtools.common.component.jhost.comms.AuthDetails;
import com.ibm.pdtools.common.component.jhost.comms.ConnectionUtilitiesJhost;
import com.ibm.pdtools.common.component.jhost.comms.HostDetails;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.comms.IDelegatingHost;
import com.ibm.pdtools.common.component.jhost.comms.TheHost;
import com.ibm.pdtools.common.component.jhost.core.Messages;
import com.ibm.pdtools.common.component.jhost.registery.EListener;
import com.ibm.pdtools.common.component.jhost.registery.EntityEvent;
import com.ibm.pdtools.common.component.jhost.registery.EntityEventDispatcher;
import com.ibm.pdtools.common.component.jhost.registery.IEntityEventDispatcher;
import com.ibm.pdtools.common.component.jhost.registery.RegistryLocator;
import com.ibm.pdtools.common.component.jhost.util.EncodingUtils;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;
import com.ibm.pdtools.common.component.jhost.version.PDFeature;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Represents a IPD Host
 */
public class PDHostJhost extends PDPlatformObjectJhost implements IPDHost, Comparable<IPDHost>, 
	Cloneable, IEntityEventDispatcher<IPDHost>, IHostType
{   

	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
	
	/**
	 * Marker objects with no value of their own; each one is the property key passed to
	 * fireChangedEvent for one kind of change.
	 */
	private static final Object PROPERTY_HOST_PORT = new Object();
	private static final Object PROPERTY_DESCRIPTION = new Object();
	private static final Object PROPERTY_CODE_PAGE = new Object();
	private static final Object PROPERTY_HOST_TYPE = new Object();
	private static final Object PROPERTY_SERVER_PROPERTIES = new Object();
	private static final Object PROPERTY_SERVER_VERSION = new Object();
	
	/**
	 * Stays null until setInstalledApars gets a non-null value; isAparInfoLoaded and
	 * isAparInstalled depend on that.
	 */
	private String installedApars;

	private  static final String PROPERTY_LOGIN = "PROPERTY_LOGIN";

	/**
	 * Matches one or more characters that are not line breaks, so isValidHost rejects null, an
	 * empty name and any name containing a line terminator.
	 */
	private static final Pattern VALID_REGEX = Pattern.compile(".+");
	private static final int MIN_PORT_NUM = 0;
	private static final int MAX_PORT_NUM = 65535;

	private static boolean isValidHost(String hostName){
		if(hostName == null){
			return false;
		}else{
			return VALID_REGEX.matcher(hostName).matches();
		}
	}

	/**
	 * Both bounds are inclusive: 0 and 65535 pass, while -1 and 65536 fail.
	 */
	private static boolean isValidPort(int port){
		if(port < MIN_PORT_NUM || port > MAX_PORT_NUM){
			return false;
		}else{
			return true;
		}
	}
	
	public static PDHostJhost create(String hostID, String hostName, int port){
		return new PDHostJhost(hostID, hostName, port);
	}
		
	private String hostID = "";
	private String hostName = "";
	/**
	 * The no-argument constructor leaves hostID as "" and the port as -1, so getConnectionName
	 * then gives "--1".
	 */
	private int portNumber = -1;
	private String customCodePage = null;
	private String description = "";
	private HostType hostType = HostType.getDefaultHostType();
	private String bidiFormat = "";
	/**
	 * Built with this host as its source. Listeners are registered here through addListener.
	 */
	private final EntityEventDispatcher<IPDHost> eventDispatcher = new EntityEventDispatcher<IPDHost>(this);
	private Map<String, String> ipvServerProps = new HashMap<String, String>();
	/**
	 * Insertion order decides which extension supports, getHostWhichSupports and both
	 * executeOnHost methods try first.
	 */
	private List<IHostSystem> hostExtends = new ArrayList<IHostSystem>();
	private IDelegatingHost delegatingHost = null;

	/**
	 * Skips all validation and never calls setSystem, so getSystem returns null on such an
	 * instance.
	 */
	public PDHostJhost() {
	}

	public PDHostJhost(String hostID, String hostName, int port){
		if(hostID == null) throw new IllegalArgumentException("Please provide a non-null hostID.");
		if(!isValidHost(hostName)) throw new IllegalArgumentException(hostName);
		if(!isValidPort(port)) throw new IllegalArgumentException(Integer.toString(port));		
		this.hostID = hostID;
		this.hostName = hostName;
		this.portNumber = port;
		// The host is its own system for the methods it inherits from PDPlatformObjectJhost.
		setSystem(this);
	}
	
	public EntityEventDispatcher<IPDHost> getEventDispatcher() {
		return eventDispatcher;
	}
	
	@Override
	public String getConnectionName(){
		// For example, name "hostA" and port 2800 give "hostA-2800".
		return hostName + "-" + portNumber;
	}

	@Override
	public String toString(){
		return getConnectionName();
	}
	
	/**
	 * compareTo, hashCode and equals all use only hostID. Two hosts with the same ID but different
	 * names or ports are therefore equal, and equals also requires the other object to be a
	 * PDHostJhost.
	 */
	@Override
	public int compareTo(IPDHost o) {
		return getHostID().compareTo(o.getHostID());
	}

	@Override
	public int hashCode(){
		return getHostID().hashCode();
	}

	@Override
	public boolean equals(final Object obj){
		if(obj instanceof PDHostJhost){
			final PDHostJhost otherCommHost = (PDHostJhost)obj;
			return  getHostID().equals(otherCommHost.getHostID());
		}
		return false;
	}
	
	/**
	 * True only when both arguments are PDHostJhost instances and either both have a delegating
	 * host or neither does. It returns false for any other IPDHost type.
	 */
	public static boolean xnorDeligated(IPDHost obj1, IPDHost obj2){
	 	if(obj1 instanceof PDHostJhost && obj2 instanceof PDHostJhost){
	 		IDelegatingHost dHost1 = obj1.getDelegatingHost();
	 		IDelegatingHost dHost2 = obj2.getDelegatingHost();
	 		if(dHost1 == null && dHost2== null){
	 			return true;
	 		}else if(dHost1 != null && dHost2!= null){
	 			return true;
	 		}
	 	}
	 	return false;
	}
	
	@Override
	public AuthDetails getLogin(boolean forceLoginDialog)
			throws InterruptedException {
		// When the UI-Testing environment variable is set, fixed AuthDetails are returned and no
		// login utility is called. Otherwise, true goes through ConnectionUtilitiesJhost.getLogin
		// with a TheHost built from the name and ID, and false returns hasLogin for the hostID.
		if(System.getenv("UI-Testing")!=null) {
			return new AuthDetails("a", "b", "c");
		}else {
			if (forceLoginDialog){
				return ConnectionUtilitiesJhost.getLogin(new TheHost(this.getHostName(), this.getHostID()));
			} else {
				return  ConnectionUtilitiesJhost.hasLogin(this.getHostID());
			}
		}
		
	}


	@Override
	public void setHostID(String hostID) {
		if(hostID==null){
			throw new IllegalArgumentException("Must provide a non-null hostID.");
		}
		// No change event fires here, unlike for name and port. Because hashCode and equals depend
		// on the ID, a host stored in a hash-based collection must be removed before its ID
		// changes.
		this.hostID = hostID;
	}

	@Override
	public String getHostID() {
		return hostID;
	}
	
	@Override
	public void setHostName(String hostName) {
		if(!isValidHost(hostName)) throw new IllegalArgumentException(hostName);
		this.hostName = hostName;
		// Name and port share the PROPERTY_HOST_PORT key, so a listener cannot tell which of the
		// two changed.
		eventDispatcher.fireChangedEvent(getPropertyHostPort());
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public void setPort(int portNumber) {
		if(!isValidPort(portNumber)) throw new IllegalArgumentException(Integer.toString(portNumber));
		this.portNumber = portNumber;
		eventDispatcher.fireChangedEvent(getPropertyHostPort());
	}

	@Override
	public int getPort() {
		return portNumber;
	}

	@Override
	public void setDescription(String description) {
		// Null becomes "", so getFullHostName can call isEmpty on the description.
		if(description==null) description = "";
		this.description = description;
		eventDispatcher.fireChangedEvent(PROPERTY_DESCRIPTION);
	}

	@Override
	public String getBidiFormat(){
		return bidiFormat;
	}

	@Override
	public void setBidiFormat(String bidiFormat) {
		if (bidiFormat==null) bidiFormat = "";
		// Unlike the other setters, this one fires no change event.
		this.bidiFormat = bidiFormat;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isSecured() {
		// Both an absent KEY_SSL property and any value other than YES_MESSAGE count as not
		// secured.
		return HostDetails.YES_MESSAGE.equals(getIPVServerProperties().get(HostDetails.KEY_SSL));
	}
	
	@Override
	public PDHostJhost clone(){
		try{
			// Object.clone copies fields shallowly, so the clone shares eventDispatcher, the
			// extension list and the server-property map with this host.
			return (PDHostJhost)super.clone();
		}
		catch(Exception e){
			throw new RuntimeException("Clone of host failed", e);
		}
	}

	@Override
	public void addListener(EListener<EntityEvent<IPDHost>> listener) {
		eventDispatcher.addListener(listener);
	}
	
	@Override
	public void removeListener(EListener<EntityEvent<IPDHost>> listener) {
		eventDispatcher.removeListener(listener);
	}

	@Override
	public void setCodePage(String customCodePage) {
		// Clearing the custom code page makes getCodePage fall back to the host type's default
		// encoding.
		if(customCodePage==null) {
			this.customCodePage = null;
			eventDispatcher.fireChangedEvent(PROPERTY_CODE_PAGE);
			return;
		}
		String parsedCodePage = EncodingUtils.parseCodePage(customCodePage);
		// An unsupported code page throws before assignment, so the previous value stays and no
		// event fires.
		if(!EncodingUtils.isValidCodePage(parsedCodePage)){
			throw new IllegalArgumentException((parsedCodePage==null?"null":parsedCodePage)
					+ " is not supported by this JVM.");
		}
		this.customCodePage = parsedCodePage;
		eventDispatcher.fireChangedEvent(PROPERTY_CODE_PAGE);
	}

	@Override
	public String getCustomCodePage() {
		return customCodePage;
	}
	
	@Override
	public String getCodePage() {
		// A custom code page takes precedence. Otherwise the host type supplies the default
		// encoding.
		if(customCodePage != null) return getCustomCodePage();
		return getHostType().getDefaultEncoding();
	}

	@Override
	public String getCommunicationCodePage() {
		String encoding = getCodePage().toLowerCase();
		// The check ignores case and returns the lower-cased value: a code page of "CP424" returns
		// "cp424", while any other value returns the host type's communication encoding.
		if ("424".equals(encoding) || "420".equals(encoding) 
				 || "cp424".equals(encoding) || "cp420".equals(encoding)) return encoding;
		return getHostType().getCommunicationEncoding();
	}
	
	@Override
	public void setIPVServerProperties(Map<String, String> props) {
		boolean propChanged = false;
		// An event fires only when either map is null, the sizes differ, or some key is missing or
		// maps to a different value. Setting {a=1} when {a=1} is already stored fires nothing.
		if (ipvServerProps == null || props == null || ipvServerProps.size()!=props.size()){
			propChanged = true;
		} else {
			Set<String> keys = props.keySet();
			for (String key : keys) {
				if (!ipvServerProps.containsKey(key) || !ipvServerProps.get(key).equals(props.get(key))){
					propChanged = true;
					break;
				}
			}
		}
		if (propChanged) {
			// Stored as a copy, so later changes to the caller's map are not seen. Null clears them.
			ipvServerProps = (props == null) ? new HashMap<String, String>() : new HashMap<String, String>(props);
			eventDispatcher.fireChangedEvent(PROPERTY_SERVER_PROPERTIES);
		}
	}
	
	@Override
	public Map<String, String> getIPVServerProperties() {
		// The result is a read-only view of the current map. setIPVServerProperties replaces the
		// map, so a view obtained earlier keeps showing the old contents.
		return Collections.unmodifiableMap(ipvServerProps);
	}

	@Override
	public boolean supports(PDFeature feature) {
		// True as soon as any extension supports the feature. With no extensions the result is
		// false.
		for (IHostSystem hostExtend : hostExtends) {
			if(hostExtend.supports(this, feature)){return true;}
		}
		return false;
	}


	@Override
	public IHostSystem getHostWhichSupports(String pdConnectEndpointType) {
		// Returns the first extension offering the endpoint type, or null if none does.
		for (IHostSystem hostExtend : hostExtends) {
			if(hostExtend.providesConnectEndpointType(pdConnectEndpointType)){return hostExtend;}
		}
		return null;
	}
	
	@Override
	public Result<StringBuffer> executeOnHost(String componentName, String command,IHowIsGoing howIsGoing) throws InterruptedException {
		// componentName is used as the endpoint type when looking up the extension.
		IHostSystem hostSystem = getHostWhichSupports(componentName);
		if(hostSystem != null){
			return hostSystem.executeOnHost(this, command, howIsGoing);
		}
		// RC ERROR with a message means no extension provides the requested endpoint type.
		final Result<StringBuffer> failedResult = new Result<StringBuffer>();
		failedResult.setRC(Result.ERROR);
		failedResult.add(MessageFormat.format(Messages.ConnectionEndpointProviderNotfound, componentName));
		return failedResult;
	}
	
	@Override
	public Result<StringBuffer> executeOnHost(String command,IHowIsGoing howIsGoing){
		// The first extension that returns a non-null result wins. If none does, RC ERROR is returned
		// with no message.
		for (IHostSystem hostExtend : hostExtends) {
			Result<StringBuffer> result = hostExtend.executeOnThisHost(this, command, howIsGoing);
			if(result != null)return result;
		}
		final Result<StringBuffer> failedResult = new Result<StringBuffer>();
		failedResult.setRC(Result.ERROR);
		return failedResult;
	}
	
	@Override
	public void updateFrom(IPDHost host) {
		// Extension state is copied index by index, so the other host must have at least as many
		// extensions as this one. No change events fire, and installedApars and delegatingHost are
		// not copied.
		for (int i = 0; i < hostExtends.size(); i++) {
			hostExtends.get(i).updateFrom(host.getHostExtends()[i]);
		}
		hostID = host.getHostID();
		hostName = host.getHostName();
		portNumber = host.getPort();
		customCodePage = host.getCustomCodePage();
		bidiFormat = host.getBidiFormat();
		description = host.getDescription();
		hostType = host.getHostType();
		ipvServerProps = new HashMap<String, String>(host.getIPVServerProperties());
	}
	
	@Override
	public void serverVersionChanged() {
		// Only notifies listeners. No state on this host changes.
		eventDispatcher.fireChangedEvent(PROPERTY_SERVER_VERSION);
	}

	@Override
	public HostType getHostType() {
		return hostType;
	}
	
	@Override
	public boolean isLocalHost() {
		return false;
	}

	@Override
	public void setHostType(HostType aType) {
		// A null type throws NullPointerException before anything changes, so no event fires.
		hostType = Objects.requireNonNull(aType, "Must specify a non-null HostType.");
		eventDispatcher.fireChangedEvent(PROPERTY_HOST_TYPE);
	}
	
	@Override
	public void setHostType(String newHostType) {
	 	// An unrecognised string falls back to the default type rather than failing. The change
	 	// event fires once, below.
	 	if(HostType.validHostType(newHostType)){
	 		hostType = HostType.parseHostType(newHostType);
	 	}
	 	else {
	 		// Use a default HostType so that the host type is never null.
			hostType = HostType.getDefaultHostType();
		}
	 	eventDispatcher.fireChangedEvent(PROPERTY_HOST_TYPE);
	}
	
	@Deprecated
	@Override
	public IHostSystem[] getHostExtends() {
		// Returns a new array, so changing it does not alter the extension list.
		return hostExtends.toArray(new IHostSystem[] {});
	}
	
	protected List<IHostSystem> getHostExtendsList() {
		// Returns the live list itself: subclasses that change it change this host's extensions.
		return hostExtends;
	}
	
	@Override
	public IHostSystem getHostSystem(String className) {
		for (IHostSystem aHostExtend : hostExtends) {
			String hostExtendClass = aHostExtend.getClass().getCanonicalName();
			// The match is on the end of the canonical class name. For example, "FMHost" matches a
			// class named pkg.FMHost or pkg.FMHostJhost, and the first matching extension wins.
			if(hostExtendClass.endsWith("."+className) || hostExtendClass.endsWith("."+className+"Jhost")) return aHostExtend;
		}
		return null;
	}

	@Override
	public String translate(String str){

		String codePage = getCodePage();
		String communicationCodePage = getHostType().getCommunicationEncoding();

		// The string is encoded with the communication encoding and decoded with the host's code
		// page. The result is null when the two encodings are equal, when the code page is null,
		// or when conversion throws.
		if(codePage!=null && !communicationCodePage.equals(codePage)){
			try{
				return new String(str.getBytes(communicationCodePage),codePage);
			}catch(Exception e){
				return null;
			}
		}else{
			return null;
		}

	}

	/**
	 * Invokes the confirmRemoveHost method on each HostExtend
	 * @return If all of the HostExtends returns true, receivedAllTrue returns true, and vice-versa.
	 *         An empty HostExtends array will return true.
	 */
	@Override
	public boolean confirmRemoveHost() {

		boolean receivedAllTrue = true;
		for (IHostSystem aHostExtend : hostExtends) {
			// Stops at the first false, so later extensions are not asked.
			receivedAllTrue = aHostExtend.confirmRemoveHost(this);
			if(!receivedAllTrue) break;
		}
		return receivedAllTrue;

	}

	/**
	 * Invokes the removeHost method on each HostExtend
	 * @return If all of the HostExtends returns true, receivedAllTrue returns true, and vice-versa.
	 *         An empty HostExtends array will return true.
	 */
	@Override
	public boolean removeHost() {

		boolean receivedAllTrue = true;
		for (IHostSystem aHostExtend : hostExtends) {
			// Stops at the first false, so later extensions do not get removeHost.
			receivedAllTrue = aHostExtend.removeHost(this);
			if(!receivedAllTrue) break;
		}
		return receivedAllTrue;

	}

	@Deprecated
	@Override
	public void setAHostExtend(IHostSystem aHostExtent){
		// Duplicates by equals are ignored, so each extension appears once.
		if(!hostExtends.contains(aHostExtent)){
	     	this.hostExtends.add(aHostExtent);
		}
	}

	@Deprecated
	private IHostSystem FMHostSystem = null;

	@Deprecated
	@Override
	public IHostSystem getFMHostSystem() {
		// A found extension is kept for later calls. A null result is not kept, so the lookup
		// repeats until one is found or setFMHostSystem supplies it.
		if(FMHostSystem == null){
			FMHostSystem = getHostSystem("FMHost");
		}
		return FMHostSystem;
	}

	@Deprecated
	@Override
	public void setFMHostSystem(IHostSystem fMHostSystem) {
		FMHostSystem = fMHostSystem;
	}
	
	public static Object getPropertyHostPort(){
		return PROPERTY_HOST_PORT;
	}

	/*
	 * @deprecated Use {@link #findPDHosts(String,int)}, which returns all hosts
	 * with the same host name and port.
	 */
	@Deprecated
	public static IPDHost findPDHost(String hostName, int portNo){
		// Returns the first match in registry order, or null if none matches.
		List<IPDHost> pdHostList = RegistryLocator.instance().getHostRegistry().all();
		for (IPDHost pdHost : pdHostList) {
			if(pdHost.getPort() == portNo && pdHost.getHostName().equals(hostName)){
				return pdHost;
			}
		}
		return null;
	}
	
	/*
	 * @return A list of IPDHost objects whose URL matches
	 */
	public static List<IPDHost> findPDHosts(String hostName, int portNo){
		// The result is empty, not null, when nothing matches.
		List<IPDHost> pdHostList = RegistryLocator.instance().getHostRegistry().all();
		List<IPDHost> hosts = new ArrayList<IPDHost>();
		for (IPDHost pdHost : pdHostList) {
			if(pdHost.getPort() == portNo && pdHost.getHostName().equals(hostName)){
				hosts.add(pdHost);
			}
		}
		return hosts;
	}
	
	/*
	 * Use this method to get hold of a registered IPDHost object, which
	 * is identified by its <code>hostID</code> 
	 */
	public static IPDHost findPDHost(String hostId){
		List<IPDHost> pdHostList = RegistryLocator.instance().getHostRegistry().all();
		for (IPDHost pdHost : pdHostList) {
			// Needs an exact, case-sensitive ID match and returns null if none is found.
			if(pdHost.getHostID().equals(hostId)){
				return pdHost;
			}
		}
		return null;
	}

	@Override
	public void setInstalledApars(String installedApars) {
		// Null is ignored, so once APAR information is loaded it cannot be cleared.
		if(installedApars != null){
			this.installedApars = installedApars;
		}

	}

	@Override
	public boolean isAparInstalled(String aparNo) {
		// A plain substring search: true when aparNo appears anywhere in the installed APAR
		// string. Null or blank numbers return false.
		if(aparNo != null && !aparNo.trim().isEmpty()
				&& installedApars != null  && installedApars.indexOf(aparNo) >= 0){
				return true;
		}
		return false;
	}

	@Override
	public String getFormattedUserName() throws InterruptedException {
		String user = "";
		// Uses the login lookup without forcing the dialog. A user "bob" gives "bob@", and a
		// missing login or an empty name gives "".
		AuthDetails details = getLogin(false);
		if (details != null) {
			user = details.getUsername();
			if (user == null) user = "";
			if (!user.isEmpty()) user += "@";
		}
		return user;
	}
	
	@Override
	public String getFullHostName() {
		// For example, description "Test", user "bob" and host "hostA" on port 10 give "(Test)
		// bob@hostA-10". An interruption puts "[UserNotFound]@" in place of the user part.
		String description = getDescription().isEmpty()?"":"("+getDescription()+") ";
		try {
			return description + getFormattedUserName() + getConnectionName();
		} catch (InterruptedException e) {
			return description + "[UserNotFound]@" + getConnectionName();
		}
	}	
	
	@Override
	public boolean isAparInfoLoaded(){
		if(installedApars!=null) return true;
		return false;
	}

	@Override
	public boolean isSameSystem(IPDHost other) {
		// Only name and port are compared, so hosts with different IDs can still be the same
		// system.
		if(getHostName()!=null && getHostName().equals(other.getHostName()) && getPort() == other.getPort()){
			return true;
		}
		return false;
	}

	@Override
	public boolean isSameSecurity(IPDHost other) {
		// True when both hosts are secured or both are not.
		if(this.isSecured()==other.isSecured()){
			return true;
		}
		return false;
	}

	@Override
	public IDelegatingHost getDelegatingHost() {
		return delegatingHost;
	}

	@Override
	public void setDelegatingHost(IDelegatingHost delegatingHost) {
		this.delegatingHost = delegatingHost;
	}

	public static boolean doAllHostsHaveSameCodePage(List<IPDHost> hosts) {
		// An empty list makes get(0) throw IndexOutOfBoundsException. The comparison is
		// case-sensitive.
		String firstCp = hosts.get(0).getCodePage();
		for(IPDHost h: hosts){
			if(!h.getCodePage().equals(firstCp)){
				return false;
			}
		}
		return true;
	}
	
}
