package com.ibm.pdtools.common.component.jhost.socket.response;

import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.socket.io.IPDFunctionCode;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * To get another record from the next buffer, the client sends a Client General
 * Command with a records field value of 0x00000002, that is, the PD_GET_NEXT
 * operation. The client then reads a record using the traditional get as
 * follows: If the record is not the last in a set of records fetched to the
 * client from the server, that is, iRepMoreData = 0, the client stays ready to
 * read and proceeds to read the record. If the record is the last in a set of
 * records fetched to the client from the server, that is, iRepMoreData = 1, and
 * another set of records must be fetched, the client calls the server to get
 * more records and then continues reading when iRepMoreData has been reset to
 * 0.
 * 
 * 
 */
public class GetRecResponsePacket extends SimpleResponsePacket {	
	
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
	
	private int iRepGetRecType = 0; // min 4. 32 bit. OUTPUT Always returned, has
									// the type of get needed. See wrpddgrc.h

	private int iRepNum = 0; // min 4. 32 bit. OUTPUT Always returned, has the
								// number of records found when iRetCode = 0

	private static final PDLoggerJhost logger = PDLoggerJhost.get(GetRecResponsePacket.class);
	
	/**
	 * Stays null when the reply holds no records; getRecordsAsString then returns an empty string.
	 */
	private byte[][] records = null;

	/**
	 * @param socketIO
	 * @throws CommunicationException 
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	public GetRecResponsePacket(NonBlockingSocketIOJhost socketIO, IHowIsGoing howIsGoing) throws IOException, CommunicationException, InterruptedException {
		// The common header is read first. On any reply code other than PDI_GetRec the connection
		// is closed before throwing, since the rest of that reply is left unread on the stream.
		super(socketIO, howIsGoing);
		if (getReplyCode() != IPDFunctionCode.PDI_GetRec) {
			socketIO.closeConnection();
			throw getBadReplyCodeException(IPDFunctionCode.PDI_GetRec);
		}
		// Fields follow the header in this fixed order: get type, record count, then the records
		// themselves.
		iRepGetRecType = socketIO.readUnsignedInt(howIsGoing);
		iRepNum = socketIO.readUnsignedInt(howIsGoing);
		parseRecords();
	}

	/**
	 * @return the iRepGetRecType
	 */
	public int getiRepGetRecType() {
		return iRepGetRecType;
	}

	/**
	 * @return the iRepNum
	 */
	public int getiRepNum() {
		return iRepNum;
	}

	/**
	 * Each record arrives as a 4-byte length followed by that many bytes. A count of 0 reads
	 * nothing, and a negative count throws before any record is read.
	 */
	private void parseRecords() throws IOException, InterruptedException 
	{
		if (getiRepNum() == 0) 
		{
			logger.trace("no records to read.");
		} 
		else 
		{
			int recCount = getiRepNum();
			if (recCount < 0)
			{
				throw new IOException("Invalid record count: " + recCount);
			}
			List<byte[]> recList = new ArrayList<byte[]>();
			logger.trace("expecting to read " + recCount + " records.");
			for (int i = 0; i < recCount; i++) 
			{
				int recLen = socketIO.readUnsignedInt(howIsGoing);
				recList.add(readRecordBytes(recLen));
			}
			records = recList.toArray(new byte[0][]);
		}
	}

	/**
	 * Reads len bytes in pieces of at most 8192, so memory grows with the data actually received
	 * rather than with the declared length. Example: 20000 is read as 8192, 8192, 3616. A length
	 * of 0 returns an empty array without reading.
	 */
	private byte[] readRecordBytes(int len) throws IOException, InterruptedException
	{
		if (len < 0)
		{
			throw new IOException("Invalid record length: " + len);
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

	private byte[][] getRecords() 
	{
		return records;
	}
	

	/**
	 * Decodes each record with the given encoding and ends every record, including the last, with
	 * a newline.
	 */
	public String getRecordsAsString (String encoding) throws UnsupportedEncodingException 
	{
		Objects.requireNonNull(encoding, "Please provide a non-null encoding.");
    	StringBuffer sb = new StringBuffer();
    	byte[][] recs = getRecords();
        if (recs == null) {
        	return "";
        }
        for (int i = 0; i < recs.length; i++) {
        	String s = new String(recs[i], encoding);
        	sb.append(s+"\n");
        }
        return sb.toString();
	}
	
}
