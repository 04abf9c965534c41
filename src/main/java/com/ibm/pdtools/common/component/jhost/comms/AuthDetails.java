package com.ibm.pdtools.common.component.jhost.comms;

import java.io.Serializable;
import java.util.Objects;

/**
 * Authorisation Details used to log in to a Host
 */
public class AuthDetails implements Serializable {

	//@formatter:off
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
			"(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
    //@formatter:on	

    /**
     * A serialization of this class will only be compatible with an exact version of this class implementation.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Check that a username is valid, e.g. non-null and > zero length.
     * 
     * @param username
     * @return The boolean result, true if valid, false if not valid.
     * @throws NullPointerException If the username is null.
     */
    public static boolean isValidUsername(String username) {
        Objects.requireNonNull(username, "Please specify a non-null username.");
        if (username.length() >= 1) {
            return true;
        }

        return false;
    }

    private String profileName;
    private String username;
    private String password;

    private boolean savePassword = false;

    private boolean requiredAuthentication = true;

    /**
     * Create AuthDetails with the given profile name, username and password.
     * 
     * @throws IllegalArgumentException If the username is invalid.
     */
    public AuthDetails(String profileName, String username, String password) {
        if (!isValidUsername(username)) {
            throw new IllegalArgumentException(username);
        }

        this.profileName = (profileName != null) ? profileName : ""; //$NON-NLS-1$
        this.username = username;
        this.password = password;
    }

    public AuthDetails(String profileName, String username, boolean requiredAuthentication) {
        if (!isValidUsername(username)) {
            throw new IllegalArgumentException(username);
        }
        this.profileName = (profileName != null) ? profileName : ""; //$NON-NLS-1$
        this.username = username;
        this.password = ""; //$NON-NLS-1$
        this.requiredAuthentication = requiredAuthentication;
    }

    /** The key to login with */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The password used to login if present */
    public void setPassword(String password) {
        this.password = password;
    }

    /** The password used to login */
    public String getPassword() {
        return password;
    }

    /** True if password saved should be saved and used */
    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    /** True if password details are to be used. */
    public boolean getSavePassword() {
        return savePassword;
    }

    /**
     * Set the name used to identify the user profile. It is intended as a hint. It should be unique but this is not
     * guaranteed. It must be suitable for use in an internal identifier based on the profile as the connection id.
     * 
     * @param profileName
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * The name used to identify the user profile This is intended as a hint It must be suitable for use in an internal
     * identifier based on the profile as the connection id.
     * 
     * @return String
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * If true, username and password are required.
     * 
     * @return boolean
     */
    public boolean isAuthenticationRequired() {
        return requiredAuthentication;
    }

    @Override
    public String toString() {
        String strRep = username + "/"; //$NON-NLS-1$
        if (password == null) {
            strRep += "<No Password Saved>"; //$NON-NLS-1$
        } else {
            strRep += password.replaceAll(".", "*"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return strRep;
    }

    @Override
    public int hashCode() {
        if (password == null) {
            return username.hashCode();
        }
        return username.hashCode() * password.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AuthDetails) {
            AuthDetails otherAuth = (AuthDetails) obj;
            if (this.password == null) {
                // We don't have a password, so don't compare them
                return this.username.equals(otherAuth.username);
            } else {
                // We have a password, so compare them too
                if (this.username.equals(otherAuth.username) && this.password.equals(otherAuth.password)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Convert from a TheCredential in to an AuthDetails
     * 
     * @param theCredential
     * @return AuthDetails
     */
    public static AuthDetails makeAuthDetails(String profileName, TheCredential theCredential) throws NullPointerException {
        Objects.requireNonNull(theCredential, "Must provide non-null theCredential to make AuthDetails.");
        return new AuthDetails(profileName, theCredential.getUserId(), theCredential.getPass());
    }
}
