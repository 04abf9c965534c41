/*
 * Orders byte arrays lexicographically by signed byte value; when one array is a prefix of the
 * other, the shorter sorts first.
 */
package com.ibm.pdtools.common.component.jhost.util;

import java.io.Serializable;
import java.util.Comparator;

public class ByteComparator implements Comparator<byte[]>, Serializable
{
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
	private static final long	serialVersionUID	= 1L;

	@Override
	public int compare(byte[] o1, byte[] o2)
	{
		// Same length compare.
		int len = (o1.length < o2.length ? o1.length : o2.length);
		for (int i=0;i<len;i++)
		{
			// Bytes are signed, so 0x80 (-128) sorts before 0x01 (1).
			int diff = o1[i] - o2[i];			
			if (diff != 0)
			{
				return diff;
			}
		}
		
		// same byte compare for different length.
		return o1.length - o2.length;
	}
}
