/*
 * Looks up the credential for a given host and can refresh every credential it holds.
 */
package com.ibm.pdtools.common.component.jhost.comms;

public interface ITheCredential
{
  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

  public void refreshAll();

  TheCredential getCredential(TheHost host);
}
