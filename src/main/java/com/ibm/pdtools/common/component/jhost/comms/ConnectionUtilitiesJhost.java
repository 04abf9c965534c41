package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class ConnectionUtilitiesJhost implements IConnectionUtilities {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE =
            "(C) Copyright IBM Corp. 2013. All rights reserved.";

    public static final String CONNECTION_CATEGORY_ID = IPDCommonConnectionJhost.CATEGORY;

    /**
     * Returns the host details for the connection category.
     *
     * @return Collection<HostDetails>
     */

    public static Collection<HostDetails> getSystemInformation() {
        return AuthenticationFrameworkUtilitiesJhost.getSystemInformation(CONNECTION_CATEGORY_ID);
    }

    /**
     * Method to get the connection details for input parameters.
     *
     * @param rdzDesc
     * @param hostName
     * @param portNumber
     * @param userName
     * @param password
     * @return Host details.
     */

    public static HostDetails getConnection(String rdzDesc, String hostName, int portNumber, String userName,
            String password) {
        return AuthenticationFrameworkUtilitiesJhost.getSystemInformation(CONNECTION_CATEGORY_ID,
                IPDCommonConnectionJhost.ID, rdzDesc, hostName, portNumber, userName, password);
    }

    /**
     * This function is used to open the dialog box allowing for the addition of connections.
     *
     */
    public static void openDialogForNewConnection() {
        AuthenticationFrameworkUtilitiesJhost.openDialogForNewConnection(IPDCommonConnectionJhost.ID);

    }

    /**
     * This function is used to open the dialog box allowing for the modification of connections.
     *
     * @param hostID
     */
    public static void openDialogForEditConnection(String hostID) {
        AuthenticationFrameworkUtilitiesJhost.openDialogForModifyConnection(hostID, CONNECTION_CATEGORY_ID,
                IPDCommonConnectionJhost.ID);

    }

    /**
     * This function is used to delete a give connection with respect to the hostID, if it can be deleted.
     *
     * @param hostID
     */
    public static void deleteConnection(String hostID) {
        if (!canDelete(hostID)) {
            return;
        }
        AuthenticationFrameworkUtilitiesJhost.deleteConnection(hostID, CONNECTION_CATEGORY_ID);

    }

    /**
     * This function determines whether the connection is deletable based on the hostID.
     *
     * @param hostID
     * @return Boolean
     */

    public static boolean canDelete(String hostID) {

        return AuthenticationFrameworkUtilitiesJhost.canDelete(hostID, CONNECTION_CATEGORY_ID);
    }

    /**
     * Creates a new connection to the given host.
     *
     * @throws NullPointerException If hostDetails or configName is null.
     */
    public static synchronized NonBlockingSocketIOJhost newConnection(HostDetails hostDetails, String configName,
            Map<Object, String> options, AuthDetails authInfo, IAuthDetailsProvider authInfoProvider,
            IHowIsGoing monitor) throws CommunicationException, InterruptedException {
        return NewConnectionProviderJhost.newConnection(
                Objects.requireNonNull(hostDetails, "Must provide a non-null hostDetails."),
                Objects.requireNonNull(configName, "Must provide a non-null configName."), options, authInfo,
                authInfoProvider, monitor);
    }

    /**
     * Checks that it is ok to proceed with a new connection. Currently does nothing.
     *
     * @param hostDetails
     * @param howIsGoing
     */
    public static synchronized void checkConnection(HostDetails hostDetails, IHowIsGoing howIsGoing)
            throws InterruptedException {
    }

    /**
     * Returns the login for the given TheHost. Currently always returns null.
     *
     * @return null
     */
    public static AuthDetails getLogin(TheHost theHost) throws InterruptedException {

        return null;
    }

    /**
     * Variant used by clients that want to have an early peek at the login. Currently always returns null.
     */
    public static AuthDetails hasLogin(String hostID) throws InterruptedException {
        return null;
    }

    public static boolean clearPassword(String hostID) {
        return false;
    }

    public static boolean setPassword(String hostID, String newPassword) {
        return false;
    }

    /**
     * Change password for any authentication profile. Currently always returns false.
     *
     * @param hostID
     * @return boolean
     */
    public static boolean invokeChangePasswordDialog(String hostID) {
        return false;
    }

    /**
     * Add a listener that is notified when the contents of connections for a category change (add/delete/update)
     *
     * @param listener
     */
    public static void addPDConnectionChangeListener(IPDToolsConnectionChangeListener listener) {
        AuthenticationFrameworkUtilitiesJhost.addPDConnectionChangeListener(listener, CONNECTION_CATEGORY_ID);
    }

    /**
     * Adds a connection listener to the collection of listeners.
     * <p>
     * Deprecated. Please use {@link #addPDConnectionRequestListener2(IPDToolsConnectionRequestListener2)} instead.
     * </p>
     *
     * @param aListener
     */
    @Deprecated
    public static void addPDConnectionRequestListener(IPDToolsConnectionRequestListener aListener) {
        AuthenticationFrameworkUtilitiesJhost.addPDConnectionRequestListener(aListener);
    }

    /**
     * Adds a connection listener to the collection of listeners.
     *
     * @param aListener
     */
    public static void addPDConnectionRequestListener2(IPDToolsConnectionRequestListener2 aListener) {
        AuthenticationFrameworkUtilitiesJhost.addPDConnectionRequestListener2(aListener);
    }

    /**
     * Returns Boolean ,true if connection exits and false if not.
     *
     * @param hostID
     * @return boolean
     */
    public static boolean connectionExists(String hostID) {

        return AuthenticationFrameworkUtilitiesJhost.connectionExists(hostID, CONNECTION_CATEGORY_ID);
    }

    /**
     * Returns the hostDetails which describe the host from the given hostID and category
     *
     * @param hostID
     * @return HostDetails
     */

    public static HostDetails getHostDetails(String hostID) {
        return AuthenticationFrameworkUtilitiesJhost.getHostDetails(hostID, CONNECTION_CATEGORY_ID);
    }

    @Override
    public AuthDetails getLoginCall(TheHost theHost) throws InterruptedException {
        return getLogin(theHost);
    }

    @Override
    public boolean clearPasswordCall(String hostID) {
        return clearPassword(hostID);
    }

}
