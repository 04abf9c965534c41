package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HostDetails {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE =
            "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

    // Keys of the server properties
    public final static String KEY_SSL = "SSL"; //$NON-NLS-1$
    public final static String KEY_SERVERVERSION = "SERVERVERSION"; //$NON-NLS-1$
    public final static String KEY_SYSNAME = "SYSNAME"; //$NON-NLS-1$
    public final static String KEY_NODENAME = "NODENAME"; //$NON-NLS-1$
    public final static String KEY_RELESE = "RELEASE"; //$NON-NLS-1$
    public final static String KEY_VERSION = "VERSION"; //$NON-NLS-1$
    public final static String KEY_MACHINE = "MACHINE"; //$NON-NLS-1$
    public final static String YES_MESSAGE = "Y";

    // Server's job name
    public final static String KEY_SERVER_JOB_NAME = "SERVERNAME"; //$NON-NLS-1$

    public final static String KEY_AUTH = "AUTH"; //$NON-NLS-1$
    public final static String KEY_ERROR = "ERROR"; //$NON-NLS-1$

    public final static String KEY_PROTOCOL = "PROTOCOL"; //$NON-NLS-1$

    /** We use SSL/TLS Version 1.1 as the default protocol */
    public final static String DEFAULT_PROTOCOL = "TLSv1.1"; //$NON-NLS-1$

    /** An error message indicating an invalid user and/or password. */
    public static final String SERVER_ERROR_MSG_INVALID_PASSWORD = "'INVALID PASSWORD'";

    /** An error message indicating an expired password. */
    public static final String SERVER_ERROR_MSG_EXPIRED_PASSWORD = "'EXPIRED PASSWORD'";

    /** An error message indicating an invalid new password. */
    public static final String SERVER_ERROR_MSG_INVALID_NEW_PASSWORD = "'NEW PASSWORD INVALID'";

    /** An error message indicating an unknown user. */
    public static final String SERVER_ERROR_MSG_UNKNOWN_USER = "'UNKNOWN USER'";

    private String hostID = null;
    private String hostname = null;

    // May be set by getPortNumber(AuthDetails) from the delegating host when the port is 0.
    private int portNumber = -1;

    private String description = null;
    private String hostDefaultEncoding = null;
    private HostType hostType = HostType.getDefaultHostType();
    private String bidiFormat = null;
    private Map<String, String> serverProps = null;

    // Used to look up the port through its delegating host once authentication details are known
    private IPDHost pdHost = null;

    /**
     * Constructor for creating HostDetails with the host type given as a String
     *
     * @param hostID
     * @param hostname
     * @param portNumber
     * @param description
     * @param defaultEncoding
     * @param hostType
     */
    @Deprecated
    public HostDetails(String hostID, String hostname, int portNumber, String description, String defaultEncoding,
            String hostType) {
        this(hostID, hostname, portNumber, description, defaultEncoding, HostType.getDefaultHostType());
        // Sanity-check the host type; don't throw an exception if it's invalid
        if (HostType.validHostType(hostType)) {
            this.hostType = HostType.parseHostType(hostType);
        }
    }

    /**
     * Constructor to use for creating a HostDetails with a given HostType.
     *
     * @param hostID
     * @param hostname
     * @param defaultEncoding The default code page to be used (typically, <code>null</code>).
     * @param hostType the OS type value
     */
    public HostDetails(String hostID, String hostname, int portNumber, String description, String defaultEncoding,
            HostType hostType) {
        this.hostID = hostID;
        this.hostname = hostname;
        this.portNumber = portNumber;
        this.description = description != null ? description : ""; //$NON-NLS-1$
        hostDefaultEncoding = defaultEncoding;

        if (hostType == null) {
            throw new NullPointerException("Please specify a non-null hostType."); //$NON-NLS-1$
        }
        if (hostDefaultEncoding == null || hostDefaultEncoding.isEmpty()) {
            hostDefaultEncoding = hostType.getDefaultEncoding();
        }
        this.hostType = hostType;

        serverProps = new HashMap<String, String>();
    }

    public HostDetails(String hostID, String hostname, int portNumber, String description, String defaultEncoding,
            HostType hostType, String bidiFormat) {
        this(hostID, hostname, portNumber, description, defaultEncoding, hostType);
        this.bidiFormat = bidiFormat;
    }

    public HostDetails(IPDHost pdHost) {
        this(Objects.requireNonNull(pdHost, "Please provide a non-null pdhost.").getHostID(), pdHost.getHostName(), //$NON-NLS-1$
                pdHost.getPort(), pdHost.getDescription(), pdHost.getCodePage(),
                Objects.requireNonNull(pdHost.getHostType(), "Please specify a non-null hostType."), //$NON-NLS-1$
                pdHost.getBidiFormat());
        this.pdHost = pdHost;
    }

    public String getDescription() {
        return description;
    }

    @Deprecated
    public void setDescription(String description) {
        this.description = description;
    }

    public String getBidiFormat() {
        return bidiFormat;
    }

    @Deprecated
    public void setBidiFormat(String bidiFormat) {
        this.bidiFormat = bidiFormat;
    }

    public String getHostDefaultEncoding() {
        return hostDefaultEncoding;
    }

    @Deprecated
    public void setHostDefaultEncoding(String hostDefaultEncoding) {
        this.hostDefaultEncoding = hostDefaultEncoding;
    }

    public HostType getHostType() {
        return hostType;
    }

    @Deprecated
    public void setHostType(HostType hostType) {
        this.hostType = hostType;
    }

    @Deprecated
    public void setHostType(String hostType) {
        this.hostType = HostType.parseHostType(hostType);
    }

    public String getHostID() {
        return hostID;
    }

    @Deprecated
    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    public String getHostname() {
        return hostname;
    }

    @Deprecated
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Get the port number.
     *
     * If the port is 0, call getPDPort() on the delegating host of the stored host to retrieve it, and store a
     * non-zero result on the host as well.
     *
     * @return the port number.
     */
    public int getPortNumber(AuthDetails authDetails) {
        if (portNumber == 0 && authDetails != null && pdHost != null) {
            IDelegatingHost delegatingHost = pdHost.getDelegatingHost();
            if (delegatingHost != null) {
                portNumber = delegatingHost.getPDPort(authDetails);
                if (portNumber != 0) {
                    pdHost.setPort(portNumber);
                }
            }
        }

        return portNumber;
    }

    public int getPortNumber() {
        return portNumber;
    }

    @Deprecated
    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    /**
     * Return true if this HostDetails is secured.
     *
     * This is true if the server properties contain the key <code>SSL</code> with the value <code>"Y"</code>.
     *
     * @return true if this HostDetails is secured, by SSL/TLS
     */
    public boolean isSecured() {
        String value = serverProps.get(KEY_SSL);
        if (YES_MESSAGE.equals(value)) {
            return true;
        }

        return false;
    }

    /**
     * Everything is fully qualified with port number
     *
     * @return the host name and port number
     */
    public String getConnectionName() {
        return hostname + ":" + portNumber; //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return hostname + ":" + portNumber; //$NON-NLS-1$
    }

    /**
     * Return the protocol from the server properties
     *
     * @return the String the server says is the protocol
     */
    public String getProtocol() {
        return serverProps.get(KEY_PROTOCOL);
    }

    /**
     * Return an unmodifiable view of the server properties.
     *
     * @return the Map of server properties loaded from the server.
     */
    public Map<String, String> getServerProperties() {
        return Collections.unmodifiableMap(serverProps);
    }

    /**
     * Set the properties as loaded from the server.
     *
     * @param props - the Map containing the properties describing the server
     */
    public void setServerProperties(Map<String, String> props) {
        serverProps = new HashMap<String, String>(props);
    }

    public String getCommunicationCodePage() {
        if (hostDefaultEncoding != null) {
            String encoding = hostDefaultEncoding.toLowerCase();
            // These code pages are used as given for communication.
            if ("424".equals(encoding) || //$NON-NLS-1$
                    "420".equals(encoding) || //$NON-NLS-1$
                    "cp424".equals(encoding) || //$NON-NLS-1$
                    "cp420".equals(encoding)) { //$NON-NLS-1$
                return encoding;
            }
        }
        return getHostType().getCommunicationEncoding();
    }

}
