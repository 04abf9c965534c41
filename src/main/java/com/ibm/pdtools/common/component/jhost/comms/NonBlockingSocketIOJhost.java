package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.Messages;
import com.ibm.pdtools.common.component.jhost.PDToolsCommonServerClientJhost;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.prefs.PDCommonPreferencePageJhost;
import com.ibm.pdtools.common.component.jhost.util.DataUtilities;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;
import com.ibm.pdtools.common.component.jhost.util.Message;
import com.ibm.pdtools.common.component.jhost.util.NonBlockingSocketIOUtilsJhost;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps a plain socket that doHandshake can upgrade to TLS. Reads time out every READ_TIMEOUT
 * millis, so a blocked read wakes up to check for cancellation instead of waiting for data
 * forever.
 */
public class NonBlockingSocketIOJhost implements AutoCloseable{
	
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	/**
	 * The number of millis that the socket will wait for data before raising a timeout 
	 */
	public static final int READ_TIMEOUT = 500; 
	private static final PDLoggerJhost logger = PDLoggerJhost.get(NonBlockingSocketIOJhost.class);
	
	/**
	 * Trust Manager for PDTools Common SSL Connections.
	 */
	private static TrustManager[] myTrustManagers = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			// Server trust rests wholly on acceptCertificate. A refusal throws
			// CertificateException, which aborts the handshake.
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				// Only the first certificate of the chain, the server's own, is passed on for the
				// decision.
				if (!PDToolsCommonServerClientJhost.getDefault().acceptCertificate(certs[0])) {
					throw new CertificateException(Messages.PDToolsCommonServerClient_InvalidCertificate);
				}
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				// No need to implement this method
			}
		} };
	
	private SSLContext sslContext = null;
	
	/**
	 * Retrieve an SSL context. Only this method should be used for retrieving the SSLContext.  
	 * @param hostDetails
	 * @return Populated SSLContext with configured secure socket protocol 
	 * @throws CommunicationException If the operation fails.  
	 */
	private SSLContext getSSLContext(HostDetails hostDetails) throws CommunicationException {
		// The context is built once per instance. Later calls reuse it even if they pass different
		// HostDetails, so the first protocol chosen sticks.
		if (sslContext != null) {
			return sslContext;
		}
		try {
			sslContext = SSLContext.getInstance(getProtocol(hostDetails));
			// Null key managers and random source let the provider defaults apply; only server
			// trust is customised here.
			sslContext.init(null, myTrustManagers, null);
			return sslContext;
		}catch (Exception e) {
			// Any failure, including an unknown protocol name, reaches callers as a
			// CommunicationException.
			throw new CommunicationException(e);
		}
	}
	
	private HostType hostType = HostType.getDefaultHostType();
	private Socket socket;
	private SSLSocket sslSocket;
	private InputStream socketInput = null;
	private OutputStream socketOutput = null;
	private boolean closedLocally = false;
	private String hostName = null;
	private int portNumber = 0;
	private String encoding = null;
	
	/**
	 * Creates an instance of NonBlockingSocketIO and binds it to the supplied host and port.
	 * @param hostName -- the host to connect to
	 * @param portNumber -- the portNumber that we are talking about on that host
	 * @param hostType -- The type of host we are dealing with.
	 * If binding a socket fails we retry with the next port of the configured local port range until every port
	 * in it has been tried. If all of them are used then return with failure and log an error.
	 * @throws CommunicationException 
	 */
	public NonBlockingSocketIOJhost(String hostName, int portNumber, HostType hostType) throws CommunicationException {
		this(hostName, portNumber , hostType , hostType.getDefaultEncoding());
	}

	public NonBlockingSocketIOJhost(String hostName, int portNumber , HostType hostType, String encoding ) throws CommunicationException {
		this.hostName = hostName;
		this.portNumber = portNumber;
		this.hostType = hostType;
		this.encoding = encoding;
		
		// LOCAL_HOST connections ignore the local port range and bind to a system-chosen port.
		boolean toLocalHost = hostType == HostType.LOCAL_HOST;
		
		InetSocketAddress remoteAddress = new InetSocketAddress(this.hostName, this.portNumber);
		
		int localPortNumber = 0;
		int localPortStart = 0;
		// The retry loop below relies on successive getCurrentLocalPortNumber calls yielding the
		// next port of the range and eventually cycling back to the first.
		if(!toLocalHost && PDCommonPreferencePageJhost.specifyLocalPortRange()) {
			localPortNumber = PDCommonPreferencePageJhost.getCurrentLocalPortNumber();
			localPortStart = localPortNumber;
			logger.debug("Set local port number option selected. Attempting to bind to a local port number " + localPortNumber);
		} else {
			logger.debug("The local port number is selected by the operating system.");
		}
		
		while(true) {
			try {
				// A fresh Socket is made on every attempt, because a socket whose bind or connect
				// failed cannot be bound again.
				this.socket = new Socket();
				// Local host connections bind to any port; otherwise bind to the selected local port (0 lets the system choose)
				InetSocketAddress localAddress =  toLocalHost? null : new InetSocketAddress(localPortNumber); 
				// SO_REUSEADDR must be set before bind. It lets a recently released local port be
				// bound again.
				this.socket.setReuseAddress(true);
				this.socket.bind(localAddress);
				this.socket.connect(remoteAddress);				
				break;
			} catch (IOException e) {
				logger.error("Exception thrown while establishing connection with the server.",e.getClass(), e.getMessage(), PDLoggerJhost.filteredTrace(e.getStackTrace()));
				
				// Connection refused: fail fast
				if(e instanceof ConnectException && e.getMessage() != null && e.getMessage().startsWith("Connection refused")) {
					String localisedMessage = String.format("Host refused connection: %1s:%2s", hostName, portNumber);
					logger.error(localisedMessage);
					throw new CommunicationException(e, localisedMessage);
				}
				
				// will fail later anyway, so fail faster
				if(e instanceof UnknownHostException) {
					logger.info("Unknown host specified: " + hostName, e);
					throw new CommunicationException(e);
				}
				// Attempt to allocate a new port number and retry
				
				if(localPortNumber == 0) {
					// no local port range in use, so there is nothing to retry with
					logger.info("LocalPortNumber == 0");
					throw new CommunicationException(e);
				}
						
				// Only reached when a local port range is in use, since localPortNumber is 0
				// otherwise.
				localPortNumber = PDCommonPreferencePageJhost.getCurrentLocalPortNumber();
				
				// Wrap detection: with range 5000-5002 and a first port of 5001, the attempts are
				// 5001, 5002 and 5000. The next call returns 5001 again, which ends the loop after
				// three tries.
				if(localPortNumber == localPortStart) {
					// we scanned all ports and none are available. fail.
					String errMsg = MessageFormat.format("Scanned all local port range and did not find a suitable port. Minimum: {0}  Maximum: {1}", PDCommonPreferencePageJhost.getLocalPortMin(), PDCommonPreferencePageJhost.getLocalPortMax());
					logger.error(errMsg, e);
					throw new CommunicationException(e, errMsg);
				}
				continue;
			}
		}
		
		try {
			// A keep-alive failure is only logged; the connection is still used.
			this.socket.setKeepAlive(true);
		} catch (SocketException e) {
			logger.error("SocketException thrown while setting SO_KEEPALIVE", e);
		}
		// From here on every plain read wakes up after 500 ms at most.
		setSoTimeout(READ_TIMEOUT); // for basic reads
	}

	/**
	 * Adopts an already connected socket. No timeout, keep-alive or port range is applied, the
	 * host name and encoding stay null, and the host type keeps its default.
	 */
	public NonBlockingSocketIOJhost(Socket socket) {
		Objects.requireNonNull(socket, "Must specify a non-null socket.");
		
		this.socket = socket;
	}
	
	
	/**
	 * A null protocol in the details falls back to "TLS".
	 */
	public String getProtocol(HostDetails hostDetails) {
		String protocol = hostDetails.getProtocol();
		if (protocol == null) {
			protocol = "TLS"; //$NON-NLS-1$
		}
		return protocol;
	}
	
	/**
	 * Layers TLS over the existing connected socket and switches both streams to it. Reads and
	 * writes before this call use the plain socket.
	 */
	public synchronized void doHandshake(HostDetails hostDetails) throws CommunicationException, InterruptedException {
		
		// set socket timout to 0 so we don't time out during handshake
		setSoTimeout(0);
		try {
			if (sslSocket != null) {
				logger.debug("handshake - sslSocket already exists - closing"); //$NON-NLS-1$
				// A previous TLS layer is closed first. It was created with autoClose false, so
				// closing it leaves the plain socket open.
				this.sslSocket.close();
			}
			logger.debug("Loading SSL context"); //$NON-NLS-1$
			SSLContext ctx = getSSLContext(hostDetails);
			
	 		// With autoClose false, closing the TLS socket never closes the underlying plain
	 		// socket.
	 		sslSocket = (SSLSocket) ctx.getSocketFactory().createSocket(socket, hostName, portNumber, false);
			logger.debug("Performing handshake"); //$NON-NLS-1$
			sslSocket.startHandshake();
			logger.debug("Finished handshake"); //$NON-NLS-1$

		 	
			// The streams are only replaced after a successful handshake. On failure the earlier
			// streams stay in place.
			socketInput = sslSocket.getInputStream();
			socketOutput = sslSocket.getOutputStream();		
		} catch (Exception ex) {
			logger.debug("Failure while handshaking."); //$NON-NLS-1$
			if (sslSocket != null) {
				logger.debug("-Supported cipher suites ", Arrays.toString(sslSocket.getSupportedCipherSuites())); //$NON-NLS-1$
				logger.debug("-Enabled cipher suites ", Arrays.toString(sslSocket.getEnabledCipherSuites())); //$NON-NLS-1$
			}
			throw new CommunicationException(ex, Messages.NonBlockingSocketIO_SSL_HANDSHAKE_ERR);
		} finally {
			// Restored on success or failure, so later reads go back to waking every READ_TIMEOUT.
			setSoTimeout(READ_TIMEOUT); // restore timeout
		}

	}
	/**
	 * Set socket read timeout on the socket. Set to 0 to disable.
	 * @param timeout Number of milliseconds before a read attempt has timed out.
	 */
	private void setSoTimeout(int timeout) {
		try {
			logger.trace("Setting socket's SO_TIMEOUT to " + timeout); //$NON-NLS-1$
			// A closed socket is skipped; setting a timeout on it would throw.
			if(!socket.isClosed()){
				socket.setSoTimeout(timeout);
			}
		} catch(SocketException e) {
			logger.error("Unable to set socket timeout to " + READ_TIMEOUT, e);
		}
	}

	/**
	 * @return Whether the socket is closed.
	 */
	public boolean isClosed() {
		// True after closeConnection even if closing the socket failed. A remote close is not seen
		// here until a read or write fails.
		if(closedLocally || socket.isClosed()){
			return true;
		}
		return false;
	}

		
	/**
	 * @return The number of bytes available.
	 */
	public int bytesAvailable(){
		if(isClosed()){
			return -1;
		}
		
		try{
			// -1 means closed, failed, or no input stream fetched yet (before the first read or
			// handshake). 0 means open with nothing buffered.
			return socketInput != null ? socketInput.available() : -1;
		}catch(IOException e){
			return -1;
		}
	}
	
	/**
	 * Write a message without data over the network to the PD Tools Common server.
	 * @param msgType The message type.
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return Whether the write was performed successfully.
	 */
	public boolean writeMessage(int msgType, IHowIsGoing howIsGoing) {
		Message msg = new Message();
		msg.setData(msgType, new byte[0], 0, 0, Message.PROTOCOL_VERSION, false);
		return NonBlockingSocketIOUtilsJhost.writeMessage(this, msg, howIsGoing);
	}
	
	/**
	 * Write a message over the network to the PD Tools Common server.
	 * @param msgType The message type.
	 * @param msgStr The message to be written.
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return Whether the write was performed successfully.
	 */
	public boolean writeMessage(int msgType, String msgStr, IHowIsGoing howIsGoing) throws IOException {
		Message msg = new Message();
		// Encoded with the host type's communication encoding, not the encoding field.
		// readResponse decodes with the same one, so the two ends match.
		byte[] msgBytes = msgStr.getBytes(this.hostType.getCommunicationEncoding());
		msg.setData(msgType, msgBytes, 0, msgBytes.length, Message.PROTOCOL_VERSION, true);
		return NonBlockingSocketIOUtilsJhost.writeMessage(this, msg, howIsGoing);
	}

	/**
	 * Read a message from the PD Tools Common server. 
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return The message returned.
	 */
	public Message readResponseMessage(IHowIsGoing howIsGoing) {
		return NonBlockingSocketIOUtilsJhost.readMessage(this, howIsGoing);
	}
	
	/**
	 * Read a message from the PD Tools Common server and decode its data as a string.
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return The string returned.
	 */
	public String readResponse(IHowIsGoing howIsGoing) throws IOException {
		return new String(readResponseMessage(howIsGoing).getData(), hostType.getCommunicationEncoding());
	}
	
	/**
	 * Write a series of bytes over the network to the PD Tools Common server.
	 * @param buffer The data to be written.
	 * @param start The start offset in the message to begin writing
	 * @param length The number of bytes to write
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return The number of bytes which were written.
	 * @throws IOException 
	 */
	public int writeBytes(byte[] buffer, int start, int length, IHowIsGoing howIsGoing) throws IOException {		
		Objects.requireNonNull(buffer, "Please provide a non-null buffer."); //$NON-NLS-1$
				
		// Without a handshake, writes go straight to the plain socket's stream.
		if (socketOutput == null) {
			try {
				socketOutput = socket.getOutputStream();
			} catch (IOException e) {
				closeConnection();
				throw e;
			}
		}
		try {
			socketOutput.write(buffer, start, length);
			
			return length;
		} catch (IOException e) {
			// Any write failure closes the connection before rethrowing, so this instance cannot
			// be used again.
			closeConnection();
			throw e;
		}
	}

	/**
	 * Read a series of bytes from the PD Tools Common server.
	 * @param buffer The buffer which will be populated with the incoming data.
	 * @param length The number of bytes to read
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return The number of bytes which were read.
	 * @throws IOException If a socket I/O error occurs.
	 * @throws InterruptedException If the operation was cancelled.
	 */
	public int readBytes(byte[] buffer, int length, IHowIsGoing howIsGoing) throws IOException, InterruptedException {
		return readBytes(buffer, 0, length, howIsGoing);
	}
	
	/**
	 * Read a series of bytes from the PD Tools Common server.
	 * @param buffer The buffer which will be populated with the incoming data.
	 * @param start The start location in the buffer to begin writing to
	 * @param length The number of bytes to read
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return The number of bytes which were read.
	 * @throws IOException If a socket I/O error occurs.
	 * @throws InterruptedException If the operation was cancelled.
	 */
	public int readBytes(byte[] buffer, int start, int length, IHowIsGoing howIsGoing) throws IOException, InterruptedException {
		// Cancellation found before reading closes the connection, so no half-read message is left
		// on the stream.
		if(howIsGoing != null && howIsGoing.isCanceled()){
			logger.trace("Operation cancelled before network read bytes"); //$NON-NLS-1$
			closeConnection();
			throw new InterruptedException();
		}
		
		if(socketInput == null){
			// Fetched lazily when no handshake has set a TLS stream.
			socketInput = socket.getInputStream();
		}

		try{
			return readBytesDirect(buffer, start, length, howIsGoing);
		}catch(InterruptedException e){
			closeConnection();
			throw e;
		}		
	}

	/**
	 * Loops until exactly length bytes have arrived; a length of 0 returns at once. Example:
	 * length 10 read as 4 bytes, a timeout, then 6 bytes returns 10. End of stream before length
	 * bytes throws IOException.
	 */
	private int readBytesDirect(byte[] buffer, int start, int length, IHowIsGoing howIsGoing) throws IOException, InterruptedException {
		Objects.requireNonNull(buffer, "Please provide a non-null buffer."); //$NON-NLS-1$
				int bytesRead = 0;
		
				while(bytesRead != length){
					if(howIsGoing != null && howIsGoing.isCanceled()){
						throw new InterruptedException("Cancelled."); //$NON-NLS-1$
					}
					
					try {
						int len = socketInput.read(buffer, start + bytesRead, length - bytesRead);
						if (len == -1)
							throw new IOException(MessageFormat.format(
									Messages.NonBlockingSocketIO_SOCK_READ_ERR, length));
						bytesRead += len;
					}
					catch (SocketTimeoutException e) {
						// expected behaviour if socket timeout is set
						if (howIsGoing != null && howIsGoing.isCanceled())
							throw new InterruptedException();
					}
				}
				
				return length;
	}
	
	/**
	 * Write an integer as 4 bytes to the server in network order i.e.
	 * Big Endian (most significant byte first).
	 * @param value The 4 byte unsigned integer to be written to the network.
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return Whether the operation succeeded.
	 * @throws IOException A socket I/O error occurred.
	 */
	@Deprecated
	public boolean writeUnsignedInt(int value, IHowIsGoing howIsGoing) throws IOException {
		byte[] buffer = DataUtilities.intToByteArray(value);
		if(writeBytes(buffer, 0, 4, howIsGoing) != 4){
			return false;
		}
		return true;
	}
	
	/**
	 * Read an integer as 4 bytes from the server in its network order i.e.
	 * Big Endian (most significant byte first).
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return The 4 byte unsigned integer which has been read from the network.
	 * @throws InterruptedException If the operation was cancelled.
	 * @throws IOException A socket I/O error occurred.
	 */
	public int readUnsignedInt(IHowIsGoing howIsGoing) throws IOException, InterruptedException {
		byte[] buffer = new byte[4];
		// An I/O error gives -1 instead of an exception, but cancellation still throws
		// InterruptedException.
		try{
			this.readBytes(buffer, 0, 4, howIsGoing);
		}catch(IOException e){
			return -1;
		}
		
		return DataUtilities.byteArrayToInt(buffer);
	}
	
	/**
	 * Read a short as 2 bytes from the server in its network order i.e.
	 * Big Endian (most significant byte first).
	 * @param howIsGoing The isCancelled() interface which is used to ensure the operation has not been canceled.
	 * @return The 2 byte unsigned short which has been read from the network.
	 * @throws InterruptedException If the operation was cancelled.
	 * @throws IOException A socket I/O error occurred.
	 */
	public int readUnsignedShort(IHowIsGoing howIsGoing) throws IOException, InterruptedException {
		byte[] buffer = new byte[2];
		// An I/O error gives -1 instead of an exception, but cancellation still throws
		// InterruptedException.
		try{
			this.readBytes(buffer, 0, 2, howIsGoing);
		}catch(IOException e){
			return -1;
		}
		
		return DataUtilities.byteArrayToShort(buffer);
	}
	
	/** 
	 * Forcefully close the socket connection.
	 */
	public void closeConnection() {
		logger.trace("Forcing close of connection " + toString()); //$NON-NLS-1$
		// Only the plain socket is closed. The TLS layer was created with autoClose false and is
		// not closed here.
		try{
			if(socket != null){
				socket.close();
			}
		}catch(IOException e){
			logger.error("Error closing socket connection", e); //$NON-NLS-1$
		}finally{
			// Set even if close failed, so isClosed reports true from now on.
			closedLocally = true;
		}
	}	
	
	public Socket getSocket(){
		// Returns the TLS socket once doHandshake has created one.
		if (sslSocket != null) {
			return this.sslSocket;
		}
		return this.socket;
	}
	
	public HostType getHostType() {
		return hostType;
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	@Override
	public void close() {
		this.closeConnection();
	}
}
