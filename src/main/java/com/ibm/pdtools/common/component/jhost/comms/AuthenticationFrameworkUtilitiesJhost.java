package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.util.NotYetImplementedException;

import java.util.Collection;
import java.util.HashMap;

/**
 * Provide utilities for Authentication. The methods are not yet implemented for the java host and only return default
 * values.
 */

public class AuthenticationFrameworkUtilitiesJhost {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE =
            "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

    private static final PDLoggerJhost logger = PDLoggerJhost.get(AuthenticationFrameworkUtilitiesJhost.class);

    /**
     * 
     * Returns all the host details which match the specific category.
     * 
     * @param connCategory
     * @return Collection<HostDetails>
     */
    public static Collection<HostDetails> getSystemInformation(String connCategory) {
        HashMap<String, HostDetails> uniqueHosts = new HashMap<String, HostDetails>();

        new NotYetImplementedException();
        return uniqueHosts.values();
    }

    /**
     * Returns the specific host details for the selected category, connection id, description, host, port, username,
     * password
     * 
     * @param connCategory
     * @param connID
     * @param rdzDesc
     * @param hostName
     * @param portNumber
     * @param userName
     * @param password
     * @return HostDetails
     */
    public static HostDetails getSystemInformation(String connCategory, String connID, String rdzDesc, String hostName,
            int portNumber, String userName, String password) {

        new NotYetImplementedException();
        return null;
    }

    /**
     * Clears the password for a given category and host id.
     * 
     * @param connCategory
     * @param hostID
     * @return boolean
     */
    public static boolean clearPassword(String connCategory, String hostID) {

        new NotYetImplementedException();
        return false;
    }

    /**
     * Sets the password for a category, connection id and host id.
     * 
     * @param newPassword
     * @param connCategory
     * @param connID
     * @param hostID
     * @return boolean
     */
    public static boolean setPassword(String newPassword, String connCategory, String connID, String hostID) {

        new NotYetImplementedException();
        return true;
    }

    /**
     * Change password for any authentication profile.
     * 
     * @param connCategory
     * @param connID
     * @param hostID
     * @return boolean
     */
    public static boolean invokeChangePasswordDialog(String connCategory, String connID, String hostID) {

        new NotYetImplementedException();
        return false;
    }

    /**
     * Returns the hostDetails which describe the host from the given hostID and category
     * 
     * @param hostID
     * @param connCategory
     * @return HostDetails
     */
    public static HostDetails getHostDetails(String hostID, String connCategory) {

        new NotYetImplementedException();
        return null;
    }

    /**
     * This function is used to open the dialog box allowing for the addition of connections.
     * 
     * @param connID
     */
    public static void openDialogForNewConnection(String connID) {
        new NotYetImplementedException();
    }

    /**
     * This function is used to open the dialog box allowing for the modification of connections.
     * 
     * @param hostID
     * @param connCategory
     * @param connID
     */
    public static void openDialogForModifyConnection(String hostID, String connCategory, String connID) {
        new NotYetImplementedException();

    }

    /**
     * This function is used to delete a give connection with respect to the hostID and category. It returns true if
     * successful and false if not.
     * 
     * @param hostID
     * @param connCategory
     * @return boolean
     */
    public static boolean deleteConnection(String hostID, String connCategory) {

        new NotYetImplementedException();
        return false;
    }

    /**
     * This function determines whether the connection is deletable based on the hostID and category.
     * 
     * @param hostID
     * @param connCategory
     * @return boolean
     */

    public static boolean canDelete(String hostID, String connCategory) {

        new NotYetImplementedException();

        return false;
    }

    /**
     * Returns the current AuthDetails being used for this host.
     * 
     * @param hostID
     * @param connCategory
     * @return AuthDetails
     */
    public static AuthDetails getUserNameAndPasswordDialogIfRequired(String hostID, String connCategory) {

        new NotYetImplementedException();

        return null;
    }

    /**
     * A helper routine for getUserNameAndPasswordDialogIfRequired.
     * 
     * @param hostID
     * @param connCategory
     * @return AuthDetails
     */
    private static AuthDetails getUserNameAndPasswordDialogIfRequiredSlave(String hostID, String connCategory) {

        new NotYetImplementedException();
        return null;
    }

    /**
     * Returns the AuthDetails for the given host and category.
     * 
     * @param hostID
     * @param connCategory
     * @param connectedOnly
     * @return AuthDetails
     */
    public static AuthDetails getUserNameAndPassword(String hostID, String connCategory, boolean connectedOnly) {

        new NotYetImplementedException();

        return null;
    }

    /**
     * Returns Boolean ,true if connection exits and false if not.
     * 
     * @param hostID
     * @param connCategory
     * @return boolean
     */
    public static boolean connectionExists(String hostID, String connCategory) {

        return false;
    }

    /**
     * Add a listener that is notified when the contents of connections for a category change (add/delete/update)
     * 
     * @param listener
     * @param connCategory
     */
    public static void addPDConnectionChangeListener(IPDToolsConnectionChangeListener listener, String connCategory) {
        new NotYetImplementedException();
    }

    /**
     * Adds a connection listener to the collection of listeners.
     * 
     * @param listener
     */
    public static void addPDConnectionRequestListener(IPDToolsConnectionRequestListener listener) {
        new NotYetImplementedException();
    }

    /**
     * Adds a connection listener to the collection of listeners.
     * 
     * @param listener
     */
    public static void addPDConnectionRequestListener2(IPDToolsConnectionRequestListener2 listener) {
        new NotYetImplementedException();
    }
}
