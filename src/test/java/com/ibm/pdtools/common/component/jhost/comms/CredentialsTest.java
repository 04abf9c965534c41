/*
 * Checks AuthDetails built from a TheCredential, the equality rules of AuthDetails, and
 * HostDetails built from a PDHostJhost. The profile name plays no part in equality. An AuthDetails
 * with a null password on the left side equals one with any password for the same user.
 * HostDetails copies the host's code page, and a LOCAL_HOST host with no code page gets utf-8.
 */
package com.ibm.pdtools.common.component.jhost.comms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.ibm.pdtools.common.component.jhost.core.model.PDHostJhost;

import org.junit.jupiter.api.Test;

/** Credentials and the host details that a connection is made from. */
class CredentialsTest {

	@Test
	void authDetailsFromACredential() {
		AuthDetails auth = AuthDetails.makeAuthDetails("profile", new TheCredential("u1", "pw"));
		assertEquals("u1", auth.getUsername());
		assertEquals("pw", auth.getPassword());
		assertEquals("profile", auth.getProfileName());
		// toString shows the user followed by two asterisks in place of the password.
		assertEquals("u1/**", auth.toString());
	}

	@Test
	void equalityComparesThePasswordOnlyWhenThereIsOne() {
		AuthDetails withPassword = new AuthDetails("a", "u1", "pw");
		assertEquals(withPassword, new AuthDetails("b", "u1", "pw"));
		assertNotEquals(withPassword, new AuthDetails("a", "u1", "other"));
		// The null-password object is the receiver here; the reverse order is not checked.
		assertEquals(new AuthDetails("a", "u1", null), withPassword);
		assertNotEquals(new AuthDetails("a", "u2", null), withPassword);
	}

	@Test
	void hostDetailsFromAHost() {
		PDHostJhost host = PDHostJhost.create("id1", "hostA", 2800);
		host.setDescription("the host");
		host.setCodePage("cp420");
		HostDetails details = new HostDetails(host);
		assertEquals("id1", details.getHostID());
		assertEquals("hostA:2800", details.getConnectionName());
		assertEquals("the host", details.getDescription());
		assertEquals("cp420", details.getCommunicationCodePage());
		// ZOS is the type that a newly created host reports.
		assertEquals(HostType.ZOS, details.getHostType());
		host.setHostType(HostType.LOCAL_HOST);
		host.setCodePage(null);
		assertEquals("utf-8", new HostDetails(host).getCommunicationCodePage());
	}
}
