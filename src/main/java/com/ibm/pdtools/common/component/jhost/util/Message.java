package com.ibm.pdtools.common.component.jhost.util;

import java.util.Arrays;

/**
 * A   TCP/IP   Message  encapsulates  message  elements.
 * Message     elements    include    the    following:
 * 1)   LENGTH   -   the   number   of   bytes   for   the message.
 * 2)  TYPE  -  the   type   of   message  (see  below  definitions for message content).
 * 3)  VERSION  -  the  version  of  the communication sent
 * 4)  DATA  -  Encapsulated message content specific to the type of message.
 */
public class Message {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
	
	/** Version of the protocol. */
	public static final int PROTOCOL_VERSION = 1;

	/** The number of header bytes (length, type and version) of a message. */
	public static final int HEADER_LENGTH = 12;

	/** A message to be sent to the server asking to attempt to authenticate. */
	public static final int AUTHENTICATE_MSG = 0;
	/** A general message indicating that the server has succeeded at its or request. */
	public static final int RESPONSE_SUCCESS_MSG = 1;
	/** A general message indicating that the server has failed its or request. */
	public static final int RESPONSE_FAILURE_MSG = 2;
	/** A message to be sent the server to start a service. */
	public static final int START_SERVICE_MSG = 3;

	/**
	 * Generic message for all menu action commands except start service, etc
	 */
	public static final int GENERIC_SERVICE_MSG = 100;

	/**
	 * Total wire length with the 12 header bytes included: setData with 100 data bytes sets it to
	 * 112. Before setData is called it stays 0, not HEADER_LENGTH.
	 */
	private int length = 0;
	private int type = 0;
	private int version = PROTOCOL_VERSION;
	/**
	 * Starts empty so that getDataLength and getData work before setData is called.
	 */
	private byte[] data = new byte[0];
	/**
	 * Returns the version #  for  this  Message  instance.
	 * @return (int) the version.
	 */
	public int getVersion() {
		return this.version;
	}

	/**
	 * Returns the length of this Message instance.
	 * @return (int) the length.
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * Gets the data length of this Message instance.
	 * @return (int) the data length.
	 */
	public int getDataLength() {
		return this.data.length;
	}

	/**
	 * Gets the type of this Message instance.
	 * @return (int) the type.
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Gets the data of this Message instance.
	 * 
	 * @return (byte[]) the data.
	 */
	public byte[] getData() {
		// Returns a copy, so callers cannot alter the stored bytes.
		return Arrays.copyOf(this.data, data.length);
	}

	/**
	 * Sets the data in this Message instance.
	 * 
	 * @param type
	 *            of the message
	 * @param data
	 *            of the message
	 * @param o
	 *            (offset) the offset of the byte array to start pulling data
	 * @param l
	 *            (length) the length of the data to get from the byte array
	 * @param v
	 *            (int) the version to assign
	 * @param doCopy
	 *            (boolean) if true a deep copy will be performed
	 * @throws NullPointerException
	 *             if the data is null and a copy is requested.
	 */
	public void setData(int type, byte[] data, int o, int l, int v, boolean doCopy) {
		// add space for length, type, and version.
		this.length = HEADER_LENGTH + l;
		this.type = type;
		this.version = v;
		// defensive copy -or- just send provided one.
		if (doCopy) {
			// Copies l bytes starting at o. This throws if data is null or if o + l runs past its
			// end.
			this.data = new byte[l];
			System.arraycopy(data, o, this.data, 0, l);
		} else {
			// The array is kept as given and o is ignored. length is still computed from l, so it
			// matches getDataLength only when l equals data.length.
			this.data = data;
		}
	}
	
}
