/*
 * Parses a server reply whose common header is read by the superclass constructor, then reads two
 * unsigned ints from the stream, a type and a length, and exposes them through getters. The reply
 * code is checked before anything past the header is read.
 */
package com.ibm.pdtools.common.component.jhost.socket.response;

import com.ibm.pdtools.common.component.jhost.comms.CommunicationException;
import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.socket.io.IPDFunctionCode;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.IOException;

public class PDFunctionResponsePacket extends SimpleResponsePacket 
{
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";
	/**
	 * Both values are set once in the constructor and not changed afterwards.
	 */
	private int type;
	private int length;

	/**
	 * Only reply code PDI_PDFunction is accepted; any other closes the connection and throws. After
	 * that, type and length are read in that order.
	 */
	public PDFunctionResponsePacket(NonBlockingSocketIOJhost socketIO, IHowIsGoing howIsGoing) throws IOException, CommunicationException, InterruptedException 
	{
		super(socketIO, howIsGoing);
		if (getReplyCode() != IPDFunctionCode.PDI_PDFunction) 
		{
			socketIO.closeConnection();
			throw getBadReplyCodeException(IPDFunctionCode.PDI_PDFunction);
		}
		type = socketIO.readUnsignedInt(howIsGoing); 
		length = socketIO.readUnsignedInt(howIsGoing);
	}

	public int getType() {
		return type;
	}

	public int getLength() {
		return length;
	}
}
