/*
 * Frames a Message onto a NonBlockingSocketIOJhost connection and reads one back. writeMessage
 * packs three big-endian ints (length, type, version) and then the data bytes into one buffer and
 * sends it in a single write. readMessage reads the same three ints, then reads length minus
 * HEADER_LENGTH data bytes in chunks and wraps them in a new Message. Both log failures and return
 * false or null instead of throwing.
 */
package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.comms.NonBlockingSocketIOJhost;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NonBlockingSocketIOUtilsJhost {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	private static final PDLoggerJhost logger = PDLoggerJhost.get(NonBlockingSocketIOUtilsJhost.class);

	private static final int READ_CHUNK_SIZE = 8192;
	
	public static boolean writeMessage(NonBlockingSocketIOJhost nbsio, Message message, IHowIsGoing monitor) {
		try {
			if (nbsio == null) {
				logger.error("writeMessage() failed: Must specify a non-null NonBlockingSocket."); //$NON-NLS-1$   
				return false;
			}
			// the length
			ByteBuffer buf = ByteBuffer.allocate(Message.HEADER_LENGTH + message.getDataLength());
			// getLength counts the 12 header bytes plus the data, as Message.setData sets it.
			buf.putInt(message.getLength());
			// the message type
			buf.putInt(message.getType());
			// the version
			buf.putInt(message.getVersion());
			// the data bytes
			buf.put(message.getData(), 0, message.getDataLength());
			// send everything to the remote host
			nbsio.writeBytes(buf.array(), 0, buf.position(), monitor);
			return true;
		} catch (Exception e) {
			logger.error("writeMessage() failed", e); //$NON-NLS-1$
			return false; // because we signal that the message hasn't been
			// sent.
		}
	}
	
	public static Message readMessage(NonBlockingSocketIOJhost nbsio, IHowIsGoing monitor) {
		Message msg = null;
		try {
			if (nbsio == null) {
				logger.error("ERROR: readMessage(): Must specify a non-null NonBlockingSocket."); //$NON-NLS-1$
				return null;
			}
			int length = nbsio.readUnsignedInt(monitor);
			// A value of -1 is treated as a failed read, here and for type and version.
			if (length == -1) {
				logger.error("ERROR: readMessage() failed to read length."); //$NON-NLS-1$
				return null;
			}
			// read the message type from the remote host
			int type = nbsio.readUnsignedInt(monitor);
			if (type == -1) {
				logger.error("ERROR: readMessage() failed to read type."); //$NON-NLS-1$
				return null;
			}
			// read the message version from the remote host
			int version = nbsio.readUnsignedInt(monitor);

			if (version == -1) {
				logger.error("ERROR: readMessage() failed to read version."); //$NON-NLS-1$
				return null;
			}
			byte[] buffer;
			// A length of 0 means no data follows; any other value below 12 cannot even cover the
			// header and is rejected.
			if (length > 0) {
				if (length < Message.HEADER_LENGTH) {
					logger.error("ERROR: readMessage() read an invalid length."); //$NON-NLS-1$
					return null;
				}
				// read the data bytes from the remote host
				int remaining = length - Message.HEADER_LENGTH;
				// The chunk is capped at 8192 bytes, e.g. length 20012 leaves 20000 data bytes,
				// read as 8192, 8192 and 3616.
				byte[] chunk = new byte[Math.min(remaining, READ_CHUNK_SIZE)];
				ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
				try {
					while (remaining > 0) {
						int count = Math.min(remaining, chunk.length);
						nbsio.readBytes(chunk, 0, count, monitor);
						received.write(chunk, 0, count);
						remaining -= count;
					}
				} catch (IOException e) {
					logger.error("ERROR: readMessage() failed to read reserved data.", e); //$NON-NLS-1$
					return null;
				}
				buffer = received.toByteArray();
			} 
			else {
				buffer = new byte[0];
			}
			msg = new Message();
			// No copy is needed because buffer is a fresh array owned only by this method.
			msg.setData(type, buffer, 0, buffer.length, version, false);
		} catch (Exception e) {
			logger.error("readMessage() failed", e); //$NON-NLS-1$
		}
		return msg;
	}
}
