package com.ibm.pdtools.common.component.jhost.comms;

/**
 * A user id and its password, as handed out by an ITheCredential for a host.
 */
public class TheCredential {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved."; //$NON-NLS-1$

	private final String userId;
	private final String pass;

	public TheCredential(String userId, String pass) {
		this.userId = userId;
		this.pass = pass;
	}

	public String getUserId() {
		return userId;
	}

	public String getPass() {
		return pass;
	}
}
