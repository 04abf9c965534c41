/*
 * Callback for connection-list changes: a new connection or an update passes full host details,
 * while a deletion passes only the host ID.
 */
package com.ibm.pdtools.common.component.jhost.comms;

public interface IPDToolsConnectionChangeListener
{
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE   = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

  public void newConnection(HostDetails hostDetails);
  public void deletedConnection(String hostID);
  /**
   * Both old and new details are passed so the listener can compare them.
   */
  public void updatedConnection(HostDetails oldHostDetails, HostDetails newHostDetails);
  
}
