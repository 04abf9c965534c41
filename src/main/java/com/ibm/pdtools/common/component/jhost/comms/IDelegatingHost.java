package com.ibm.pdtools.common.component.jhost.comms;

/**
 * A delegating host is used to forward a connection on.
 *
 * The port number of a host with a delegating host may be 0 when it is first set up; it is then set from the return of
 * calling <code>getPDPort()</code> on this object.
 */
public interface IDelegatingHost {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE =
            "(C) Copyright IBM Corp. 2013. All rights reserved.";

    /**
     * Get the port that we need to connect to.
     *
     * @param authInfo - the AuthDetails for this connection
     * @return the port number
     */
    int getPDPort(AuthDetails authInfo);
}
