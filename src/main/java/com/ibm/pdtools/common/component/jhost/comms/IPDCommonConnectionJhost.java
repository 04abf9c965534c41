/*
 * Holds two string constants, a category key and a connection identifier, for the CICS
 * communications connection; the interface declares no methods.
 */
package com.ibm.pdtools.common.component.jhost.comms;

public interface IPDCommonConnectionJhost
{

  public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE   = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
  
  public static final String CATEGORY                                 = "com.ibm.pdtools.comms.cics.category";  //$NON-NLS-1$
  public static final String ID                                       = "com.ibm.pdtools.comms.cics.connection";  //$NON-NLS-1$  
 

}
