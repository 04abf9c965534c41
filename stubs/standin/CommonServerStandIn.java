/*
 * STAND-IN: this class stands in for the host's common server, which runs on a mainframe and
 * can't be had here. It speaks only as much of the protocol as the client library of this project
 * reads and writes, on 127.0.0.1, so that the library, its example and its tests can run on one
 * machine. It is not part of the library.
 */
package standin;

import com.ibm.pdtools.common.component.jhost.comms.HostType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Serves each accepted connection on its own thread: server properties, the TLS handshakes of a
 * secured server, the logon, then either the connection check (config=VRFY) or function requests
 * until the client closes.
 */
public class CommonServerStandIn implements Closeable {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

	/** Output lines sent in one reply; the rest waits for GETREC or GETRECX. */
	private static final int LINES_PER_PACKET = 2;
	private static final int FLAG_MORE_DATA = 0x40000000;
	private static final int FLAG_XML = 0x00800000;
	/** Reply header, get or data type, and record count or payload length: 8 ints. */
	private static final int REPLY_HEADER = 32;
	private static final int GET_NEXT = 2;
	private static final int TLS_HANDSHAKE_RECORD = 22;

	private final ServerSocket serverSocket;
	private final HostType hostType;
	private final String encoding;
	private final String serverVersion;
	private final SSLContext sslContext;
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Set<String> expiredUsers = ConcurrentHashMap.newKeySet();
	private final List<String> logons = new CopyOnWriteArrayList<String>();
	private final AtomicInteger openSessions = new AtomicInteger();
	private volatile boolean versionMessage = true;

	/**
	 * @param port 0 for any free port, see {@link #getPort()}
	 * @param secured whether the server asks for TLS, with the key pair of standin.p12
	 */
	public CommonServerStandIn(int port, HostType hostType, boolean secured, String serverVersion)
			throws IOException, GeneralSecurityException {
		this.hostType = hostType;
		this.encoding = hostType.getCommunicationEncoding();
		this.serverVersion = serverVersion;
		this.sslContext = secured ? serverContext() : null;
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	private static SSLContext serverContext() throws IOException, GeneralSecurityException {
		char[] password = "standin".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = CommonServerStandIn.class.getResourceAsStream("/standin.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	public CommonServerStandIn addUser(String user, String password, boolean expired) {
		passwords.put(user, password);
		if (expired) {
			expiredUsers.add(user);
		}
		return this;
	}

	/** Whether a version message follows a logon for function requests; on by default. */
	public void setVersionMessage(boolean versionMessage) {
		this.versionMessage = versionMessage;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The logon texts received, in order. */
	public List<String> getLogons() {
		return logons;
	}

	/** Connections that neither side has closed yet. */
	public int getOpenSessions() {
		return openSessions.get();
	}

	/** Accepts connections on a daemon thread. */
	public CommonServerStandIn start() {
		Thread acceptor = new Thread(this::run, "stand-in acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	/** Accepts connections until closed. */
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread session = new Thread(() -> new Session(socket).serve(), "stand-in session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	/** One client connection. */
	private class Session {
		private final Socket socket;
		private DataInputStream in;
		private DataOutputStream out;
		private boolean xml = false;
		private final Deque<String> pending = new ArrayDeque<String>();

		Session(Socket socket) {
			this.socket = socket;
		}

		void serve() {
			openSessions.incrementAndGet();
			try {
				use(socket.getInputStream(), socket.getOutputStream());
				send("SERVERVERSION=" + serverVersion + ",SSL=" + (sslContext != null ? "Y" : "N") + ",SYSNAME="
						+ System.getProperty("os.name") + ",NODENAME=" + InetAddress.getLoopbackAddress().getHostName()
						+ ",SERVERNAME=STANDIN");
				if (sslContext != null) {
					SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
							socket.getInetAddress().getHostAddress(), socket.getPort(), false);
					ssl.setUseClientMode(false);
					handshake(ssl);
				}
				Map<String, String> logon = logon();
				if (logon == null) {
					in.read(); // the client closes the connection after a refusal
					return;
				}
				if ("VRFY".equals(logon.get("config"))) {
					send("SERVER EXTENSIONS\nEXT1=UTILITY\n");
					secondHandshake();
					send("CONNECTION CHECK COMPLETE FOR USER " + logon.get("user") + " CONFIG " + logon.get("config"));
					return;
				}
				secondHandshake();
				if (versionMessage) {
					send("SERVERVERSION=" + serverVersion + " CONFIG=" + logon.get("config"));
				}
				while (request()) {
					// serve requests until the client closes
				}
			} catch (IOException e) {
				// the client closed or broke off
			} finally {
				openSessions.decrementAndGet();
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		private void use(InputStream input, OutputStream output) {
			in = new DataInputStream(input);
			// each reply leaves in one write, as one TLS record on a secured connection
			out = new DataOutputStream(new BufferedOutputStream(output, 65536));
		}

		private void handshake(SSLSocket ssl) throws IOException {
			ssl.startHandshake();
			use(ssl.getInputStream(), ssl.getOutputStream());
		}

		/**
		 * A secured z/OS server hands over to a second TLS session after the logon. The client
		 * closes its first one without waiting, so its records are dropped up to the first
		 * handshake record, which starts the new session.
		 */
		private void secondHandshake() throws IOException {
			if (sslContext == null || hostType != HostType.ZOS) {
				return;
			}
			DataInputStream raw = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[5];
			raw.readFully(header);
			while (header[0] != TLS_HANDSHAKE_RECORD) {
				raw.readFully(new byte[((header[3] & 0xFF) << 8) | (header[4] & 0xFF)]);
				raw.readFully(header);
			}
			handshake((SSLSocket) sslContext.getSocketFactory().createSocket(socket,
					new ByteArrayInputStream(header), false));
		}

		/** Reads the logon and answers it; null when it is refused. */
		private Map<String, String> logon() throws IOException {
			byte[] text = new byte[in.readInt()];
			in.readFully(text);
			String logonText = new String(text, encoding);
			logons.add(logonText);
			Map<String, String> logon = new HashMap<String, String>();
			for (String token : logonText.split(" ")) {
				int equals = token.indexOf('=');
				if (equals > 0) {
					logon.put(token.substring(0, equals), token.substring(equals + 1));
				}
			}
			String pass = logon.get("pass");
			if (pass != null && pass.length() > 1 && pass.startsWith("'") && pass.endsWith("'")) {
				pass = pass.substring(1, pass.length() - 1);
			}
			String user = logon.get("user");
			String error = null;
			if (!passwords.containsKey(user)) {
				error = "'UNKNOWN USER'";
			} else if (!passwords.get(user).equals(pass)) {
				error = "'INVALID PASSWORD'";
			} else if (expiredUsers.contains(user)) {
				error = "'EXPIRED PASSWORD'";
			}
			send(error == null ? "AUTH=Y" : "AUTH=N,ERROR=" + error);
			return error == null ? logon : null;
		}

		/** Answers one request packet; false when the client has closed. */
		private boolean request() throws IOException {
			int total;
			try {
				total = in.readInt();
			} catch (IOException e) {
				return false;
			}
			int function = in.readInt();
			byte[] input = new byte[in.readInt()];
			in.readFully(input);
			byte[] data = new byte[total - 12 - input.length];
			in.readFully(data);
			String command = new String(input, encoding).trim();
			if (function == 20) {
				function(command, new String(data, encoding));
			} else if (function == 16 || function == 32) {
				boolean records = function == 16;
				if (pending.isEmpty()) {
					reply(function, 12, 0, 0, GET_NEXT, 0, new byte[0]);
				} else {
					List<String> lines = next();
					byte[] payload = records ? messages(lines) : xml(lines);
					int flags = (pending.isEmpty() ? 0 : FLAG_MORE_DATA) | (records ? 0 : FLAG_XML);
					reply(function, 0, records ? lines.size() : 0, flags, GET_NEXT,
							records ? 0 : payload.length, payload);
				}
			} else {
				return false;
			}
			return true;
		}

		/** VER, SETF XMLMSG=ON|OFF and SET HEADERPG=NO; any other command lists its data lines. */
		private void function(String command, String data) throws IOException {
			int rc = 0;
			List<String> lines = new ArrayList<String>();
			if (command.equals("VER")) {
				lines.add("COMMON SERVER STAND-IN VERSION " + serverVersion);
			} else if (command.startsWith("SETF XMLMSG=")) {
				xml = command.endsWith("=ON");
			} else if (command.equals("SET HEADERPG=NO")) {
				// headers are off already: nothing to say
			} else if (!data.isEmpty()) {
				lines.addAll(Arrays.asList(data.split("\r?\n")));
			} else {
				rc = 8;
				lines.add("UNKNOWN COMMAND " + command);
			}
			pending.clear();
			pending.addAll(lines);
			lines = next();
			byte[] payload = xml ? xml(lines) : messages(lines);
			int flags = (pending.isEmpty() ? 0 : FLAG_MORE_DATA) | (xml ? FLAG_XML : 0);
			reply(20, rc, xml ? 0 : lines.size(), flags, 0, payload.length, payload);
		}

		private List<String> next() {
			List<String> lines = new ArrayList<String>();
			while (!pending.isEmpty() && lines.size() < LINES_PER_PACKET) {
				lines.add(pending.removeFirst());
			}
			return lines;
		}

		/** Each message: a 4-byte id, a 4-byte length, the text. */
		private byte[] messages(List<String> lines) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream messages = new DataOutputStream(bytes);
			for (String line : lines) {
				byte[] text = line.getBytes(encoding);
				messages.writeInt(0);
				messages.writeInt(text.length);
				messages.write(text);
			}
			return bytes.toByteArray();
		}

		private byte[] xml(List<String> lines) throws IOException {
			StringBuilder xmlText = new StringBuilder();
			for (String line : lines) {
				xmlText.append("<message>").append(line.replace("&", "&amp;").replace("<", "&lt;"))
						.append("</message>\n");
			}
			return xmlText.toString().getBytes(encoding);
		}

		/** Total length, reply code, return code, message count, message offset, flags, two words, payload. */
		private void reply(int replyCode, int rc, int msgCount, int flags, int word1, int word2, byte[] payload)
				throws IOException {
			out.writeInt(REPLY_HEADER + payload.length);
			out.writeInt(replyCode);
			out.writeInt(rc);
			out.writeInt(msgCount);
			out.writeInt(REPLY_HEADER);
			out.writeInt(flags);
			out.writeInt(word1);
			out.writeInt(word2);
			out.write(payload);
			out.flush();
		}

		/** A 4-byte length, then the text in the host's communication encoding. */
		private void send(String text) throws IOException {
			byte[] bytes = text.getBytes(encoding);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}
	}

	/**
	 * Runs the stand-in until it is stopped. System properties: standin.port (2800), standin.users
	 * (user:password pairs, comma-separated; add :expired for an expired password), standin.hostType
	 * (ZOS or LOCAL_HOST), standin.secured (false), standin.version (1.3), standin.versionMessage
	 * (true).
	 */
	public static void main(String[] args) throws Exception {
		CommonServerStandIn server = new CommonServerStandIn(Integer.getInteger("standin.port", 2800),
				HostType.valueOf(System.getProperty("standin.hostType", "ZOS")),
				Boolean.getBoolean("standin.secured"), System.getProperty("standin.version", "1.3"));
		server.setVersionMessage(Boolean.parseBoolean(System.getProperty("standin.versionMessage", "true")));
		for (String user : System.getProperty("standin.users", "").split(",")) {
			String[] fields = user.split(":");
			if (fields.length >= 2) {
				server.addUser(fields[0], fields[1], fields.length > 2 && "expired".equals(fields[2]));
			}
		}
		System.out.println("Common server stand-in listening on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
