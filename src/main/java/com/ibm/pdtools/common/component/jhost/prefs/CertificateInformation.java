package com.ibm.pdtools.common.component.jhost.prefs;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * A known server certificate as kept in the serialized list of PDToolsCommonServerClientJhost.
 * Two instances are equal when their details are, so a certificate seen again, or loaded back from
 * the file, is found in the list.
 */
public class CertificateInformation implements Serializable {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved."; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	/**
	 * Subject, issuer, validity and serial number, as the certificate renders them.
	 */
	private final String certificateDetails;

	private CertificateInformation(String certificateDetails) {
		this.certificateDetails = certificateDetails;
	}

	public static CertificateInformation getInstance(X509Certificate certificate) {
		return new CertificateInformation(certificate.toString());
	}

	public String getCertificateDetails() {
		return certificateDetails;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CertificateInformation
				&& Objects.equals(certificateDetails, ((CertificateInformation) obj).certificateDetails);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(certificateDetails);
	}
}
