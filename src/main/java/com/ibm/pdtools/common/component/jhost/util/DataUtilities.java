package com.ibm.pdtools.common.component.jhost.util;

/**
 * Conversions between ints and the big-endian (network order) bytes that travel on the wire.
 */
public class DataUtilities {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved."; //$NON-NLS-1$

	/**
	 * @return the 4 bytes of value, most significant first
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/**
	 * @return the int held by the first 4 bytes, most significant first
	 */
	public static int byteArrayToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * @return the unsigned value 0..65535 held by the first 2 bytes, most significant first
	 */
	public static int byteArrayToShort(byte[] b) {
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}
}
