/*
 * Listener for connect and disconnect requests by host ID, where connect also takes a list of
 * extra string arguments.
 */
package com.ibm.pdtools.common.component.jhost.comms;

import java.util.List;

public interface IPDToolsConnectionRequestListener2
{
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE   = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
  
  public void connect(String hostID, List<String> args);
  public void disconnect(String hostID);

}
