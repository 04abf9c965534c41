package com.ibm.pdtools.common.component.jhost;

import com.ibm.pdtools.common.component.jhost.comms.IPDToolsConnectionRequestListener;
import com.ibm.pdtools.common.component.jhost.comms.IPDToolsConnectionRequestListener2;
import com.ibm.pdtools.common.component.jhost.core.model.ICertificateTruster;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.prefs.CertificateInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Shared client state. It holds the list of accepted certificates, saved with Java serialization
 * to certificateFile, and the connection request listeners.
 */
public class PDToolsCommonServerClientJhost {
	public final static String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved."; //$NON-NLS-1$

	public static final String PD_TOOLS_PROJECT_NAME = "PDTools"; //$NON-NLS-1$

	public static final int PROTOCOL_VERSION_MAJOR = 1;
	public static final int PROTOCOL_VERSION_MINOR = 3;
	public static final String CURRENT_PDTCS_VERSION = "V1.6"; //$NON-NLS-1$
	public static final String CURRENT_APAR_LEVEL = "PM67623"; //$NON-NLS-1$
	public static final String IPV_FILE = "ipv.certs"; //$NON-NLS-1$

	// The shared instance
	private static PDToolsCommonServerClientJhost plugin;

	/**
	 * Keeps track of the certificates we can trust for this PD Tools client.
	 */
	private ArrayList<CertificateInformation> knownCertificate;

	/**
	 * Objects registered for notification of connection requests to the
	 * server.
	 */
	private final ArrayList<IPDToolsConnectionRequestListener> connectionRequestListeners = new ArrayList<IPDToolsConnectionRequestListener>();

	/**
	 * Objects registered for notification of connection requests to the
	 * server.
	 */
	private final ArrayList<IPDToolsConnectionRequestListener2> connectionRequestListeners2 = new ArrayList<IPDToolsConnectionRequestListener2>();

	private File certificateFile;

	/**
	 * The constructor
	 */
	private PDToolsCommonServerClientJhost() {
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static PDToolsCommonServerClientJhost getDefault() {
		if (plugin == null) {
			plugin = new PDToolsCommonServerClientJhost();
		}

		return plugin;
	}

	/**
	 * @return the knownCertificate
	 */
	public ArrayList<CertificateInformation> getKnownCertificates() {
		// Returns the live list, not a copy. It is null until setCertificateFileLocation,
		// certificateExists or removeCertificate has created it.
		return knownCertificate;
	}

	/**
	 * @param knownCert
	 *            the knownCertificate to set
	 */
	public void setKnownCertificates(ArrayList<CertificateInformation> knownCert) {
		knownCertificate = knownCert;
	}

	public void addNewCertificate(CertificateInformation newCertificate) {
		// certificateExists runs first and creates the list when it is null, so the add below
		// never sees null.
		if (!certificateExists(newCertificate)) {
			knownCertificate.add(newCertificate);
			saveCertificates();
		}
	}

	/**
	 * Check to see if the certificate details supplied already exist in the
	 * known certificates.
	 *
	 * @param certificateDetails
	 * @return boolean whether certificate details has been found
	 */
	public boolean certificateExists(CertificateInformation certificateDetails) {
		if (knownCertificate != null) {
			for (int i = 0; i < knownCertificate.size(); i++) {
				CertificateInformation aCert = knownCertificate.get(i);
				// Matching uses CertificateInformation.equals, whereas removeCertificate compares
				// getCertificateDetails. The two checks can therefore disagree.
				if (aCert.equals(certificateDetails)) {
					return true;
				}
			}
		} else {
			knownCertificate = new ArrayList<CertificateInformation>();
		}

		return false;
	}

	/**
	 * Removes a certificate from our list of known certificates.
	 *
	 * @param aCertificate
	 */
	public void removeCertificate(CertificateInformation aCertificate) {
		if (knownCertificate == null) {
			knownCertificate = new ArrayList<CertificateInformation>();
		}

		for (int i = 0; i < knownCertificate.size(); i++) {
			CertificateInformation aCert = knownCertificate.get(i);
			// Only the first match is removed. Entries with null details never match, and
			// aCertificate must be non-null.
			if (aCert.getCertificateDetails() != null
					&& aCert.getCertificateDetails()
							.equals(aCertificate.getCertificateDetails())) {
				knownCertificate.remove(i);
				break;
			}
		}

		// The file is rewritten even when nothing was removed.
		saveCertificates();
	}

	public void setCertificateFileLocation(File file) {
		certificateFile = file;
		// Setting a file replaces the in-memory list with the file's contents, discarding any
		// unsaved entries.
		this.loadCertificates();
	}

	public void saveCertificates() {
		if (certificateFile != null) {
			if (certificateFile.exists()) {
				if (!certificateFile.delete()) {
					PDLoggerJhost
					.get(PDToolsCommonServerClientJhost.class)
					.error("Exception occured while deleting cert file before saving."); //$NON-NLS-1$
				}
			}

			try (ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(certificateFile))) {
				// This writes the list of the getDefault instance. That is this object, because
				// the private constructor leaves getDefault as the only creator. Write failures
				// are only logged.
				oos.writeObject(PDToolsCommonServerClientJhost.getDefault()
						.getKnownCertificates());
				PDLoggerJhost
				.get(PDToolsCommonServerClientJhost.class)
				.trace(MessageFormat.format("Saved certificates to {0}", certificateFile)); //$NON-NLS-1$
			} catch (Exception ex) {
				PDLoggerJhost
				.get(PDToolsCommonServerClientJhost.class)
				.error("Error occurred while writing certificate file: " //$NON-NLS-1$
						+ ex);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void loadCertificates() {
		if (certificateFile != null) {
			if (certificateFile.exists()) {
				try (ObjectInputStream ois = new ObjectInputStream(
						new FileInputStream(certificateFile))) {
					// The cast checks only for ArrayList, not the element type. An unreadable or
					// mismatched file gives an empty list with no log entry.
					this.setKnownCertificates((ArrayList<CertificateInformation>) ois
							.readObject());
				} catch (Exception ex) {
					setKnownCertificates(new ArrayList<CertificateInformation>());
				}
			} else {
				setKnownCertificates(new ArrayList<CertificateInformation>());
			}
		}
	}

	private static ICertificateTruster certificateTruster = null;
	public static synchronized void setCertificateTruster(ICertificateTruster truster) {
		// The first non-null truster stays for the process lifetime. Later calls are ignored.
		if (PDToolsCommonServerClientJhost.certificateTruster == null) {
			PDToolsCommonServerClientJhost.certificateTruster = truster;
		}
	}
	/**
	 * Accepts a certificate that is already known or that the registered
	 * certificate truster trusts.
	 *
	 * @param aCertificate
	 * @return boolean whether certificate has been accepted
	 */
	public boolean acceptCertificate(X509Certificate aCertificate) {
		// A null certificate throws NullPointerException before any lookup.
		CertificateInformation certInfo = CertificateInformation.getInstance(Objects.requireNonNull(aCertificate));
		if (certificateExists(certInfo)) {
			return true;
		}

		// not a known certificate, so ask the registered truster
		if (certificateTruster == null) {
			// With no truster, every unknown certificate is rejected. A truster's approval is not
			// added to the known list, so the truster is asked again on each call.
			PDLoggerJhost.get(PDToolsCommonServerClientJhost.class).error(Messages.PDToolsCommonServerClientJhost0);
		} else if (certificateTruster.isCertificateTrusted(aCertificate)) {
			return true;
		}
		return false;
	}

	/**
	 * Allows a listener to register for notification of when a connection is
	 * about to be opened to the server.
	 *
	 * @param aListener
	 */
	@Deprecated
	public void addConnectionListener(IPDToolsConnectionRequestListener aListener) {
		// Null is ignored. Duplicates are kept, and remove drops only one occurrence.
		if (aListener != null) {
			connectionRequestListeners.add(aListener);
		}
	}

	@Deprecated
	public ArrayList<IPDToolsConnectionRequestListener> getListeners() {
		return this.connectionRequestListeners;
	}

	@Deprecated
	public void removeListener(IPDToolsConnectionRequestListener aListener) {
		if (aListener != null) {
			connectionRequestListeners.remove(aListener);
		}
	}

	/**
	 * Allows a listener to register for notification of when a connection is
	 * about to be opened to the server.
	 *
	 * @param aListener
	 */
	public void addConnectionListener2(IPDToolsConnectionRequestListener2 aListener) {
		if (aListener != null) {
			connectionRequestListeners2.add(aListener);
		}
	}

	public ArrayList<IPDToolsConnectionRequestListener2> getListeners2() {
		// Returns the live list, so callers' changes alter who gets notified.
		return this.connectionRequestListeners2;
	}

	public void removeListener(IPDToolsConnectionRequestListener2 aListener) {
		if (aListener != null) {
			connectionRequestListeners2.remove(aListener);
		}
	}
}
