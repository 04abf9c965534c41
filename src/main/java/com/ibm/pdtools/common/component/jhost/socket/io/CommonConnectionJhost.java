package com.ibm.pdtools.common.component.jhost.socket.io;

import com.ibm.pdtools.common.component.jhost.comms.AuthDetails;
import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.ConnectionUtilitiesJhost;
import com.ibm.pdtools.common.component.jhost.comms.HostDetails;
import com.ibm.pdtools.common.component.jhost.comms.IAuthDetailsProvider;
import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.comms.TheHost;
import com.ibm.pdtools.common.component.jhost.core.Messages;
import com.ibm.pdtools.common.component.jhost.core.model.IPDConnectEndpoint;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.core.model.Result;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.socket.response.GetRecResponsePacket;
import com.ibm.pdtools.common.component.jhost.socket.response.GetRecXResponsePacket;
import com.ibm.pdtools.common.component.jhost.socket.response.PDFunctionResponsePacket;
import com.ibm.pdtools.common.component.jhost.socket.response.SimpleResponsePacket;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Common connection methods and variables
 */
public abstract class CommonConnectionJhost implements IPDFunctionCode, IAuthDetailsProvider,  AutoCloseable  {
	
	static final public String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
	
	protected static final int HEADER_SIZE = 32;
	private static final String PD_PARAM_COMP = "COMP";
	private static final String PD_PARAM_SSID = "SSID";
	protected NonBlockingSocketIOJhost socketIO;
	protected static final PDLoggerJhost logger = PDLoggerJhost.get(CommonConnectionJhost.class);
	private static final String UNUSED_CONNECTION = "UnusedConnection";
	
	//UNUSED_CONNECTION if unused, desc otherwise
	private String connectDetails = UNUSED_CONNECTION;
	
	protected final IPDHost pdHost;
	/** endpoint must contain the compName and subsystemID info */
	protected final IPDConnectEndpoint endpoint;
	private boolean locked;
	protected boolean headersDisabled = false;
	protected boolean xmlErrorsOn = false;

	/**
	 * Main method to initiate a connection
	 * @param pdHost - which machine are we connecting to
	 * @param endpoint - specific endpoint on the server
	 * @param authInfo - auth info needed if we are not using a token
	 * @param howIsGoing - cancel token
	 * @throws CommunicationException
	 * @throws InterruptedException
	 */
	public CommonConnectionJhost(IPDHost pdHost, IPDConnectEndpoint endpoint, AuthDetails authInfo, IHowIsGoing howIsGoing) throws CommunicationException, InterruptedException {
		this(pdHost, endpoint, false, authInfo, howIsGoing);
	}

	public CommonConnectionJhost(IPDHost pdHost, IPDConnectEndpoint endpoint, boolean expectReturnMsgAtInit, AuthDetails authInfo, IHowIsGoing howIsGoing) throws CommunicationException, InterruptedException {
		this.pdHost = Objects.requireNonNull(pdHost,"Please specify a non-null pdHost.");
		Objects.requireNonNull(pdHost.getHostType(),"Specified pdHost HostType has not been set.");
		this.endpoint = Objects.requireNonNull(endpoint, "Please specify a non-null endpoint.");
		Objects.requireNonNull(endpoint.getComponentName(), "Specified endpoint component name not specified.");
		socketIO = initConnectionTo(pdHost, endpoint, expectReturnMsgAtInit, authInfo, howIsGoing);
		// Set only after the connection succeeds. Until then toString reports UnusedConnection,
		// including any call made while connecting.
		connectDetails = pdHost.getConnectionName() + "->" + DateFormat.getTimeInstance().format(Calendar.getInstance().getTime());
	}

	private NonBlockingSocketIOJhost initConnectionTo(IPDHost pdHost, IPDConnectEndpoint endpoint, boolean expectReturnMsgAtInit, AuthDetails authInfo, IHowIsGoing howIsGoing) throws CommunicationException, InterruptedException {
		NonBlockingSocketIOJhost socketIO = null;
		HostDetails hostDetails = new HostDetails(pdHost);
		Map<Object, String> options = new HashMap<Object, String>();
		
		/*
		 * Build PD Parms with specific FUNCTION information
		 * COMP parm is padded with spaces to 4 bytes
		 */
		String compName = endpoint.getComponentName();
		if(compName != null && compName.length()>4) {
			logger.error("Endpoint component name must be 1 to 4 characters.");
		}
		// Pads the component name with spaces to exactly 4 characters, so "AB" becomes "AB  ". A
		// name longer than 4 characters is logged and then makes substring throw
		// StringIndexOutOfBoundsException.
		options.put(PD_PARAM_COMP, compName + "    ".substring(compName.length()));
		options.put(PD_PARAM_SSID, endpoint.getSubsystemID());
		// This object is passed as the IAuthDetailsProvider before its constructor finishes.
		// getAuthInfo only uses its argument, so it does not depend on fields set later.
		socketIO = ConnectionUtilitiesJhost.newConnection(hostDetails, Objects.requireNonNull(endpoint.getConfigurationID(),"Must Provide a non-null configName."), options, authInfo, this, howIsGoing);
		//Read the PD version check messages
		try {
			if (expectReturnMsgAtInit) {
				// A negative length is taken as a failed session start and raised as a
				// CommunicationException, not used as an array size.
				int len = socketIO.readUnsignedInt(howIsGoing);
				if (len < 0) {
					throw new CommunicationException (Messages.Connection_FAILED_TO_START_SESSION_CHECK_CONFIG);
				} else {
					byte[] msg = new byte[len];
					socketIO.readBytes(msg, msg.length, howIsGoing);
					checkVersionCompatibility(new String(msg, pdHost.getHostType().getCommunicationEncoding()), pdHost, endpoint);
				}
			}
			// Runs whether or not a version message was expected, so the host always receives the
			// server properties gathered during connect.
			pdHost.setIPVServerProperties(hostDetails.getServerProperties());
		}catch(InterruptedException e) {
			throw e;
		} catch (CommunicationException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CommunicationException(e);
		}
		
		return socketIO;
	}
	
	public abstract void checkVersionCompatibility(String returnMsg, IPDHost host, IPDConnectEndpoint connectEndpoint) throws CommunicationException;
	
	public IPDConnectEndpoint getEndpoint(){
		return this.endpoint;
	}
	
	public IPDHost getSystem(){
		return this.pdHost;
	}

	/**
	 * The client is using this connection. It is important that the
	 * requesting party calls unlock() once the connection is no longer
	 * in use
	 */
	public synchronized void lock() {
		// The stack trace is built only when tracing is on, because capturing it is expensive.
		if (Logger.getRootLogger().isTraceEnabled()) {			
			logger.trace(getClass().getCanonicalName()  +"connection locked! (endpoint=" + endpoint + ")."+ Arrays.toString(Thread.currentThread().getStackTrace()));
		}
		locked = true;
	}
	
	/**
	 * The client is no longer using the connection, so it can be 
	 * disconnected by a daemon thread if required
	 */
	public synchronized void unlock() {
		if (Logger.getRootLogger().isTraceEnabled()) {
			logger.trace(getClass().getCanonicalName()  +"connection unlocked! (endpoint=" + endpoint + ")."+ Arrays.toString(Thread.currentThread().getStackTrace()));
		}		
		locked = false;
	}
	
	/** Whether the connection is currently locked, i.e in use */
	public synchronized boolean isLocked() {
		return locked;
	}
	
	@Override
	public String toString() {
		if (UNUSED_CONNECTION.equals(connectDetails)) return connectDetails;
		else {
			boolean isClosed;
			try {
				// A null monitor means no ping is sent, so toString never writes to the socket.
				isClosed = isClosed(null);
			} catch (InterruptedException e) {
				//already cancelled
				isClosed = true;
			}
			return "isLocked? " + locked + " closed? " + isClosed + " connect details: " + connectDetails; 
		}
	}
	
	protected void writePacket(int functionCode, String input, String data, IHowIsGoing howIsGoing) throws IOException{
	    Objects.requireNonNull(input, "Please specify a non-null input.");
	    // Encode input and data with the host's communication encoding
		byte[] ebcdicInput = input.getBytes(pdHost.getHostType().getCommunicationEncoding());
		byte[] ebcdicData = null;
		if (data != null) {
			ebcdicData = data.getBytes(pdHost.getHostType().getCommunicationEncoding());
		}
		/* Build packet- structure totalBytes(bytes 0-3),function(bytes 4-7), input length(bytes 8-11) 
		 * then input and data(bytes 12+)
		 */
		int packetLen = ebcdicInput.length + (ebcdicData == null ? 0:ebcdicData.length) + 12;
		ByteBuffer buf = ByteBuffer.allocate(packetLen);
		buf.putInt(packetLen);  // total packet length
		buf.putInt(functionCode);
		buf.putInt(ebcdicInput.length);
		buf.put(ebcdicInput);
		if (ebcdicData != null) {
			buf.put(ebcdicData);
		}
		socketIO.writeBytes(buf.array(), 0, buf.position(), howIsGoing);
	}
	
	
	protected int byteArrayToInt(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8; // big-endian
			// The 0xFF mask stops negative bytes from sign-extending. For example, bytes 00 00 01
			// FF give 256 + 255 = 511.
			value += (b[i+offset] & 0x000000FF) << shift;  
		}
		return value;
	}
	
	public synchronized void forceConnectionClose(){
		if (socketIO != null) {
			// Closes even while locked, unlike requestConnectionClose.
			socketIO.closeConnection();
		} 
	}
	
	/**
	 * closes the connection only if it is not in use
	 * @return true if the connection will be closed, false if the connection cannot be closed
	 */
	public synchronized boolean requestConnectionClose(){
		// A locked connection refuses the close and returns false, leaving the socket open.
		if (isLocked()) {
			logger.trace("Ignoring close request for connection " + toString());
			return false;
		} else if (socketIO == null) {
			return true; // no need to close
		} else {
			socketIO.closeConnection();
			return true;
		}
	}
	
	public synchronized boolean isClosed(IHowIsGoing howIsGoing) throws InterruptedException{
		// A locked connection is reported open without a ping, so no request is written to a
		// socket another caller is using.
		if (socketIO == null || socketIO.isClosed()) return true;
		else if (isLocked()) return false;
		else {
			//without a monitor the server is not pinged and the connection is assumed alive
			if (howIsGoing != null) {
				Result<StringBuffer> result = pingServer(new StringWriter(), howIsGoing);
								
				// A return code of WARNING or less counts as alive. A null result or a higher code
				// counts as closed.
				if (result != null && result.getRC() <= Result.WARNING) {
					return false; //connection is alive
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}
	
	
	public Result<StringBuffer> pingServer(StringWriter output, IHowIsGoing howIsGoing ) throws InterruptedException {
		logger.trace("Checking connection is alive - pinging server...");
		Result<StringBuffer> result = null;
		try {
			// VER is the ping command. Communication failures become an error Result, while
			// InterruptedException still propagates.
			result = executeUtilityFunction("VER", null, output, howIsGoing);
		} catch (CommunicationException e) {
			result = new Result<StringBuffer>(e);
		}
		logger.trace("Checking connection is alive - finished, RC=" + result.getRC());
		return result;
	}
	
	public Result<StringBuffer> executeUtilityFunction(String roadmapCommand, String data, StringWriter writer, IHowIsGoing howIsGoing) throws InterruptedException, CommunicationException{
		Objects.requireNonNull(roadmapCommand, "Please specify a non-null roadmapCommand");
		Objects.requireNonNull(writer, "Please specify a non-null writer");
		Result<StringBuffer> result = new Result<StringBuffer>(new StringBuffer());
		// Store message and data packet responses
		int rc = 0;
		
		try {
			/* Send FM request
			 *    Send FM packet
			 *    0-3    Total byte count for packet (FM header length + roadmapCommand + data)
			 *    4-7    Function code, FM request
			 *    8-11  Roadmap command length
			 *    12- x   Roadmap command
			 */
			writePacket(PDI_PDFunction, roadmapCommand, data, howIsGoing);
			
			PDFunctionResponsePacket fmResp = new PDFunctionResponsePacket(socketIO, howIsGoing);
			// The response packet has already read the 32-byte header, so only the rest is read
			// here. For example, totalBytes 100 leaves 68 payload bytes.
			byte[] fmBuffer = new byte[payloadLength(fmResp.getTotalBytes())];
			socketIO.readBytes(fmBuffer, fmBuffer.length, howIsGoing);
			
			if (fmResp.isiRepXml()){
				retrieveFMUtilityXMLOutput(fmBuffer, writer);
			}else{
				readUtilityFunctionMessages(fmBuffer, fmResp.getMsgCount(), writer);
			}
				
			if (fmResp.isiRepMoreData()) {
				SimpleResponsePacket respPacket = null;
				boolean more = false;
				
				do {
					// The first response's XML flag decides the request for every follow-up:
					// GETRECX with PDI_GetRecX, or GETREC with PDI_GetRec.
					if (fmResp.isiRepXml()){
						writePacket(PDI_GetRecX, "GETRECX", null, howIsGoing);
						respPacket = new GetRecXResponsePacket(socketIO, howIsGoing);
					} else{
						writePacket(PDI_GetRec, "GETREC", null, howIsGoing);
						respPacket = new GetRecResponsePacket(socketIO, howIsGoing);
					}
					
					// A return code above ERROR ends the loop and returns that code. Output already
					// written to the writer is kept.
					if (respPacket.getReturnCode() > Result.ERROR) {
						//TODO where is the return code from the function level??
						rc = respPacket.getReturnCode();
						//TODO maybe the caller would want to know how much data was retrieved?						
						result.setRC(rc);
						return result;
					}
				
					byte[] dataBuffer = new byte[payloadLength(respPacket.getTotalBytes())];
					socketIO.readBytes(dataBuffer, dataBuffer.length, howIsGoing);
					
					if (fmResp.isiRepXml()){
						retrieveFMUtilityXMLOutput(dataBuffer, writer);
					}else{
						readUtilityFunctionMessages(dataBuffer, respPacket.getMsgCount(), writer);
					}
					
					more = respPacket.isiRepMoreData();
				} while(more);
				
			}
			// After any GETREC loop, the result carries the first response's return code, not the
			// follow-up packets' codes.
			rc = fmResp.getReturnCode();
			result.setRC(rc);
		} catch (IOException e) {
			throw new CommunicationException(e);
		}
		return result;
	}
	
	private static int payloadLength(int totalBytes) throws IOException {
		// A total smaller than the header would give a negative array size, so it is rejected as
		// an IOException.
		if (totalBytes < HEADER_SIZE) {
			throw new IOException("Invalid response packet length: " + totalBytes);
		}
		return totalBytes - HEADER_SIZE;
	}
	
	private boolean retrieveFMUtilityXMLOutput(byte[] data, StringWriter writer) throws IOException {
		Objects.requireNonNull(writer, "Please provide a non-null writer.");
		
		try (ByteArrayInputStream input = new ByteArrayInputStream(data)) {
			int len = 0;
			byte[] buffer = new byte[1000];
			while ((len = input.read(buffer)) != -1) {
				String s = new String(buffer, 0, len, pdHost.getHostType().getCommunicationEncoding());
				writer.write(s);
			}
			return true;
		}
	}
	
	
	private boolean readUtilityFunctionMessages(byte[] bytes, int messageCount, StringWriter writer) throws IOException {
		Objects.requireNonNull(writer, "Please provide a non-null writer.");
			
		byte[] msgLenBuff = new byte[4];
		
		try (InputStream input = new ByteArrayInputStream(bytes)) {
			// Each message is a 4-byte identifier that is skipped, a 4-byte big-endian length,
			// then the text. A short or inconsistent buffer throws ArrayIndexOutOfBoundsException.
			// That is unchecked, so it passes the IOException catch in executeUtilityFunction.
			for (int i=0; i< messageCount; i++) {
				// Skip the 4 byte single or double byte identifier - not used
				if (input.skip(4) != 4) throw new ArrayIndexOutOfBoundsException();
				if (input.read(msgLenBuff, 0, 4) == -1) throw new ArrayIndexOutOfBoundsException();
				// Read the message length and message
				int msgLen = byteArrayToInt(msgLenBuff, 0);
				if (msgLen < 0 || msgLen > input.available()) throw new ArrayIndexOutOfBoundsException();
				byte[] msgBuff = new byte[msgLen];
				input.read(msgBuff, 0, msgLen);
				String s = new String(msgBuff, 0, msgLen, pdHost.getHostType().getCommunicationEncoding());
				writer.write(s + "\n");
			}
		} // try (InputStream input = new ByteArrayInputStream(bytes)) 
		return true;
	}
	
	public Result<StringBuffer> setXMLErrorsWrapped(boolean xmlErrorsOn, IHowIsGoing howIsGoing) throws InterruptedException {
		Result<StringBuffer> result;
		try {
			result = setXMLErrorsRaw(xmlErrorsOn, howIsGoing);
		} catch (CommunicationException e) {
			result = new Result<StringBuffer>(e);
		}
		return result;
	}
	
	public Result<StringBuffer> setXMLErrorsRaw(boolean xmlErrorsOn, IHowIsGoing howIsGoing) throws InterruptedException, CommunicationException {
		// If the requested state is already set, no command is sent and an empty Result is
		// returned.
		if (this.xmlErrorsOn == xmlErrorsOn) return new Result<StringBuffer>();
		
		StringWriter sw = new StringWriter();
		Result<StringBuffer> result = executeUtilityFunction("SETF XMLMSG=" + (xmlErrorsOn ? "ON" : "OFF"), null, sw, howIsGoing);
		String messages = sw.getBuffer().toString();
		if (!messages.isEmpty()) result.add(messages);
		//only change xmlErrorsOn if we didn't have any errors
		if (!result.hasError()) {
			this.xmlErrorsOn = xmlErrorsOn;
		}
		return result;
	}
	

	
	public Result<StringBuffer> setHeaderPagesOff(IHowIsGoing howIsGoing) throws InterruptedException, CommunicationException {
		//no need to send the command if we already know that it had been set
		if (headersDisabled) return new Result<StringBuffer>();
		//TODO use caching info
		StringWriter sw = new StringWriter();
		Result<StringBuffer> result = executeUtilityFunction("SET HEADERPG=NO", null, sw, howIsGoing);
		String messages = sw.getBuffer().toString();
		if (!messages.isEmpty()) result.add(messages);
		//only change headersDisabled if we didn't have any errors
		if (!result.hasError()) {
			headersDisabled = true;
		}
		return result;
	}
	
	/** check for bytes that still are left in the readers */
	public int bytesAvailable(IHowIsGoing monitor) {
		int size = socketIO.bytesAvailable();
		// Zero means the stream is in sync. -1 is returned unchanged without touching the socket.
		if (size == 0) return 0;
		else if (size == -1) return size;
		else {
			byte[] buffer = new byte[size];
			try {
				socketIO.readBytes(buffer, size, monitor);
				String s = new String(buffer, 0, size, this.pdHost.getHostType().getCommunicationEncoding());
				logger.error("Unexpected " + size + " bytes left in the socket reader. Value [" + s + "]");
			} catch (Exception e) {
				logger.error("Unexpected bytes left in the socket reader.", e);
			}
			//we won't be able to use this socket again
			socketIO.closeConnection();
			return size;
		}
	}
	
	public NonBlockingSocketIOJhost getSocketIOJhost() {
		return socketIO;
	}
	
	@Override
	public AuthDetails getAuthInfo(TheHost theHost) throws InterruptedException {
		return ConnectionUtilitiesJhost.getLogin(theHost);
	}
	
	
	/**
	 * Unlocks the connection, so it can be used in a try-with-resources statement.
	 */
	@Override
	public void close() {
		// Only releases the lock. The socket stays open for reuse until requestConnectionClose or
		// forceConnectionClose.
		unlock();
	}
	
}
