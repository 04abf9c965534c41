/*
 * Defines the supported host types, each carrying a display name, an instanceable flag and two
 * encodings: a default code page and one used to talk to the server. Only ZOS uses the EBCDIC code
 * page; every other constant answers UTF-8 for both. Static helpers map a string to a constant by
 * comparing it, ignoring case, with the constant name, pick ZOS as the default, and list the
 * constants that may be instantiated.
 */
package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.Messages;

import java.util.ArrayList;

/**
 * The host types we support and their default properties
 */
public enum HostType {
    //@formatter:off
    ZOS  (Messages.HostType_ZOS) { 
        @Override public String getDefaultEncoding()  { return ZOS_DEFAULT_ENCODING; }
        @Override public String getCommunicationEncoding() { return ZOS_DEFAULT_ENCODING; }
    },
    /**
     * Deprecated constants use the one-argument constructor, so they stay instanceable and still
     * appear in instanceableValues.
     */
    @Deprecated
    POWER_AIX  (Messages.HostType_AIX) {
        @Override public String getDefaultEncoding()  { return UNICODE_ENCODING; }
        @Override public String getCommunicationEncoding() { return UNICODE_ENCODING; }
    },
    @Deprecated
    POWER_REDHAT  (Messages.HostType_RedHat) {
        @Override public String getDefaultEncoding()  { return UNICODE_ENCODING; }
        @Override public String getCommunicationEncoding() { return UNICODE_ENCODING; }
    },
    @Deprecated
    INTEL_LINUX  (Messages.HostType_Linux) {
        @Override public String getDefaultEncoding()  { return UNICODE_ENCODING; }
        @Override public String getCommunicationEncoding() { return UNICODE_ENCODING; }
    },
    /**
     * LOCAL_HOST is the only constant built with instanceable false, so instanceableValues leaves
     * it out while validHostType and parseHostType still accept it.
     */
    LOCAL_HOST  (Messages.HostType_LocalHost, false) {
        @Override public String getDefaultEncoding()  { return UNICODE_ENCODING; }
        @Override public String getCommunicationEncoding() { return UNICODE_ENCODING; }
    };
    //@formatter:on

    // Default code page (EBCDIC) for z/OS.
    private static final String ZOS_DEFAULT_ENCODING = "cp037";

    private static final String UNICODE_ENCODING = "utf-8";

    // Display name and whether this host type can be instantiated.
    private String name;
    private boolean instanceable;

    private HostType(String name) {
        this(name, true);
    }

    /** @param name */
    private HostType(String name, boolean instanceable) {
        this.name = name;
        this.instanceable = instanceable;
    }

    // Helper methods/
    public String getName() {
        return name;
    }

    public boolean isInstanceable() {
        return instanceable;
    }

    // Public methods.

    public static HostType getDefaultHostType() {
        return ZOS;
    }

    /**
     * Matches against the constant name, ignoring case, so "zos" and "Local_Host" are valid. Null
     * or blank gives false. The trim is only used for the blank test, so " zos" with a leading
     * space fails.
     */
    public static boolean validHostType(String aType) {
        if (aType == null || aType.trim().isEmpty()) {
            return false;
        }

        for (HostType aHostType : HostType.values()) {
            if (aHostType.toString().equalsIgnoreCase(aType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same matching as validHostType, but returns the constant. It throws
     * IllegalArgumentException for null, blank or unknown input rather than returning false.
     */
    public static HostType parseHostType(String aType) {
        if (aType == null || aType.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid host type: " + aType);
        }

        for (HostType aHostType : HostType.values()) {
            if (aHostType.toString().equalsIgnoreCase(aType)) {
                return aHostType;
            }
        }
        throw new IllegalArgumentException("Invalid host type: " + aType);
    }

    /**
     * @return an array of HostTypes that can be instantiated at present.
     */
    public static HostType[] instanceableValues() {
        // The result keeps declaration order: ZOS, POWER_AIX, POWER_REDHAT, INTEL_LINUX.
        ArrayList<HostType> hostTypes = new ArrayList<HostType>();
        for (HostType aHostType : HostType.values()) {
            if (aHostType.isInstanceable()) {
                hostTypes.add(aHostType);
            }
        }
        return hostTypes.toArray(new HostType[hostTypes.size()]);
    }

    public abstract String getDefaultEncoding();

    /**
     * Get the encoding used for communication with the server.
     *
     * @return the name of the code page used for communication with the server
     */
    public abstract String getCommunicationEncoding();
}
