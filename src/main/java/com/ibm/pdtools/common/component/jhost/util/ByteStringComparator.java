/*
 * Orders dotted names segment by segment, comparing each segment pair as bytes in the host type's
 * communication encoding, so the order follows the host's byte values. When shared segments match,
 * fewer segments sort first, then the shorter string.
 */
package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

public class ByteStringComparator implements Comparator<String>
{
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
	private static final ByteComparator BYTE_COMPARATOR = new ByteComparator();
	protected static final PDLoggerJhost logger = PDLoggerJhost.get(ByteStringComparator.class);
	
	private HostType hostType;

	public ByteStringComparator(HostType hostType)
	{
		this.hostType = hostType;
	}
	
	@Override
	public int compare(String o1, String o2)
	{
		String[] o1Strings = o1.split("\\.");
		String[] o2Strings = o2.split("\\.");

		int len = (o1Strings.length < o2Strings.length ? o1Strings.length : o2Strings.length);
		for (int i = 0; i < len; i++)
		{
			String s1 = o1Strings[i];
			String s2 = o2Strings[i];

			try
			{
				int compareResult = BYTE_COMPARATOR.compare(s1.getBytes(this.hostType.getCommunicationEncoding()), s2.getBytes(this.hostType.getCommunicationEncoding()));
				if (compareResult != 0)
				{
					return compareResult;
				}
			}
			catch (UnsupportedEncodingException e)
			{
				logger.error(e);
				// An unsupported encoding is logged and the two strings are reported equal.
				return 0;
			}
		}
		
		int lenDiff = o1Strings.length - o2Strings.length;
		if (lenDiff != 0)
		{
			return lenDiff;
		}
			
		// Reached when segments match in count and bytes; split drops trailing empty segments, so
		// A.B. ties A.B until this length check puts A.B. after.
		return o1.length() - o2.length();
	}
}
