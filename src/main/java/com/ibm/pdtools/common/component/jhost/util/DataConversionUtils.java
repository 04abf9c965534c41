package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

public class DataConversionUtils {
	
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
	
	/**
	 * Logger for this class
	 */
	protected final static PDLoggerJhost logger = PDLoggerJhost.get(DataConversionUtils.class);	
	/**
	 * <br><p>
	 * Non-visible ASCII and other non-print characters. (ASCII representations between decimal 0-31, 127 - 159, \r, \n) 
	 * </p>
	 */
	public static final String NON_DISPLAY_CHARACTERS = "[\\u0000-\\u001F\\u007F-\\u009F\\r\\n]"; //$NON-NLS-1$
	
	/**
	 * <br><p>
	 * Convenience method to convert an EBCDIC non-display wire representation into a {@link String} object containing a displayable replacement for non-displayable hexadecimal characters, such
	 * as tabs and newlines.
	 * </p>
	 * 
	 * @param hexCol1 (String) - The hexadecimal formatted EBCDIC string to convert to a printable in-memory {@link String} object
	 * 
	 * @param codePage the code page associated with the input data
	 * 
	 * @return {@link String} containing a displayable replacement for non-displayable hexadecimal characters.
	 * <li>(i.e. 00 and 01 hexadecimal character representations will appear as dots '.' instead.)</li>
	 */
	public static String hexToDisplayString(String hexCol1, String codePage) {
		try {
			byte[] dataBytes = DataConversionUtils.getEBCDICData(hexCol1);
			return new String(dataBytes, codePage).replaceAll(NON_DISPLAY_CHARACTERS, "."); //$NON-NLS-1$
		}
		catch(UnsupportedEncodingException uee) {
			return null;
		}
	}
	/**
	 * <br><p>Gets the byte values from a hexadecimal representation of EBCDIC data.</p>
	 * <p>Converts a hexadecimal string into a processable format.</p>
	 * @param s (String) - A hexadecimal string to process.
	 * @return (byte[]) - An array of unencoded individual bytes.
	 * @throws NullPointerException if s is null.
	 * @throws NumberFormatException if the hexadecimal characters in the hexadecimal string are somehow invalid.
	 *
	 * <br><p>
	 * For example getEBCDICData("20546869732069732061207465737420656E636F646564")<br>
	 * returns the bytes {0x20,0x54,0x68,0x69, &#064; 0x73,0x20,0x69,0x73, &#064; 0x20,0x61,0x20,0x74,0x65,0x73, &#064; 0x74,0x20,0x65,0x6E,0x63,0x6F,0x64,0x65, &#064; 0x64}.<br>
	 * A trailing unpaired character is ignored.
	 * </p>
	 */
    public static byte[] getEBCDICData(String s) { 
        Objects.requireNonNull(s,"Must specify a non-null value."); //$NON-NLS-1$
        byte[] a = new byte[s.length()/2]; // size for as many pairs of chars as we need to process.
        int i=0, j=0;
        while(i+1 < s.length()) {
        	byte a1 = -1, a2 = -1;
        	String glob1 = s.substring(i,i+1);
        	try {
        		a1 = Byte.parseByte(glob1, 16);
	        }
	        catch (NumberFormatException nfe) {
	        	try {
		        	a1 = (byte)Integer.parseInt(glob1, 16);
		        }
		        catch (NumberFormatException nf1) {
		        	throw nf1;
		        }
	        }
        	String glob2 = s.substring(i+1,i+2);
	        try {
        		a2 = Byte.valueOf(glob2, 16);
	        }
	        catch (NumberFormatException nfe) {
	        	try {
	        		a2 = (byte)Integer.parseInt(glob2, 16);
	        	}
	        	catch (NumberFormatException nf1) {
	        		throw nf1;
	        	}
	        }  
	        a[j]=(byte)((a1<<4)+a2);
	        i=i+2; j++;
        }
        return a;
    }
    /**
     * <br><p>
     * Gets a hex string representation of the EBCDIC Byte
     * </p>
     * @param b (byte[]) - Array of bytes to process
     * @return (String) - contains hex String representation of the byte string.
     * @throws NullPointerException if b is null.
     * 
     */
    public static String getHexString(byte[] b) {
    	Objects.requireNonNull(b);
    	StringBuilder result = new StringBuilder(b.length*2);
		for (int i = 0; i < b.length; i++) {
		    	result.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
		}
		return result.toString().toUpperCase();
    }
    /**
     * <br><p>Gets a hex string representation of the EBCDIC Byte</p>
     *
     * @param b (byte[]) - Array of bytes to process. 
     * @param o (int) - Position to start counting from.
     * @param l (int) - Number of bytes to process.
     * @return (String) - contains hex String representation of the byte string.
     * @throws ArrayIndexOutOfBoundsException if (<tt>o</tt> + <tt>l</tt>) > <tt>b.length</tt> or <tt>o</tt> is negative.
     * @throws NegativeArraySizeException if <tt>l</tt> is negative.
     * @throws NullPointerException - if <tt>b</tt> is <tt>null</tt>.
     */
    public static String getHexString(byte[] b, int o, int l){
    	StringBuilder result = new StringBuilder(l * 2);
		for (int i = 0; i < l; i++) {
		    	result.append(Integer.toString((b[o + i] & 0xff) + 0x100, 16).substring(1));
		}
		return result.toString().toUpperCase();
    }
    
    /**
     * <br><p>Gets a hex string representation of a character set String</p>
     * @param aStr {@link String} - ASCII/EBCDIC character set stored in a String
     * @param codePage the code page to use during conversion to a hexadecimal string.
     * @return String contains hex String representation of the character set string.
     * @throws NullPointerException if aStr is null.
     * 
     */
    public static String getHexString(String aStr, String codePage)throws UnsupportedEncodingException {
    	Objects.requireNonNull(aStr);
    	return DataConversionUtils.getHexString(aStr.getBytes(codePage));
    }
}
