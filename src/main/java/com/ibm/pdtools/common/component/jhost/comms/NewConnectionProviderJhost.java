/*
 * Opens an authenticated socket session to a host server and runs a step-by-step diagnostic over
 * the same protocol. Both paths follow one order. They read a length-prefixed greeting of
 * comma-separated key=value pairs through parseServerResponse and store it on hostDetails. They
 * then check the protocol version and, for secured hosts, do a handshake. Next they send a
 * length-prefixed string of user, pass and config fields and parse the reply. Secured z/OS hosts
 * then get a second handshake. newConnection throws on failure and switches to
 * newConnectionChangePasswordFirst when the server reports an expired password, while
 * checkConnection writes progress text into a StringBuilder and returns a boolean.
 * checkProtocolVersion reads the stored server properties, so setServerProperties must run before
 * it.
 */
package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.Messages;
import com.ibm.pdtools.common.component.jhost.PDToolsCommonServerClientJhost;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.prefs.PDCommonPreferencePageJhost;
import com.ibm.pdtools.common.component.jhost.util.DialogUtils;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;
import com.ibm.pdtools.common.component.jhost.util.TimeUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Centralized place to create new connections to the host.
 */
@SuppressWarnings("restriction")
public class NewConnectionProviderJhost {

	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	/**
	 * Upper bound on the length prefix of any server message read here. A length above 65536, or
	 * -1, is rejected before any buffer is allocated.
	 */
	private static final int MAX_INITIAL_SERVER_RESPONSE_MSG_LEN = 65536;

	/**
	 * Creates a new connection to the spawned address space for the host specified in
	 * <code>hostDetails</code>. The specified configuration name and options are used.
	 * <p>
	 * The <code>monitor</code> is used by UI clients to support progress interaction
	 * and cancellation of time consuming tasks.
	 * @param hostDetails connection details
	 * @param configName an entry in the config file which will spawn the address space on the ZOS side
	 * @param options list of options to pass to the spawned address space
	 * @param anAuthDetails optional user credentials
	 * @param authInfoProvider object that can retrieve password from the user
	 * @param monitor optionally used by UI clients to support progress interaction
	 * @return the connection to the host
	 * @throws CommunicationException
	 * @throws InterruptedException may get thrown when the operation is cancelled
	 */
	public static NonBlockingSocketIOJhost newConnection(HostDetails hostDetails, String configName,
			Map<Object, String> options, AuthDetails anAuthDetails, IAuthDetailsProvider authInfoProvider, IHowIsGoing monitor)
			throws CommunicationException, InterruptedException {

		// Arguments are checked before any credentials are fetched or sockets opened.
		if (configName == null) { throw new IllegalArgumentException("Please specify a non-null configName."); }
		Objects.requireNonNull(hostDetails, "Please specify a non-null hostDetails."); //$NON-NLS-1$
		PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Connecting to " + hostDetails.getConnectionName() + ". CONFIG=" + configName); //$NON-NLS-1$ //$NON-NLS-2$

		NonBlockingSocketIOJhost socketIO = null;
		try {
			// Explicit credentials take precedence; authInfoProvider is only consulted, and so
			// must be non-null, when anAuthDetails is null.
			AuthDetails login = (anAuthDetails != null) ? anAuthDetails
					: authInfoProvider.getAuthInfo(new TheHost(hostDetails));
			// If there's no login then we're done
			if (login == null) { throw new CommunicationException(Messages.CommunicationSecurityException_INVALID_CREDENTIALS); }

			// The port is looked up with the login, and 0 means no usable port is known yet.
			int thePortNumber = hostDetails.getPortNumber(login);
			if (thePortNumber == 0) {
				// Server has not started, or client has not yet determined the port
				throw new CommunicationException(Messages.PDToolsCommonServerPortIsZero);
			}

			PDLoggerJhost.get(NewConnectionProviderJhost.class).trace("Creating new socket: " + hostDetails.getHostname());
			// socketIO lives outside the try so that both catch blocks can close it when any later
			// step fails.
			socketIO = new NonBlockingSocketIOJhost(hostDetails.getHostname(), thePortNumber,
					hostDetails.getHostType(), hostDetails.getCommunicationCodePage());
			// Must parse the Server.
			Map<String, String> serverProps = parseServerResponse(socketIO, hostDetails, monitor);
			// Keep track of all the server properties
			hostDetails.setServerProperties(serverProps);
			// Next, we must check the protocol version. If incompatible, then we
			// must get out.
			// Unsupported set-ups will just be warned.
			checkProtocolVersion(hostDetails, null);

			// The first handshake happens after the greeting has been read in plain form and
			// before any credentials are written.
			if (hostDetails.isSecured()) {
				Calendar beforeFirstHandshake = Calendar.getInstance();
				socketIO.doHandshake(hostDetails);
				if (PDLoggerJhost.isTraceEnabled()) {
					Calendar afterFirstHandshake = Calendar.getInstance();
					PDLoggerJhost.get(NewConnectionProviderJhost.class).trace("Time for first handshake: "
							+ TimeUtils.formatDifference(beforeFirstHandshake, afterFirstHandshake));
				}
			}

			// Options are appended in the map's iteration order; for example config=X with {A=1,
			// B=2} gives "config=X A=1 B=2".
			String auth = "config=" + configName; //$NON-NLS-1$
			if (options != null && options.size() > 0) {
				for (Entry<Object, String> entry : options.entrySet()) {
					auth += " " + entry.getKey() + "=" + entry.getValue(); //$NON-NLS-1$//$NON-NLS-2$
				}
			}
			// Logged before the user and pass fields are prepended, so this debug line carries
			// only the config and options part.
			PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Connecting for user=" + login.getUsername() + ": " + auth);

			// ------------------------------------------------------------------------------------------
			// Append the debug information.
			if (PDCommonPreferencePageJhost.getDebugMode()) {
				// The server receives the client preference's debug mode as DEBUG=YES or DEBUG=NO.
				auth += " DEBUG=YES"; //$NON-NLS-1$
			} else {
				auth += " DEBUG=NO"; //$NON-NLS-1$
			}
			// ------------------------------------------------------------------------------------------
			auth = "user=" + login.getUsername() + " pass=" + passwordOrPassphrase(login.getPassword()) + " " + auth; //$NON-NLS-1$ //$NON-NLS-2$

			// Send the bytes
			ByteBuffer buf = ByteBuffer.allocate(4 + auth.length());
			// The frame is a 4-byte big-endian prefix (ByteBuffer's default order) holding
			// auth.length(), followed by the text encoded with the host type's communication
			// encoding.
			buf.putInt(auth.length());
			buf.put(auth.getBytes(hostDetails.getHostType().getCommunicationEncoding()));
			// Only buf.position() bytes are written, that is, what was actually put into the
			// buffer.
			socketIO.writeBytes(buf.array(), 0, buf.position(), monitor);

			// Read and parse the response.
			Map<String, String> authResultsProps = parseServerResponse(socketIO, hostDetails, monitor);

			// Any status other than YES_MESSAGE, including a missing KEY_AUTH, is treated as
			// failure, but only when the login says authentication is required; otherwise the
			// reply is not checked.
			String authStatus = authResultsProps.get(HostDetails.KEY_AUTH);
			if (login.isAuthenticationRequired() && !HostDetails.YES_MESSAGE.equals(authStatus)) {
				String err = authResultsProps.get(HostDetails.KEY_ERROR);
				// A failed status with no KEY_ERROR entry is reported as an unknown error for this
				// user.
				if (err == null) {
					String errMsg = MessageFormat.format(Messages.Connection_UnknownErr, login.getUsername());
					DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, errMsg);
					throw new CommunicationException(errMsg);
				} else if (HostDetails.SERVER_ERROR_MSG_INVALID_PASSWORD.equals(err)) {
					// An invalid password clears the stored one for this host ID, so the next
					// attempt has to obtain it again.
					String errMsg = MessageFormat.format(Messages.Connection_InvalidPassword, login.getUsername());
					DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, errMsg);
					// Must clear the password since it is invalid.
					ConnectionUtilitiesJhost.clearPassword(hostDetails.getHostID());
					throw new CommunicationException(errMsg);
				} else if (HostDetails.SERVER_ERROR_MSG_EXPIRED_PASSWORD.equals(err)) {
					// The password change logs on through a new connection
					socketIO.closeConnection();
					// An expired password closes this socket and returns whatever the
					// change-password flow returns; that flow opens its own connection and gets
					// the current password as the old one.
					return newConnectionChangePasswordFirst(hostDetails, configName, options, login.getPassword(), monitor);
				} else if (HostDetails.SERVER_ERROR_MSG_UNKNOWN_USER.equals(err)) {
					// The server did not recognise the user name.
					String errMsg = MessageFormat.format(Messages.Connection_UnknownUserErr, login.getUsername());
					DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, errMsg);
					throw new CommunicationException(errMsg);
				} else {
					// Any other server error text is shown together with the user and config name.
					String errMsg = MessageFormat.format(Messages.Connection_OtherErr, login.getUsername(), configName, err);
					DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, errMsg);
					throw new CommunicationException(errMsg);
				}
			} else {
				// Second handshake, with the spawned address space
				if ((hostDetails.getHostType() == HostType.ZOS) && hostDetails.isSecured()) {
					// The spawned address space needs its own handshake, done only for secured
					// z/OS hosts once authentication passed or was not required.
					PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Hand-shaking with the spawned address space."); //$NON-NLS-1$

					Calendar beforeSecondHandshake = Calendar.getInstance();
					socketIO.doHandshake(hostDetails);
					if (PDLoggerJhost.isTraceEnabled()) {
						Calendar afterSecondHandshake = Calendar.getInstance();
						PDLoggerJhost.get(NewConnectionProviderJhost.class).trace("Time for Second handshake: "
								+ TimeUtils.formatDifference(beforeSecondHandshake, afterSecondHandshake));
					}
				}
			}
		} catch (CommunicationException | InterruptedException e) {
			// A connection that failed is closed, not left open
			if (socketIO != null) socketIO.closeConnection();
			// Checked failures are rethrown unchanged after the socket is closed; any other
			// exception is wrapped in a CommunicationException below.
			throw e;
		} catch (Exception e) {
			if (socketIO != null) socketIO.closeConnection();
			throw new CommunicationException(e);
		}
		// The returned socket is open and authenticated, and the caller is responsible for closing
		// it.
		return socketIO;
	}

	/**
	 * Checks the connection to the host and presents feedback to the user.
	 *
	 * @param hostDetails the host
	 */
	private static void checkConnection(HostDetails hostDetails, AuthDetails anAuthDetails, IHowIsGoing monitor)
			throws InterruptedException {
		ArrayList<String> extensions = new ArrayList<String>();
		StringBuilder result = new StringBuilder();
		// Uses a fresh ConnectionUtilitiesJhost for prompting and shows the accumulated text in an
		// info dialog on success or an error dialog on failure; the extension list is discarded.
		if (checkConnection(hostDetails, anAuthDetails, result, extensions, new ConnectionUtilitiesJhost(), monitor)) {
			DialogUtils.openInfoThreadSafe(Messages.INFO_TITLE, Messages.NewConnectionProvider_0,
					result.toString());
		} else {
			DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, Messages.NewConnectionProvider_1,
					result.toString());
		}
	}

	/**
	 * Checks the connection configuration to the host.
	 *
	 * @param hostDetails host to connect to with all necessary details
	 * @param anAuthDetails credentials to use, if <code>null</code>, the
	 * user will be prompted.
	 * @param info detailed result of the operation
	 * @param extensions receives the list of server extensions if the
	 * operation gets that far
	 * @param iConnectionUtilities used to prompt for and clear credentials
	 * @param monitor allows cancellation of the task by the caller. <code>
	 * InterruptedException</code> will get thrown. If cancelled, the
	 * returned <code>info</code> buffer may be in an inconsistent state.
	 * @return true if successful, false otherwise.
	 */
	public static boolean checkConnection(HostDetails hostDetails, AuthDetails anAuthDetails, StringBuilder info,
			List<String> extensions, IConnectionUtilities iConnectionUtilities, IHowIsGoing monitor) throws InterruptedException {
		// Each stage appends a heading to info and checks for cancellation. On failure it appends
		// ErrorIndicator, a stage message and an exception dump, closes the socket and returns
		// false, so info reads as a step-by-step report.
		Objects.requireNonNull(hostDetails, "Must specify a non-null hostDetails."); //$NON-NLS-1$

		info.append(MessageFormat.format(Messages.NewConnectionProvider_2, hostDetails.getHostname(),
				hostDetails.getPortNumber()));
		checkCancel(null, monitor);
		AuthDetails login = anAuthDetails;
		if (login == null) { // Client has not provided login info, must prompt.
			try {
				// A failure while prompting is reported in info and returns false instead of
				// propagating.
				login = iConnectionUtilities.getLoginCall(new TheHost(hostDetails));
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_3);
				return false;
			}
		}
		checkCancel(null, monitor);

		// A null login, whether passed or returned by the prompt, ends the check before any socket
		// is opened.
		if (login == null) {
			info.append(Messages.NewConnectionProvider_ErrorIndicator);
			info.append(Messages.NewConnectionProvider_4);
			return false;
		}

		info.append(MessageFormat.format(Messages.NewConnectionProvider_5, login.getUsername()));
		checkCancel(null, monitor);
		// try-with-resources closes socketIO on every exit from this block, including the early
		// returns below.
		try (NonBlockingSocketIOJhost socketIO = new NonBlockingSocketIOJhost(hostDetails.getHostname(),
				hostDetails.getPortNumber(), hostDetails.getHostType(), hostDetails.getCommunicationCodePage())) {

			info.append(Messages.NewConnectionProvider_6);
			checkCancel(socketIO, monitor);
			try {
				// Must parse the Server.
				Map<String, String> serverProps = parseServerResponse(socketIO, hostDetails, monitor);
				// The properties are stored on hostDetails because checkProtocolVersion and
				// supportDetailedDiagnosis read the version from there.
				hostDetails.setServerProperties(serverProps);
				if (serverProps.size() > 0) {
					info.append(Messages.NewConnectionProvider_11);
					for (Entry<String, String> entry : serverProps.entrySet()) {
						info.append(entry.getKey() + ": " + entry.getValue() + "\n"); //$NON-NLS-1$//$NON-NLS-2$
					}
					info.append(Messages.NewConnectionProvider_12);
				}
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_13);
				info.append(dumpException(e));
				socketIO.closeConnection();
				return false;
			}

			checkCancel(socketIO, monitor);
			try {
				// Passing info makes checkProtocolVersion append mismatch and unknown-version
				// messages instead of showing dialogs or throwing.
				checkProtocolVersion(hostDetails, info);

				// Servers below protocol 1.3 cannot answer the VRFY diagnostic, so the check stops
				// here.
				if (!supportDetailedDiagnosis(hostDetails)) {
					info.append(Messages.NewConnectionProvider_ErrorIndicator);
					info.append(Messages.NewConnectionProvider_14);
					socketIO.closeConnection();
					return false;
				}
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_15);
				info.append(dumpException(e));
				socketIO.closeConnection();
				return false;
			}

			checkCancel(socketIO, monitor);
			try {
				// Unsecured hosts skip the handshake and only note that in info.
				if (hostDetails.isSecured()) {
					info.append(Messages.NewConnectionProvider_16);
					Calendar beforeFirstHandshake = Calendar.getInstance();
					socketIO.doHandshake(hostDetails);
					if (PDLoggerJhost.isTraceEnabled()) {
						Calendar afterFirstHandshake = Calendar.getInstance();
						PDLoggerJhost.get(NewConnectionProviderJhost.class).trace("Time for first handshake: "
								+ TimeUtils.formatDifference(beforeFirstHandshake, afterFirstHandshake));
					}
					info.append(Messages.NewConnectionProvider_17); // success
				} else {
					info.append(Messages.NewConnectionProvider_18);
				}
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_19); // failed
				info.append(dumpException(e));
				socketIO.closeConnection();
				return false;
			}

			checkCancel(socketIO, monitor);
			try {
				info.append(Messages.NewConnectionProvider_20);
				// The diagnostic always uses config VRFY with DEBUG=YES, regardless of the
				// caller's options or the debug preference.
				String auth = "config=VRFY DEBUG=YES"; //$NON-NLS-1$
				PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Connecting for user=" + login.getUsername() + ": " + auth);
				auth = "user=" + login.getUsername() + " pass=" + passwordOrPassphrase(login.getPassword()) //$NON-NLS-1$ //$NON-NLS-2$
						+ " " + auth; //$NON-NLS-1$

				// Send the bytes
				ByteBuffer buf = ByteBuffer.allocate(4 + auth.length());
				buf.putInt(auth.length());
				buf.put(auth.getBytes(hostDetails.getHostType().getCommunicationEncoding()));
				socketIO.writeBytes(buf.array(), 0, buf.position(), monitor);
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_21); // failed
				info.append(dumpException(e));
				socketIO.closeConnection();
				return false;
			}

			checkCancel(socketIO, monitor);
			try {
				info.append(Messages.NewConnectionProvider_22);
				// Read and parse the response.
				Map<String, String> authResultsProps = parseServerResponse(socketIO, hostDetails, monitor);
				String authStatus = authResultsProps.get(HostDetails.KEY_AUTH);
				// Unlike newConnection, any non-YES status fails here, whether or not the login
				// requires authentication.
				if (!HostDetails.YES_MESSAGE.equals(authStatus)) {
					String errMsg = ""; //$NON-NLS-1$
					String err = authResultsProps.get(HostDetails.KEY_ERROR);
					if (err == null) {
						errMsg = MessageFormat.format(Messages.Connection_UnknownErr, login.getUsername());
					} else if (HostDetails.SERVER_ERROR_MSG_INVALID_PASSWORD.equals(err)) {
						// Clears the stored password through the supplied utilities, so the next
						// prompt asks again.
						iConnectionUtilities.clearPasswordCall(hostDetails.getHostID());
						errMsg = MessageFormat.format(Messages.Connection_InvalidPassword,
								login.getUsername());
					} else if (HostDetails.SERVER_ERROR_MSG_EXPIRED_PASSWORD.equals(err)) {
						// An expired password is only reported here; no change-password dialog is
						// opened.
						errMsg = Messages.NewConnectionProvider_23;
					} else if (HostDetails.SERVER_ERROR_MSG_UNKNOWN_USER.equals(err)) {
						errMsg = MessageFormat.format(Messages.Connection_UnknownUserErr, login.getUsername());
					} else {
						errMsg = MessageFormat.format(Messages.Connection_OtherErr, login.getUsername(),
								"VRFY", err); //$NON-NLS-1$
					}
					info.append(Messages.NewConnectionProvider_ErrorIndicator);
					info.append(errMsg + "\n"); //$NON-NLS-1$
					socketIO.closeConnection();
					return false;
				}
				info.append(Messages.NewConnectionProvider_26);
				info.append(Messages.NewConnectionProvider_27);
				// On success, every key returned by the server is echoed into the report.
				if (authResultsProps.size() > 0) {
					for (Entry<String, String> entry : authResultsProps.entrySet()) {
						info.append(entry.getKey() + ": " + entry.getValue() + "\n"); //$NON-NLS-1$//$NON-NLS-2$
					}
				}
				info.append(Messages.NewConnectionProvider_28);
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_29); // failed
				info.append(dumpException(e));
				socketIO.closeConnection();
				return false;
			}

			checkCancel(socketIO, monitor);
			try {
				info.append(Messages.NewConnectionProvider_30);
				// Read the list of server extensions.
				int len = socketIO.readUnsignedInt(monitor);
				if ((len < 0) || (len > MAX_INITIAL_SERVER_RESPONSE_MSG_LEN)) {
					throw new CommunicationException(Messages.Connection_InvalidResponseLengthFromHost);
				}
				byte[] data = new byte[len];
				socketIO.readBytes(data, len, monitor);
				String serverExtensionsStr = new String(data, hostDetails.getHostType().getCommunicationEncoding())
						.trim();
				info.append(serverExtensionsStr + "\n"); //$NON-NLS-1$
				// The decoded text is echoed into info and also split into extension names for the
				// caller's list.
				parseServerExtensionInfo(serverExtensionsStr, extensions);
				info.append(Messages.NewConnectionProvider_32);
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_33);
				info.append(dumpException(e));
				socketIO.closeConnection();
				return false;
			}

			checkCancel(socketIO, monitor);
			// Only z/OS hosts have a spawned address space to handshake with; other host types
			// skip this stage.
			if (hostDetails.getHostType() == HostType.ZOS) {
				if (hostDetails.isSecured()) {
					info.append(Messages.NewConnectionProvider_34);
					try {
						PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Hand-shaking with the spawned address space."); //$NON-NLS-1$

						Calendar beforeSecondHandshake = Calendar.getInstance();
						socketIO.doHandshake(hostDetails);
						if (PDLoggerJhost.isTraceEnabled()) {
							Calendar afterSecondHandshake = Calendar.getInstance();
							PDLoggerJhost.get(NewConnectionProviderJhost.class).trace("Time for Second handshake: "
									+ TimeUtils.formatDifference(beforeSecondHandshake, afterSecondHandshake));
						}
						info.append(Messages.NewConnectionProvider_35);
					} catch (Exception e) {
						info.append(Messages.NewConnectionProvider_ErrorIndicator);
						info.append(Messages.NewConnectionProvider_36); // failed
						info.append(dumpException(e));
						socketIO.closeConnection();
						return false;
					}
				} else {
					info.append(Messages.NewConnectionProvider_37);
				}
			}

			checkCancel(socketIO, monitor);
			try {
				// The final message is optional: a length of -1 means nothing was read, the socket
				// is closed, and errors from that close are ignored.
				int len = socketIO.readUnsignedInt(monitor);
				if (len > MAX_INITIAL_SERVER_RESPONSE_MSG_LEN) {
					throw new CommunicationException(Messages.Connection_InvalidResponseLengthFromHost);
				}
				if (len > -1) {
					byte buffer[] = new byte[len];
					socketIO.readBytes(buffer, len, monitor);
					info.append(MessageFormat.format(Messages.NewConnectionProvider_38,
							new String(buffer, hostDetails.getHostType().getCommunicationEncoding())));
					socketIO.closeConnection();
				} else {
					// couldn't read the final message, permitted
					try {
						socketIO.closeConnection();
					} catch (Exception e) {
						// this is acceptable
					}
				}
			} catch (Exception e) {
				info.append(Messages.NewConnectionProvider_ErrorIndicator);
				info.append(Messages.NewConnectionProvider_39); // failed
				info.append(dumpException(e));
				socketIO.closeConnection();
				return false;
			}

			// Reached only after every stage above completed.
			info.append(Messages.NewConnectionProvider_40);
			return true;
		} catch (CommunicationException e1) {
			info.append(Messages.NewConnectionProvider_ErrorIndicator);
			Throwable cause = e1.getCause();
			if (cause == null) {
				info.append(Messages.NewConnectionProvider_7);
				info.append(dumpException(e1));
			} else {
				if (cause instanceof UnknownHostException) {
					info.append(MessageFormat.format(Messages.NewConnectionProvider_8, hostDetails.getHostname()));
				} else if (cause instanceof ConnectException) {
					info.append(MessageFormat.format(Messages.NewConnectionProvider_9, hostDetails.getPortNumber(), hostDetails.getHostname()));
				} else {
					info.append(Messages.NewConnectionProvider_10);
					info.append(dumpException(e1));
				}
			}
		}
		// Reached only after the outer catch has appended its failure text.
		return false;
	}

	/**
	 * Called between stages: a null monitor never cancels, and on cancellation the socket, if
	 * given, is closed before InterruptedException is thrown.
	 */
	private static void checkCancel(NonBlockingSocketIOJhost socketIO, IHowIsGoing monitor)
			throws InterruptedException {
		if (monitor != null && monitor.isCanceled()) {
			if (socketIO != null) socketIO.closeConnection();
			throw new InterruptedException();
		}
	}

	/**
	 * The first line is skipped and each later line contributes the text after its first '='. For
	 * "hdr\nA=x\nB=y" the names x and y are added. A line without '=' gives indexOf -1, so the
	 * whole line is kept. Text with no tokens makes the first nextToken throw
	 * NoSuchElementException, which the caller's catch reports as a stage failure.
	 */
	private static void parseServerExtensionInfo(String extensionsStr, List<String> extensions) {
		StringTokenizer st = new StringTokenizer(extensionsStr, "\n"); //$NON-NLS-1$
		st.nextToken(); // skip the first line
		while (st.hasMoreTokens()) {
			String aConfig = st.nextToken();
			String extName = aConfig.substring(aConfig.indexOf('=') + 1);
			extensions.add(extName);
		}
	}

	/**
	 * Produces the message line, the full stack trace and a trailing blank line, so the report
	 * shows where the failure happened.
	 */
	private static String dumpException(Exception exception) {
		StringWriter writer = new StringWriter();
		writer.write(Messages.NewConnectionProvider_41 + exception.getMessage() + "\n"); //$NON-NLS-1$
		exception.printStackTrace(new PrintWriter(writer));
		return writer.getBuffer().toString() + "\n"; //$NON-NLS-1$
	}

	/**
	 * Opens a new connection that sends oldPassword as pass and the newly entered password as
	 * NEWPASS. Some failures retry by calling itself, and each retry closes the current socket and
	 * reopens the dialog with the same oldPassword.
	 */
	private static NonBlockingSocketIOJhost newConnectionChangePasswordFirst(HostDetails hostDetails, String configName,
			Map<Object, String> options, String oldPassword, IHowIsGoing monitor) throws CommunicationException,
					InterruptedException {

		// The same argument checks as newConnection, done before the change-password dialog is
		// shown.
		if (configName == null) { throw new IllegalArgumentException(); }
		Objects.requireNonNull(hostDetails, "Must provide a non-null hostDetails"); //$NON-NLS-1$
		PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Connecting to " + hostDetails.getConnectionName() //$NON-NLS-1$
				+ " and want to change password first. CONFIG=" + configName); //$NON-NLS-1$
		NonBlockingSocketIOJhost socketIO = null;
		try {
			// Desire password change.
			// Request the user to enter the new password, listening for
			// credential change
			if (!ConnectionUtilitiesJhost.invokeChangePasswordDialog(hostDetails.getHostID())) {
				// cancelled change password action. Must restore password.
				ConnectionUtilitiesJhost.setPassword(hostDetails.getHostID(), oldPassword);
				// Cancelling the dialog first restores oldPassword for this host ID and then fails
				// the connection.
				throw new CommunicationException(Messages.Connection_ChangePasswordCancelled);
			}
			// The login is read after the dialog, so its password is the new one the user entered.
			AuthDetails login = ConnectionUtilitiesJhost.getLogin(new TheHost(hostDetails));

			// If there's no login then we're done
			if (login == null) {
				throw new CommunicationException(Messages.CommunicationSecurityException_INVALID_CREDENTIALS);
			}

			// Unlike newConnection, the port comes from getPortNumber() without a login argument.
			socketIO = new NonBlockingSocketIOJhost(hostDetails.getHostname(), hostDetails.getPortNumber(), hostDetails.getHostType(),
					hostDetails.getCommunicationCodePage());

			// Must parse the Server.
			Map<String, String> serverProps = parseServerResponse(socketIO, hostDetails, monitor);
			// Keep track of all the server properties
			hostDetails.setServerProperties(serverProps);
			// Next, we must check the protocol version. If incompatible, then we
			// must get out.
			// Unsupported set-ups will just be warned.
			checkProtocolVersion(hostDetails, null);

			// The first handshake again comes after the plain greeting and before any credentials.
			if (hostDetails.isSecured()) {
				Calendar beforeFirstHandshake = Calendar.getInstance();
				socketIO.doHandshake(hostDetails);
				if (PDLoggerJhost.isTraceEnabled()) {
					Calendar afterFirstHandshake = Calendar.getInstance();
					PDLoggerJhost.get(NewConnectionProviderJhost.class).trace(
							"Time for first handshake while changing password: " + TimeUtils.formatDifference(beforeFirstHandshake, afterFirstHandshake));
				}
			}

			// The config and options string is built the same way as in newConnection.
			String auth = "config=" + configName; //$NON-NLS-1$
			if (options != null && options.size() > 0) {
				for (Entry<Object, String> entry : options.entrySet()) {
					auth += " " + entry.getKey() + "=" + entry.getValue(); //$NON-NLS-1$//$NON-NLS-2$
				}
			}
			PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Connecting and changing password for user=" + login.getUsername() + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ auth);

			// ------------------------------------------------------------------------------------------
			// Append the debug information.
			if (PDCommonPreferencePageJhost.getDebugMode()) {
				// As in newConnection, the client's debug preference is passed as DEBUG=YES or
				// DEBUG=NO.
				auth += " DEBUG=YES"; //$NON-NLS-1$
			} else {
				auth += " DEBUG=NO"; //$NON-NLS-1$
			}
			// ------------------------------------------------------------------------------------------

			auth = "user=" + login.getUsername() + " pass=" + passwordOrPassphrase(oldPassword) + " " + auth + " NEWPASS=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ passwordOrPassphrase(login.getPassword());

			// Send the bytes
			ByteBuffer buf = ByteBuffer.allocate(4 + auth.length());
			// The frame layout matches newConnection: a 4-byte big-endian prefix of auth.length(),
			// then the encoded text.
			buf.putInt(auth.length());
			buf.put(auth.getBytes(hostDetails.getHostType().getCommunicationEncoding()));
			socketIO.writeBytes(buf.array(), 0, buf.position(), monitor);

			// Read and parse the response.
			Map<String, String> authResultsProps = parseServerResponse(socketIO, hostDetails, monitor);

			String authStatus = authResultsProps.get(HostDetails.KEY_AUTH);
			// Any status other than YES_MESSAGE is a failure here; there is no
			// isAuthenticationRequired exemption.
			if (!HostDetails.YES_MESSAGE.equals(authStatus)) {
				String err = authResultsProps.get(HostDetails.KEY_ERROR);
				if (err == null) {
					String errMsg = MessageFormat.format(Messages.Connection_UnknownErr_whileChangePassword, login.getUsername());
					// For an unknown error the user decides: yes retries the whole flow, and no
					// throws with the same message.
					if (DialogUtils.openQuestionThreadSafe(errMsg)) {
						PDLoggerJhost.get(NewConnectionProviderJhost.class).error("Failed to change password with unknown error. Trying again.");
						socketIO.closeConnection();
						return newConnectionChangePasswordFirst(hostDetails, configName, options, oldPassword, monitor);
					}
					PDLoggerJhost.get(NewConnectionProviderJhost.class).error("Failed to change password with unknown error. Quit.");
					throw new CommunicationException(errMsg);
				} else if (HostDetails.SERVER_ERROR_MSG_INVALID_NEW_PASSWORD.equals(err)) {
					// An invalid new password always retries without asking, after showing an
					// error dialog.
					PDLoggerJhost.get(NewConnectionProviderJhost.class).error("New password is invalid. Trying again.");
					DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, Messages.Connection_InvalidNewPassword);
					socketIO.closeConnection();
					return newConnectionChangePasswordFirst(hostDetails, configName, options, oldPassword, monitor);
				} else {
					String errMsg = MessageFormat.format(Messages.Connection_OtherErr_whileChangePassword, login.getUsername(), err);
					// For other server errors the user is again asked whether to retry.
					if (DialogUtils.openQuestionThreadSafe(errMsg)) {
						PDLoggerJhost.get(NewConnectionProviderJhost.class).error("Failed to change password. Trying again. Msg: " + err);
						socketIO.closeConnection();
						return newConnectionChangePasswordFirst(hostDetails, configName, options, oldPassword, monitor);
					}
					PDLoggerJhost.get(NewConnectionProviderJhost.class).error("Failed to change password. Quit. Msg: " + err);
					throw new CommunicationException(errMsg);
				}
			} else {
				// Managed to change password. Continuing
				PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Managed to change password.");
			}

			// Must Hand-shake
			if (hostDetails.isSecured()) {
				// Unlike newConnection, this second handshake runs for any secured host, not only
				// z/OS.
				PDLoggerJhost.get(NewConnectionProviderJhost.class).debug("Hand-shaking with the spawned address space.");

				Calendar beforeSecondHandshake = Calendar.getInstance();
				socketIO.doHandshake(hostDetails);
				if (PDLoggerJhost.isTraceEnabled()) {
					Calendar afterSecondHandshake = Calendar.getInstance();
					PDLoggerJhost.get(NewConnectionProviderJhost.class).trace("Time for Second handshake: "
							+ TimeUtils.formatDifference(beforeSecondHandshake, afterSecondHandshake));
				}
			}
		} catch (CommunicationException | InterruptedException e) {
			// A connection that failed is closed, not left open
			if (socketIO != null) socketIO.closeConnection();
			// Failures close the socket; checked ones are rethrown and others are wrapped, as in
			// newConnection.
			throw e;
		} catch (Exception e) {
			if (socketIO != null) socketIO.closeConnection();
			throw new CommunicationException(e);
		}
		// On success the open socket goes back, through newConnection, to its caller.
		return socketIO;
	}

	/**
	 * Passwords longer than 8 characters are sent in single quotes: "abcdefghi" (9) becomes
	 * "'abcdefghi'", while "abcdefgh" (8) is sent as is. A null is returned unchanged, and string
	 * concatenation renders it as "null".
	 */
	private static String passwordOrPassphrase(String aPassword) {
		if (aPassword != null && aPassword.length() > 8) {
			return "'" + aPassword + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return aPassword;
		}
	}

	/**
	 * The version is parsed as "major.minor", so "1.3" gives major 1 and minor 3. With infoBuffer
	 * null, mismatches show dialogs and an incompatible or unparsable version throws. With
	 * infoBuffer non-null, messages are appended and the method returns.
	 */
	private static void checkProtocolVersion(HostDetails hostDetails, StringBuilder infoBuffer)
			throws CommunicationException {
		// A missing KEY_SERVERVERSION gives null, and the resulting exception from substring is
		// handled as an unknown protocol below.
		String serverProtocolVersion = hostDetails.getServerProperties().get(HostDetails.KEY_SERVERVERSION);
		try {
			// A version without '.' makes indexOf return -1, so substring(0, -1) throws and the
			// version is treated as unknown.
			int major = Integer.parseInt(serverProtocolVersion.substring(0, serverProtocolVersion.indexOf('.')));
			int minor = Integer.parseInt(serverProtocolVersion.substring(serverProtocolVersion.indexOf('.') + 1));

			// Only an equal major version is compatible; any other major falls through to the
			// incompatible-protocol error.
			if (major == PDToolsCommonServerClientJhost.PROTOCOL_VERSION_MAJOR) {
				if (minor == PDToolsCommonServerClientJhost.PROTOCOL_VERSION_MINOR) {
					// We're the supported version, must we note it for diagnostic output?
					if (infoBuffer != null) infoBuffer.append(Messages.NewConnectionProvider_44 + "\n"); //$NON-NLS-1$
					return;
				} else {
					// An older server minor version only warns, naming the client's release and
					// level.
					if (minor < PDToolsCommonServerClientJhost.PROTOCOL_VERSION_MINOR) {
						String msg = MessageFormat.format(Messages.Connection_ServerUseOlderProtocol,
								PDToolsCommonServerClientJhost.CURRENT_PDTCS_VERSION, PDToolsCommonServerClientJhost.CURRENT_APAR_LEVEL);
						PDLoggerJhost.get(NewConnectionProviderJhost.class).debug(msg);
						if (infoBuffer != null) {
							infoBuffer.append(msg + "\n"); //$NON-NLS-1$
							return;
						}
						// The warning dialog is shown only while the preference asks for it, and
						// its toggle state is saved back so the user can turn these warnings off.
						if (PDCommonPreferencePageJhost.isReportingVersionIncompatibleProblems()) {
							boolean warnIncompatibility = DialogUtils.openWarningWithToggleThreadSafe(
									Messages.NewConnectionProvider_WARNING, msg,
									Messages.PDCommonPreferencePage_REPORT_VER_ERR,
									PDCommonPreferencePageJhost.isReportingVersionIncompatibleProblems());
							PDCommonPreferencePageJhost.setReportVersionIncompatibleProblems(warnIncompatibility);
						}
					} else {
						// A newer server minor version also only warns.
						String msg = Messages.Connection_ServerUseNewerProtocol;
						PDLoggerJhost.get(NewConnectionProviderJhost.class).debug(msg);
						if (infoBuffer != null) {
							infoBuffer.append(msg + "\n"); //$NON-NLS-1$
							return;
						}
						if (PDCommonPreferencePageJhost.isReportingVersionIncompatibleProblems()) {
							boolean warnIncompatibility = DialogUtils.openWarningWithToggleThreadSafe(
									Messages.NewConnectionProvider_WARNING, msg,
									Messages.PDCommonPreferencePage_REPORT_VER_ERR,
									PDCommonPreferencePageJhost.isReportingVersionIncompatibleProblems());
							PDCommonPreferencePageJhost.setReportVersionIncompatibleProblems(warnIncompatibility);
						}
					}
					return;
				}
			}
			// Non-compatible version must fail
			String errMsg = MessageFormat.format(Messages.Connection_IncompatibleProtocol,
					PDToolsCommonServerClientJhost.CURRENT_PDTCS_VERSION, PDToolsCommonServerClientJhost.CURRENT_APAR_LEVEL);
			// A different major version is fatal only when there is no report buffer to append to.
			PDLoggerJhost.get(NewConnectionProviderJhost.class).debug(errMsg);
			if (infoBuffer == null) {
				DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, errMsg);
				throw new CommunicationException(errMsg);
			}
			infoBuffer.append(errMsg + "\n"); //$NON-NLS-1$
			return;
		} catch (CommunicationException ce) {
			// Rethrown as is, so the incompatible-protocol exception above is not turned into an
			// unknown-protocol one.
			throw ce;
		} catch (Exception e) {
			// Parsing failures, including a missing version, end up here.
			String errMsg = MessageFormat.format(Messages.Connection_UnknwonServerProtocol,
					PDToolsCommonServerClientJhost.CURRENT_PDTCS_VERSION, PDToolsCommonServerClientJhost.CURRENT_APAR_LEVEL);
			PDLoggerJhost.get(NewConnectionProviderJhost.class).error(errMsg);
			if (infoBuffer != null) {
				infoBuffer.append(errMsg + "\n"); //$NON-NLS-1$
				return;
			}
			// Unknown server protocol
			DialogUtils.openErrorThreadSafe(Messages.ERROR_TITLE, errMsg);
			throw new CommunicationException(errMsg);
		}
	}

	/**
	 * Returns true only when major is at least 1 and minor at least 3: "1.3" gives true, "1.2"
	 * false. Any parse failure, including a missing version, gives false.
	 */
	private static boolean supportDetailedDiagnosis(HostDetails hostDetails) throws CommunicationException {
		String serverProtocolVersion = hostDetails.getServerProperties().get(HostDetails.KEY_SERVERVERSION);
		try {
			int major = Integer.parseInt(serverProtocolVersion.substring(0, serverProtocolVersion.indexOf('.')));
			int minor = Integer.parseInt(serverProtocolVersion.substring(serverProtocolVersion.indexOf('.') + 1));
			if (major < 1 || minor < 3) { return false; }
			return true;
		} catch (Exception e) {
			// Unknown server protocol
			return false;
		}
	}

	/**
	 * Reads one framed message: an unsigned length prefix, then that many bytes decoded with the
	 * host type's encoding. The text is split on commas into trimmed key=value pairs, each at its
	 * first '=', so "a=1, b=x=y" gives {a=1, b=x=y}. A later duplicate key overwrites an earlier
	 * one, and a zero length yields an empty map.
	 */
	private static Map<String, String> parseServerResponse(NonBlockingSocketIOJhost socketIO, HostDetails hostDetails,
			IHowIsGoing monitor) throws CommunicationException, InterruptedException, IOException {
		Map<String, String> responses = new HashMap<String, String>();

		int responseLength = socketIO.readUnsignedInt(monitor);
		// A -1 length or one above the cap is rejected before allocating, since the peer may not
		// be this server at all.
		if ((responseLength == -1) || (responseLength > MAX_INITIAL_SERVER_RESPONSE_MSG_LEN)) {
			PDLoggerJhost.get(NewConnectionProviderJhost.class).trace("Invalid message length from server of "
					+ responseLength
					+ " - client may not be talking to the Common Server; perhaps a third party is intercepting the connection?");
			throw new CommunicationException(Messages.Connection_InvalidResponseLengthFromHost);
		}
		byte data[] = new byte[responseLength];
		socketIO.readBytes(data, responseLength, monitor);
		String serverResponse = new String(data, hostDetails.getHostType().getCommunicationEncoding());

		// Comma-separated key=value pairs
		StringTokenizer st = new StringTokenizer(serverResponse, ",");
		while (st.hasMoreTokens()) {
			String keyValuePair = st.nextToken();
			int equalindex = keyValuePair.indexOf('=');
			// A token without '=' makes the whole response invalid, and the exception message
			// includes the full response text.
			if (equalindex == -1) { throw new CommunicationException(MessageFormat
					.format(Messages.Connection_InvalidResponseDataFromHost, serverResponse)); }
			String key = keyValuePair.substring(0, equalindex).trim();
			String value = keyValuePair.substring(equalindex + 1).trim();
			responses.put(key, value);
		}
		return responses;
	}
}
