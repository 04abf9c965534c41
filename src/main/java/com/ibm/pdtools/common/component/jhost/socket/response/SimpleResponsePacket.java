package com.ibm.pdtools.common.component.jhost.socket.response;

import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.core.Messages;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The simple response packet contains important data about the server's
 * response to the client's request. This packet is sent by the server after each
 * client request that expects a reply from the server.
 * 
 */
public class SimpleResponsePacket 
{
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";
	/**
	 * The header is six 4-byte fields, so 6 x 4 = 24 bytes, all read by readCommonReplyHeader.
	 */
	public static final int HEADER_LENGATH = 24;
	protected NonBlockingSocketIOJhost socketIO;
	protected IHowIsGoing howIsGoing;
	
	private int totalBytes = 0;// min 4. 32 bit. OUTPUT Always returned, has the
	// total number of bytes in reply
	private int replyCode = 0;// min 4. 32 bit. OUTPUT Always returned, has the
								// reply code. See wrpddgrc.h
	private int returnCode = 0;// min 4. 32 bit. OUTPUT Always returned, has
								// the normal return code. See wrpddrc.h
	private int msgCount = 0; // min 4. 32 bit. OUTPUT If any messages present,
								// this has the Count related to return code
	private int msgOffset = 0;
	private int flags = 0;
	// flags tests
	private boolean iRepFinal = false; // is first packet of reply Deprecated.
										// Was reply complete.
	private boolean iRepMoreData = false; // does client have to get more
											// data
	private boolean iRepNoMoreData = false; // Deprecated. 
	private boolean iRepDidAttn = false; // did client attn (probably for
											// cancel)
	private boolean iRepDidAbend = false; // did cancel cause abend on
											// server side
	private boolean iRepSession = false; // does client have session with a
											// remote host
	private boolean iRepXml = false; // does reply contain XML output
	/**
	 * Null until messages are parsed; getMessages substitutes an empty array.
	 */
	private String[] pdMessages = null;
	private boolean messagesParsed = false;
	private int totalMessageDataLength = 0;

	private static final PDLoggerJhost logger = PDLoggerJhost.get(SimpleResponsePacket.class);	
	/**
	 * @param socketIO
	 * @param howIsGoing
	 * @throws CommunicationException 
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	public SimpleResponsePacket(NonBlockingSocketIOJhost socketIO, IHowIsGoing howIsGoing) throws IOException, InterruptedException, CommunicationException 
	{
		// Subclasses rely on the header being fully read here, so they can check getReplyCode()
		// and then read their own fields.
		if (socketIO == null) 
		{
			throw new IllegalArgumentException("Must pass in a non-null NonBlockingSocketIO.");
		}
		Objects.requireNonNull(socketIO.getSocket(), "Underlying socket is null.");

		this.socketIO = socketIO;
		this.howIsGoing = howIsGoing;

		// Read the response header
		readCommonReplyHeader(socketIO);

	}

	/**
	 * Convenience method for returning a {@link CommunicationException} that
	 * this response had a bad reply code.
	 * 
	 * @param expectedCodes
	 * @return a {@link CommunicationException} with information about this
	 *         packet and the expected code vs the actual code. This method will
	 *         not throw the exception for you, but will return a constructed
	 *         exception. The exception may then be thrown if necessary.
	 */
	protected CommunicationException getBadReplyCodeException(int... expectedCodes) 
	{
		// The first expected code gets the EXPECTED text and each further one the OR text. With no
		// codes, only the actual code is reported. The exception is returned, not thrown.
		StringBuilder msg = new StringBuilder(MessageFormat.format(Messages.SimpleResponsePacket_INVALID_REPLY_CODE, getReplyCode()));
		if (expectedCodes.length > 0) 
		{
			msg.append(MessageFormat.format(Messages.SimpleResponsePacket_EXPECTED, expectedCodes[0]));
		}
		if (expectedCodes.length > 1) 
		{
			for (int i = 1; i < expectedCodes.length; i++) 
			{
				msg.append(MessageFormat.format(Messages.SimpleResponsePacket_OR, expectedCodes[i]));
			}
		}
		return new CommunicationException(msg.toString());
	}

	/**
	 * Parse all messages in this packet's message data. Lazy loading of memory
	 * resources and reading from socket input stream.
	 * 
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	private void parseMessages() throws IOException, InterruptedException 
	{
		// Message data is read from the socket only on the first call to getMessages, not in the
		// constructor.
		if (messagesParsed) 
		{
			logger.trace("messages parsed before.");
			return;
		}
		// A count of 0 reads nothing and leaves messagesParsed false; the next call takes the same
		// path.
		if (getMsgCount() == 0) 
		{
			logger.trace("no messages.");
			totalMessageDataLength = 0;  // be sure to say 0..
			return;
		}

		totalMessageDataLength = 0; 
		if (msgCount < 0)
		{
			throw new IOException("Invalid message count: " + msgCount);
		}
		List<String> msgList = new ArrayList<String>();
		logger.trace("expecting read " + getMsgCount() + " messages.");
		// Each message is a 4-byte id, a 4-byte length, then that many bytes decoded with the
		// socket's encoding. Example: messages of 10 and 0 bytes give 4+4+10 + 4+4+0 = 26 for
		// totalMessageDataLength.
		for (int i = 0; i < msgCount; i++) 
		{
			int msgID = socketIO.readUnsignedInt(howIsGoing);
			logger.trace("msgID=" + msgID);
			totalMessageDataLength += Integer.SIZE / 8;

			// Successful protocol related command messages typically have ID
			// '0' so the message string is empty (Zero-length Pascal string).
			// Unsuccessful protocol related commands have a valid message ID on
			// the server.
			int msgLen = socketIO.readUnsignedInt(howIsGoing);
			logger.trace("msgLen=" + msgLen);
			totalMessageDataLength += Integer.SIZE / 8;

			// the byte array we'll put the string into akin to the C's
			// zero-length pascal string
			byte[] msgBytes = readMessageBytes(msgLen);

			String msg = new String(msgBytes, 0, msgLen, socketIO.getEncoding());
			msgList.add(msg);
			logger.trace("msg: " + msg);
			totalMessageDataLength += msgLen;
		}
		pdMessages = msgList.toArray(new String[0]);
		messagesParsed = true;
	}

	/**
	 * Same chunked read as for records: pieces of at most 8192 bytes, and an empty array for
	 * length 0.
	 */
	private byte[] readMessageBytes(int len) throws IOException, InterruptedException
	{
		if (len < 0)
		{
			throw new IOException("Invalid message length: " + len);
		}
		byte[] chunk = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0)
		{
			int n = Math.min(remaining, chunk.length);
			socketIO.readBytes(chunk, n, howIsGoing);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * @return The messages contained in this packet as strings. If this packet
	 *         returned no messages, then this method will return an array of
	 *         zero length.
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public String[] getMessages() throws IOException, InterruptedException 
	{
		parseMessages();
		// Never returns null.
		return pdMessages == null ? new String[0] : pdMessages;
	}

	/**
	 * Get the number of bytes that this packet's messages occupy in the response.
	 * If none, return 0.
	 * 
	 * @return the number of bytes that this packet's messages occupy in the response.
	 */
	public int getMessageDataSize()
	{
		// Stays 0 until getMessages has parsed the message data.
		return totalMessageDataLength;
	}


	/**
	 * @param socketIO
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	private void readCommonReplyHeader(NonBlockingSocketIOJhost socketIO) throws IOException, InterruptedException 
	{

		// The fields arrive in this fixed order; reordering these reads would shift every later
		// read on the stream.
		totalBytes = socketIO.readUnsignedInt(howIsGoing);
		replyCode = socketIO.readUnsignedInt(howIsGoing);
		returnCode = socketIO.readUnsignedInt(howIsGoing);
		msgCount = socketIO.readUnsignedInt(howIsGoing);
		msgOffset = socketIO.readUnsignedInt(howIsGoing);
		flags = socketIO.readUnsignedInt(howIsGoing);

		// Each flag is a single bit of the 32-bit flags word. Bits 0x02000000 and 0x01000000 are
		// not tested.
		iRepFinal = (flags & 0x80000000) == 0x80000000; // 1
		iRepMoreData = (flags & 0x40000000) == 0x40000000; // 2
		iRepNoMoreData = (flags & 0x20000000) == 0x20000000; // 4
		iRepDidAttn = (flags & 0x10000000) == 0x10000000; // 8
		iRepDidAbend = (flags & 0x08000000) == 0x08000000; // 10
		iRepSession = (flags & 0x04000000) == 0x04000000; // 20
		iRepXml = (flags & 0x00800000) == 0x00800000; // 80
	}

	/**
	 * @return the totalBytes
	 */
	public int getTotalBytes() {
		return totalBytes;
	}

	/**
	 * @return the replyCode
	 */
	public int getReplyCode() {
		return replyCode;
	}

	/**
	 * @return the returnCode
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * @return the msgCount
	 */
	public int getMsgCount() {
		return msgCount;
	}

	/**
	 * @return the msgOffset
	 */
	public int getMsgOffset() {
		return msgOffset;
	}

	/**
	 * is first packet of reply complete
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public boolean isiRepFinal() 
	{
		return iRepFinal;
	}

	/**
	 * does client have to get more data
	 * @return
	 */
	public boolean isiRepMoreData() {
		return iRepMoreData;
	}

	/**
	 * no more data exists on server for this reply
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public boolean isiRepNoMoreData() {
		return iRepNoMoreData;
	}

	/**
	 * did client attn (probably for cancel)
	 * @return
	 */
	public boolean isiRepDidAttn() {
		return iRepDidAttn;
	}

	/**
	 * did cancel cause abend on server side
	 * 
	 * @return
	 */
	public boolean isiRepDidAbend() {
		return iRepDidAbend;
	}

	/**
	 * does client have session with a remote host
	 * 
	 * @return
	 */
	public boolean isiRepSession() {
		return iRepSession;
	}

	/**
	 * does reply contain XML output
	 * 
	 * @return
	 */
	public boolean isiRepXml() {
		return iRepXml;
	}
}
