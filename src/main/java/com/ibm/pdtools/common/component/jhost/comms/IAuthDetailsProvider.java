package com.ibm.pdtools.common.component.jhost.comms;

/**
 * Provides the authentication details for a given host.
 */
public interface IAuthDetailsProvider {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE =
            "(C) Copyright IBM Corp. 2013. All rights reserved.";

    public AuthDetails getAuthInfo(TheHost theHost) throws InterruptedException;
}
