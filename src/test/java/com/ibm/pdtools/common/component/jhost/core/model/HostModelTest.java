/*
 * Checks HostRegistry events and lookups, the code page rules of PDHostJhost, and how a host
 * passes commands and feature checks to an IHostSystem set on it. TestHostSystem supports only its
 * own FEATURE and provides only the TST endpoint type. It handles a command on this host only when
 * the command starts with mine. The lookup test uses the global registry from RegistryLocator and
 * removes its hosts in finally so other tests don't find them. The event test uses a registry of
 * its own.
 */
package com.ibm.pdtools.common.component.jhost.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdtools.common.component.jhost.JhostTestSupport;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.core.Messages;
import com.ibm.pdtools.common.component.jhost.registery.EntityEvent;
import com.ibm.pdtools.common.component.jhost.registery.EntityEventType;
import com.ibm.pdtools.common.component.jhost.registery.HostRegistry;
import com.ibm.pdtools.common.component.jhost.registery.RegistryLocator;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;
import com.ibm.pdtools.common.component.jhost.version.PDFeature;
import com.ibm.pdtools.common.component.jhost.version.PDTypedFeature;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Hosts, their registry and the host systems that they dispatch to. */
class HostModelTest {

	@Test
	void registryForwardsHostChangesUntilRemoved() {
		HostRegistry registry = new HostRegistry();
		List<EntityEvent<IPDHost>> events = new ArrayList<>();
		// Events are collected in arrival order for the assertion below.
		registry.addListener(events::add);
		PDHostJhost host = PDHostJhost.create("model-1", "hostA", 2800);
		registry.add(host);
		// Changes to a host held in the registry arrive as CHANGED events, one here for the port
		// and one for the description.
		host.setPort(2801);
		host.setDescription("test");
		registry.remove(host);
		// After removal this port change raises no event, though the host still takes the new
		// port.
		host.setPort(2802);

		assertEquals(Arrays.asList(EntityEventType.ADDED, EntityEventType.CHANGED, EntityEventType.CHANGED,
				EntityEventType.REMOVED), events.stream().map(EntityEvent::getType).collect(java.util.stream.Collectors.toList()));
		// The port event's detail is the property object that PDHostJhost exposes, compared by
		// reference.
		assertSame(PDHostJhost.getPropertyHostPort(), events.get(1).getDetail());
		// The connection name joins host name and current port with a dash, so it shows 2802 even
		// after removal.
		assertEquals("hostA-2802", host.getConnectionName());

		// removed through an equal copy, the host held stops forwarding too
		events.clear();
		PDHostJhost held = PDHostJhost.create("model-2", "hostB", 2800);
		registry.add(held);
		// Removal with an equal but distinct host is enough for the held instance to stop
		// forwarding, so the registry matches by equality here.
		registry.remove(PDHostJhost.create("model-2", "hostB", 2800));
		held.setPort(2801);
		assertEquals(Arrays.asList(EntityEventType.ADDED, EntityEventType.REMOVED),
				events.stream().map(EntityEvent::getType).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	void findHostsInTheRegistry() {
		HostRegistry registry = RegistryLocator.instance().getHostRegistry();
		PDHostJhost first = PDHostJhost.create("find-1", "findhost", 2900);
		PDHostJhost second = PDHostJhost.create("find-2", "findhost", 2900);
		registry.add(first);
		registry.add(second);
		try {
			// Both hosts share name and port, so findPDHosts returns both in the order added and
			// findPDHost by name and port returns the first.
			assertEquals(Arrays.asList(first, second), PDHostJhost.findPDHosts("findhost", 2900));
			assertSame(first, PDHostJhost.findPDHost("findhost", 2900));
			// The one-argument lookup goes by host id.
			assertSame(second, PDHostJhost.findPDHost("find-2"));
			// No host on that port gives null rather than an exception.
			assertNull(PDHostJhost.findPDHost("findhost", 2901));
		} finally {
			registry.remove(first);
			registry.remove(second);
		}
	}

	@Test
	void codePages() {
		PDHostJhost host = PDHostJhost.create("cp", "hostA", 2800);
		// A new host, which is ZOS, starts with cp037.
		assertEquals("cp037", host.getCodePage());
		// A code page given with a description is cut at the colon and lowercased: "CP1047: Latin
		// 1" becomes cp1047.
		host.setCodePage("CP1047: Latin 1");
		assertEquals("cp1047", host.getCodePage());
		// The communication code page stays cp037 for cp1047 but follows cp424, so it is not
		// always the code page that was set.
		assertEquals("cp037", host.getCommunicationCodePage());
		host.setCodePage("cp424");
		assertEquals("cp424", host.getCommunicationCodePage());
		// An unknown name throws and leaves the previous value, cp424, in place.
		assertThrows(IllegalArgumentException.class, () -> host.setCodePage("no-such-code-page"));
		assertEquals("cp424", host.getCodePage());
		host.setCodePage(null);
		host.setHostType(HostType.LOCAL_HOST);
		// With no code page set, a LOCAL_HOST host reports utf-8.
		assertEquals("utf-8", host.getCodePage());
	}

	/** A host system that provides one endpoint type and one feature. */
	static class TestHostSystem implements IHostSystem {
		/**
		 * Allowed for ZOS; supports checks identity with this one object, so another
		 * PDTypedFeature is not supported.
		 */
		static final PDFeature FEATURE = new PDTypedFeature().allow(HostType.ZOS);

		public boolean supports(IPDHost host, PDFeature feature) {
			return feature == FEATURE;
		}

		public boolean providesConnectEndpointType(String type) {
			return "TST".equals(type);
		}

		public void updateFrom(IHostSystem newInfo) {
		}

		public Result<StringBuffer> executeOnHost(IPDHost host, String command, IHowIsGoing howIsGoing) {
			return new Result<StringBuffer>(new StringBuffer(command + " on " + host.getHostID()));
		}

		public Result<StringBuffer> executeOnThisHost(IPDHost host, String command, IHowIsGoing howIsGoing) {
			// Null means this system does not handle the command; only commands starting with mine
			// are run.
			return command.startsWith("mine") ? executeOnHost(host, command, howIsGoing) : null;
		}

		public boolean confirmRemoveHost(IPDHost host) {
			return true;
		}

		public boolean removeHost(IPDHost host) {
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	@Test
	void hostSystemsAndApars() throws Exception {
		PDHostJhost host = PDHostJhost.create("systems", "hostA", 2800);
		// With no host system set, the one-argument executeOnHost returns RC 8.
		assertEquals(8, host.executeOnHost("mine", JhostTestSupport.MONITOR).getRC());
		host.setAHostExtend(new TestHostSystem());

		assertTrue(host.supports(TestHostSystem.FEATURE));
		assertFalse(host.supports(new PDTypedFeature()));
		assertTrue(host.getHostWhichSupports("TST") instanceof TestHostSystem);
		assertEquals("cmd on systems", host.executeOnHost("TST", "cmd", JhostTestSupport.MONITOR).getOutput().toString());
		// An endpoint type that no host system provides gives RC 8 and the not-found text naming
		// the type, followed by a newline.
		Result<StringBuffer> none = host.executeOnHost("OTHER", "cmd", JhostTestSupport.MONITOR);
		assertEquals(8, none.getRC());
		assertEquals(MessageFormat.format(Messages.ConnectionEndpointProviderNotfound, "OTHER") + "\n",
				none.getMessagesCombined().toString());
		// mine now goes to TestHostSystem and returns RC 0, while yours is declined and still
		// gives 8.
		assertEquals(0, host.executeOnHost("mine", JhostTestSupport.MONITOR).getRC());
		assertEquals(8, host.executeOnHost("yours", JhostTestSupport.MONITOR).getRC());

		// APAR information counts as loaded only after setInstalledApars; the names are separated
		// by spaces, and a single blank is not reported as installed.
		assertFalse(host.isAparInfoLoaded());
		host.setInstalledApars("PM11111 PM67623");
		assertTrue(host.isAparInstalled("PM67623"));
		assertFalse(host.isAparInstalled("PM22222"));
		assertFalse(host.isAparInstalled(" "));
		assertTrue(host.isAparInfoLoaded());
	}
}
