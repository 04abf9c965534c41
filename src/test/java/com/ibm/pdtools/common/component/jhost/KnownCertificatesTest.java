/*
 * Checks that known certificates survive a save and reload through the file, and that a known
 * certificate is accepted without asking the truster. Adding the same certificate twice still
 * leaves one entry after the reload. After removal and another reload, the certificate is neither
 * found nor accepted, because TRUST is false by then. The finally block restores TRUST and clears
 * the known list, since both are shared with other tests.
 */
package com.ibm.pdtools.common.component.jhost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.prefs.CertificateInformation;

import java.io.File;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The list of known certificates, its file, and acceptance without the truster. */
class KnownCertificatesTest {

	@Test
	void knownCertificatesAreSavedFoundAndAccepted(@TempDir Path dir) throws Exception {
		PDToolsCommonServerClientJhost client = PDToolsCommonServerClientJhost.getDefault();
		X509Certificate cert = JhostTestSupport.standInCertificate();
		File file = dir.resolve(PDToolsCommonServerClientJhost.IPV_FILE).toFile();
		try {
			client.setCertificateFileLocation(file);
			client.addNewCertificate(CertificateInformation.getInstance(cert));
			// A second add of an equal entry must not duplicate it, as the size of 1 after the
			// reload below confirms.
			client.addNewCertificate(CertificateInformation.getInstance(cert));
			assertTrue(file.length() > 0);

			// Setting the location again reloads from the file, so the checks below see what was
			// saved rather than the list in memory.
			client.setCertificateFileLocation(file);
			assertEquals(1, client.getKnownCertificates().size());
			assertTrue(client.certificateExists(CertificateInformation.getInstance(cert)));
			JhostTestSupport.TRUST.set(false);
			int asked = JhostTestSupport.TRUSTER_ASKED.get();
			assertTrue(client.acceptCertificate(cert));
			// An unchanged count shows that the known list, not the truster, accepted the
			// certificate.
			assertEquals(asked, JhostTestSupport.TRUSTER_ASKED.get());

			client.removeCertificate(CertificateInformation.getInstance(cert));
			client.setCertificateFileLocation(file);
			assertFalse(client.certificateExists(CertificateInformation.getInstance(cert)));
			// TRUST is still false, so the unknown certificate goes to the truster and is refused.
			assertFalse(client.acceptCertificate(cert));
		} finally {
			JhostTestSupport.TRUST.set(true);
			client.setKnownCertificates(null);
		}
	}
}
