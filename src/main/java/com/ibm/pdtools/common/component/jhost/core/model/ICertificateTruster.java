package com.ibm.pdtools.common.component.jhost.core.model;

import java.security.cert.X509Certificate;

/**
 * Callback that decides, certificate by certificate, whether a secured connection may go ahead
 * with it.
 */
public interface ICertificateTruster {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Called to determine if a certificate is currently trusted for the purpose of opening a
	 * secured connection.
	 * @param cert The certificate to check
	 * @return True if the certificate is trusted, false if not.
	 */
	public boolean isCertificateTrusted(X509Certificate cert);
}
