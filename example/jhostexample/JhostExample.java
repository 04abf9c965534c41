/*
 * Connects a client to one server host and runs two utility commands over a pooled connection.
 * main reads host, port, user and password from the arguments. It registers a certificate truster
 * that accepts every certificate and records it. It then adds a PDHostJhost to the global registry
 * and builds a PDContext that carries the credentials. The pool manager asks ExampleEndpoint for
 * new connections, which become ExampleConnections holding the context's AuthDetails. Afterwards
 * the connection is closed and fetched again to see whether the pool reuses it, the host's pooled
 * connections are closed, and a separate connection check prints its report.
 */
package jhostexample;

import com.ibm.pdtools.common.component.jhost.PDToolsCommonServerClientJhost;
import com.ibm.pdtools.common.component.jhost.comms.AuthDetails;
import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.ConnectionUtilitiesJhost;
import com.ibm.pdtools.common.component.jhost.comms.HostDetails;
import com.ibm.pdtools.common.component.jhost.comms.NewConnectionProviderJhost;
import com.ibm.pdtools.common.component.jhost.comms.PDContext;
import com.ibm.pdtools.common.component.jhost.core.model.IPDConnectEndpoint;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.core.model.PDHostJhost;
import com.ibm.pdtools.common.component.jhost.core.model.Result;
import com.ibm.pdtools.common.component.jhost.logging.JhostFileAppender;
import com.ibm.pdtools.common.component.jhost.logging.ThrowableRenderer;
import com.ibm.pdtools.common.component.jhost.prefs.CertificateInformation;
import com.ibm.pdtools.common.component.jhost.registery.RegistryLocator;
import com.ibm.pdtools.common.component.jhost.socket.io.CommonConnectionJhost;
import com.ibm.pdtools.common.component.jhost.socket.io.ConnPoolManagerJhost;
import com.ibm.pdtools.common.component.jhost.util.HowIsGoing;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * The caller's part of using the library: an endpoint and its connection class, the host in the
 * registry, credentials through a PDContext, certificate acceptance, then requests through the
 * connection pool and a connection check. Arguments: host port user password.
 */
public class JhostExample {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/** A connection that accepts any version message of the server. */
	static class ExampleConnection extends CommonConnectionJhost {
		/**
		 * The boolean handed to the superclass is fixed to true for every ExampleConnection; auth
		 * is null when the connection comes from the deprecated getNewConnection.
		 */
		ExampleConnection(IPDHost host, IPDConnectEndpoint endpoint, AuthDetails auth, IHowIsGoing howIsGoing)
				throws CommunicationException, InterruptedException {
			super(host, endpoint, true, auth, howIsGoing);
		}

		/**
		 * Never throws, so any version message lets the logon go on and the message is only
		 * printed; TestConnection in the tests throws instead for versions it rejects.
		 */
		@Override
		public void checkVersionCompatibility(String returnMsg, IPDHost host, IPDConnectEndpoint connectEndpoint) {
			System.out.println("Server version message: " + returnMsg);
		}
	}

	/** The endpoint of one host. */
	static class ExampleEndpoint implements IPDConnectEndpoint {
		/**
		 * The one host this endpoint serves; endPointPDHost compares against it with equals.
		 */
		private final IPDHost host;

		ExampleEndpoint(IPDHost host) {
			this.host = host;
		}

		/**
		 * Component, subsystem and configuration ids are constants, so every connection made
		 * through this endpoint is given the same three values.
		 */
		public String getComponentName() {
			return "EXMP";
		}

		public String getSubsystemID() {
			return "SS01";
		}

		public String getConfigurationID() {
			return "EXAMPLE";
		}

		/**
		 * Uses equals, so an equal PDHostJhost matches as well as this very object.
		 */
		public boolean endPointPDHost(IPDHost pdHost) {
			return host.equals(pdHost);
		}

		/**
		 * The deprecated form has no context to take credentials from, so the connection gets null
		 * AuthDetails.
		 */
		@Deprecated
		public CommonConnectionJhost getNewConnection(IPDHost pdHost, IHowIsGoing howIs)
				throws InterruptedException, CommunicationException {
			return new ExampleConnection(pdHost, this, null, howIs);
		}

		/**
		 * context must not be null here, because its getAuthDetails result is passed to the
		 * connection.
		 */
		public CommonConnectionJhost getNewConnection(IPDHost pdHost, PDContext context, IHowIsGoing howIs)
				throws InterruptedException, CommunicationException {
			return new ExampleConnection(pdHost, this, context.getAuthDetails(), howIs);
		}
	}

	public static void main(String[] args) throws Exception {
		// Fewer than four arguments throw ArrayIndexOutOfBoundsException, and a port that is not a
		// number throws NumberFormatException from parseInt.
		String hostName = args[0];
		int port = Integer.parseInt(args[1]);
		// The same monitor is passed to every call below.
		IHowIsGoing monitor = new HowIsGoing();

		// Certificates that the user accepts are remembered in PDTools/ipv.certs
		final PDToolsCommonServerClientJhost client = PDToolsCommonServerClientJhost.getDefault();
		// The file location is set before the truster can run, so addNewCertificate inside the
		// truster saves into this file.
		client.setCertificateFileLocation(JhostFileAppender.getFile(PDToolsCommonServerClientJhost.IPV_FILE));
		// Returns true for every certificate, so any server certificate is accepted and added to
		// the known list; the lambda captures client, which is declared final.
		PDToolsCommonServerClientJhost.setCertificateTruster(cert -> {
			System.out.println("Accepting certificate of " + cert.getSubjectX500Principal());
			client.addNewCertificate(CertificateInformation.getInstance(cert));
			return true;
		});

		PDHostJhost host = PDHostJhost.create("example", hostName, port);
		// The host is added to the global registry before connecting, so registry lookups such as
		// findPDHost by name and port can see it.
		RegistryLocator.instance().getHostRegistry().add(host);
		// The context gets user and password from args[2] and args[3], and PDHostJhost::create as
		// its factory for hosts.
		PDContext context = new PDContext("example", hostName, port, args[2], args[3], PDHostJhost::create);
		ExampleEndpoint endpoint = new ExampleEndpoint(host);

		CommonConnectionJhost connection;
		try {
			// The pool either returns a connection it already holds for this host and endpoint or
			// has the endpoint build one with the context's credentials; a CommunicationException
			// is printed as a single line and main returns before any command runs.
			connection = ConnPoolManagerJhost.instance().getConnection(host, endpoint, context, monitor);
		} catch (CommunicationException e) {
			System.out.println(ThrowableRenderer.renderLocalizedOneLiner(e));
			return;
		}
		// VER is sent with no data, and LIST with three newline-separated lines as its data.
		run(connection, "VER", null, monitor);
		run(connection, "LIST", "line one\nline two\nline three", monitor);
		connection.close();

		CommonConnectionJhost again = ConnPoolManagerJhost.instance().getConnection(host, endpoint, context, monitor);
		// Compared by reference, so this prints whether the pool handed back the very object that
		// was closed above.
		System.out.println("Connection reused from the pool: " + (again == connection));
		again.close();
		// Closes whatever the pool still holds for this host before the independent check below.
		ConnPoolManagerJhost.instance().closeAllConnections(host);

		StringBuilder report = new StringBuilder();
		// checkConnection makes its own connection from HostDetails and the same credentials,
		// writes its steps into report, and fills the list with what it finds; its boolean picks
		// passed or failed.
		boolean ok = NewConnectionProviderJhost.checkConnection(new HostDetails(host), context.getAuthDetails(), report,
				new ArrayList<String>(), new ConnectionUtilitiesJhost(), monitor);
		System.out.println("Connection check " + (ok ? "passed" : "failed") + ":\n" + report);
	}

	/**
	 * Output is collected in a StringWriter and printed after the call, headed by the command and
	 * the result's return code.
	 */
	private static void run(CommonConnectionJhost connection, String command, String data, IHowIsGoing monitor)
			throws Exception {
		StringWriter output = new StringWriter();
		Result<StringBuffer> result = connection.executeUtilityFunction(command, data, output, monitor);
		System.out.print(command + " (RC " + result.getRC() + "):\n" + output);
	}
}
