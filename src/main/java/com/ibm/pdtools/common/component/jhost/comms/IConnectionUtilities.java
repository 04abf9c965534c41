/*
 * Declares the two calls a connection utility answers: fetching a host's login and clearing its
 * stored password.
 */
package com.ibm.pdtools.common.component.jhost.comms;

public interface IConnectionUtilities {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE =
            "(C) Copyright IBM Corp. 2013. All rights reserved.";

    AuthDetails getLoginCall(TheHost theHost) throws InterruptedException;

    boolean clearPasswordCall(String hostID);
}
