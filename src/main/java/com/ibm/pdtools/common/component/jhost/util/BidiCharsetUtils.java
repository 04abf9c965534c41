package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Objects;

public class BidiCharsetUtils
{
	public static enum Directionality
	{
		/**
		 * Left to Right
		 */
		Left2Right,
		/**
		 * Right to Left
		 */
		Right2Left,
		/**
		 * Both Left to Right and Right to Left
		 */
		Mixed,
		/**
		 * No Directionality specified
		 */
		None
	}
	
	private static final PDLoggerJhost logger = PDLoggerJhost.get(BidiCharsetUtils.class);

	private BidiCharsetUtils() { }
	
	/**
	 * Class initialization fails with an exception if the runtime does not provide these charsets.
	 */
	public static final Charset IBM_420 = Charset.forName("ibm420");
	public static final Charset IBM_424 = Charset.forName("ibm424");
	
	/**
	 * @param charset the charset name to verify whether it is a known bidi charset
	 * @return true if the provided string matches a known bidi charset that this class is aware of
	 */
	static boolean isBidiCharsetName(String charset)
	{
		// The name is trimmed and lowercased. A blank name throws, while an unknown or malformed
		// name returns false. Matching is on the resolved Charset, so any alias of ibm420 or
		// ibm424 counts.
		Objects.requireNonNull(charset,"Must provide non-null Charset to check.");
		charset = charset.trim().toLowerCase();
		if (charset.isEmpty())
		{
			throw new IllegalArgumentException("Must specify a charset name to check.");
		}
		
		// TODO any other bidi charsets one should worry about?
		// Potentially utilize run-time to do tests to figure out whether this
		// is actually bidi
		Charset cs;
		try {
			cs = Charset.forName(charset);
			if (IBM_420.equals(cs) || IBM_424.equals(cs)) 
			{
				return true;
			} 
		} catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
			
		}
		return false;
	}
	
	
	/**
	 * @param text the text to evaluate the directionality of
	 * @return The Directionality object representing the bidirectional nature of the text 
	 */
	static Directionality getTextDirectionality(String text)
	{
		Objects.requireNonNull(text,"Must provide a non-null text string.");
		
		boolean containsLeftToRight = false;
		boolean containsRightToLeft = false;

		// Only the strong L and R classes are counted. Arabic-letter, weak and neutral classes
		// fall to default and are ignored. Text with neither, such as digits only or an empty
		// string, is None.
		int codePointCount = text.codePointCount(0, text.length());
		for (int i = 0 ; i < codePointCount ; i++)
		{
			int codePoint = text.codePointAt(text.offsetByCodePoints(0, i));
			byte directionality = Character.getDirectionality(codePoint);
			switch (directionality)
			{
			case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
				containsLeftToRight = true;
				break;
			case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
				containsRightToLeft = true;
				break;
			default:
				break;
			}
		}

		if (containsLeftToRight && containsRightToLeft)
		{
			return Directionality.Mixed;
		}
		else if (containsLeftToRight)
		{
			return Directionality.Left2Right;
		}
		else if (containsRightToLeft)
		{
			return Directionality.Right2Left;
		}
		else
		{
			return Directionality.None;
		}
	}

	/**
	 * Determine whether the provided text contains text that is right-to-left or mixed.
	 * All right-to-left and mixed-directionality text contains bidi characters.
	 * @param text
	 * @return
	 * If text is left-to-right or non-alphabetic characters only, this will return false; otherwise, true.
	 */
	static boolean doesTextContainBidiCharacters(String text)
	{
		// True only for Right2Left or Mixed.
		Objects.requireNonNull(text,"Must provide a non-null text string.");
		Directionality textDirectionality = getTextDirectionality(text);
		if (textDirectionality.equals(Directionality.Right2Left) || textDirectionality.equals(Directionality.Mixed))
		{
			return true;
		}
		return false;
	}

}
