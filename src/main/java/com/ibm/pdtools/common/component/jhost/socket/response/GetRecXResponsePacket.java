package com.ibm.pdtools.common.component.jhost.socket.response;

import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.socket.io.IPDFunctionCode;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.IOException;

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
 */
public class GetRecXResponsePacket extends SimpleResponsePacket 
{
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";
	private int iRepGetRecType = 0; // min 4. 32 bit. OUTPUT Always returned, has the type of get needed. See wrpddgrc.h
	private int iPayLoadLength = 0;     

	/**
	 * Only reply code PDI_GetRecX is accepted. Any other code closes the connection and throws,
	 * since the remaining reply bytes are unread.
	 */
	public GetRecXResponsePacket(NonBlockingSocketIOJhost socketIO, IHowIsGoing howIsGoing) 
			throws IOException, CommunicationException, InterruptedException 
	{
		super(socketIO, howIsGoing);

		if (getReplyCode() != IPDFunctionCode.PDI_GetRecX) 
		{
			socketIO.closeConnection();
			throw getBadReplyCodeException(IPDFunctionCode.PDI_GetRecX);
		}
		// Reads the get type and the payload length, in that order, and nothing beyond them.
		iRepGetRecType = socketIO.readUnsignedInt(howIsGoing);
		iPayLoadLength = socketIO.readUnsignedInt(howIsGoing);
	}

	public int getiRepGetRecType() 
	{
		return iRepGetRecType;
	}

	public int getiPayLoadLength() 
	{
		return iPayLoadLength;
	}
}
