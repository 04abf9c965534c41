package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.core.Messages;
import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for regex escaping, counting, quoting resource names with x'', c'' or p''
 * escapers, and hex or code-page conversion. Most methods throw NullPointerException on null
 * input; the exceptions return "" or null instead.
 */
public class StringUtils {

	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	protected static final PDLoggerJhost logger = PDLoggerJhost.get(StringUtils.class);

	/** What are new lines made of */
	public final static Pattern NEWLINE_CHARACTERS = Pattern.compile("(\\r\\n|\\r|\\n)", Pattern.MULTILINE); //$NON-NLS-1$

	/**
	 * Character class of regex metacharacters, each captured as group 1 so the replacement can put
	 * a backslash before it.
	 */
	private static final Pattern REGEXP_CHARACTERS = Pattern.compile("([\\\\*+\\[\\](){}\\$.?\\^|])"); //$NON-NLS-1$

	/** (x or X) followed immediately by hex data, followed by single quote */
	private static final String HEX_PATTERN_BEFORE = "((x|X)'\\p{XDigit}+')|((x|X)\"\\p{XDigit}+\")"; //$NON-NLS-1$

	/** hex data followed immediately by single quote, followed immediately by quote and (x or X) */
	private static final String HEX_PATTERN_AFTER = "('\\p{XDigit}+'(x|X))|(\"\\p{XDigit}+\"(x|X))"; //$NON-NLS-1$

	/**
	 * Validate for proper use of Hex escaper characters.In orderto use the fully qualified dataset name feature, we will have to
	 * account for special cases in the provided String for escaper characters. So, if the next token is preceded or followed by
	 * an single quote and (x or X)
	 */
	private static final Pattern REGEXP_HEX_ESCAPE_VALIDATOR = Pattern.compile(HEX_PATTERN_BEFORE + "|" + HEX_PATTERN_AFTER); //$NON-NLS-1$

	/** (c or C) followed immediately by any quoted character sequence */
	private static final String CASE_PATTERN_BEFORE = "((c|C)'.+')|((c|C)\".+\")"; //$NON-NLS-1$

	/** closing quote is immediate followed by (c or C) */
	private static final String CASE_PATTERN_AFTER = "('.+'(c|C))|(\".+\"(c|C))"; //$NON-NLS-1$

	/**
	 * In order to use the case of text provided as args to a command, we will have to account for special cases in the provided
	 * String for escaper characters, (c /C)
	 */
	private static final Pattern REGEXP_CASE_ESCAPE_VALIDATOR = Pattern.compile(CASE_PATTERN_BEFORE + "|" + CASE_PATTERN_AFTER); //$NON-NLS-1$

	/** (p or P) followed immediately by any character sequence in quotes */
	private static final String PICTURE_PATTERN_BEFORE = "((p|P)'.+')|((p|P)\".+\")"; //$NON-NLS-1$

	/** closing quote followed immediately by (p or P) */
	private static final String PICTURE_PATTERN_AFTER = "('.+'(p|P))|(\".+\"(p|P))"; //$NON-NLS-1$

	/**
	 * In order to use the picture options DFSMS properties, we will have to account for special cases in the provided String for
	 * escaper characters.
	 */
	private static final Pattern REGEXP_PICTURE_ESCAPE_VALIDATOR = Pattern.compile(PICTURE_PATTERN_BEFORE + "|"
			+ PICTURE_PATTERN_AFTER);

	/**
	 * This pattern determines whether a String has a matched pair of single or double quotes.
	 */
	private static final Pattern REGEXP_HAS_MATCHED_QUOTES_VALIDATOR = Pattern.compile("('.*')|(\".*\")"); //$NON-NLS-1$

	/**
	 * Escapes all regexp special characters in the passed in String so that the String will match itself even if used as a regexp.
	 * 
	 * @return
	 */
	public static String escapeRegex(String inStr) {
		Objects.requireNonNull(inStr, "Must provide a non-null regex String."); //$NON-NLS-1$
		// In the replacement, the doubled backslash is a literal backslash and $1 is the matched
		// character, so "a.b" becomes "a\.b".
		return REGEXP_CHARACTERS.matcher(inStr).replaceAll("\\\\$1"); //$NON-NLS-1$
	}

	/**
	 * Counts the number of times the passed in String toCount occurs in the given String countIn. It essentially does a
	 * countRegexpMatches of the toCount String.
	 * 
	 * @param countIn
	 * @param toCount
	 * @return
	 */
	public static int count(String countIn, String toCount) {
		// The search text is escaped so it is matched literally. An empty toCount matches at every
		// position, giving countIn.length() + 1.
		return countRegexpMatches(countIn, escapeRegex(toCount));
	}

	/**
	 * Returns the number of occurences of matches to the passed in regular expression for the given String.
	 * 
	 * @param countIn
	 * @param regexpToCount
	 * @return
	 */
	public static int countRegexpMatches(String countIn, String regexpToCount) {
		Objects.requireNonNull(regexpToCount);
		Pattern pattern = Pattern.compile(regexpToCount);
		Matcher matcher = pattern.matcher(countIn);

		int count = 0;
		// Each find resumes after the previous match, so overlaps are not counted: count("aaaa",
		// "aa") is 2.
		while (matcher.find()) {
			count++;
		}
		return count;

	}

	/**
	 * @param str
	 * 
	 * @return whether the passed in input String begins with single character 'x'or 'X', followed immediately by a valid hex data
	 *         sequence surrounded by single quotes. Also valid is a quoted hex data value followed immediately by a 'X' or 'x'.
	 */
	public static boolean isHexEntry(String str) {
		Objects.requireNonNull(str);
		// matches() needs the whole string to fit, so "x'0A'" and "'0A'x" pass but "x'0A' " does
		// not. At least one hex digit is required.
		return REGEXP_HEX_ESCAPE_VALIDATOR.matcher(str).matches();
	}

	/**
	 * @param str
	 * 
	 * @return whether the matching of the compiled case escape validating pattern matches the entire region.
	 */
	public static boolean isCaseSensitiveEntry(String str) {
		Objects.requireNonNull(str);
		// The greedy .+ accepts any content, embedded quotes included, but not an empty pair:
		// "c''" fails.
		return REGEXP_CASE_ESCAPE_VALIDATOR.matcher(str).matches();
	}

	/**
	 * @param str
	 * @return whether the matching of the compiled picture escape validating pattern matches the entire region.
	 */
	private static boolean isPictureEntry(String str) {
		Objects.requireNonNull(str);
		return REGEXP_PICTURE_ESCAPE_VALIDATOR.matcher(str).matches();
	}

	private static boolean isEnclosedInQuotes(String str) {

		// Unlike the escaper patterns, .* allows an empty pair, so "''" counts as enclosed.
		return REGEXP_HAS_MATCHED_QUOTES_VALIDATOR.matcher(str).matches();
	}

	/**
	 * @param dsn
	 * @return dsn with case escapers stripped off. Otherwise, just return dsn
	 */
	public static String unescapeResourceForHost(String dsn) {
		// Null maps to "" rather than null.
		if (dsn == null) {
			return ""; //$NON-NLS-1$
		}

		// Only the case escaper is stripped; hex and picture forms come back unchanged.
		if (isCaseSensitiveEntry(dsn)) {
			dsn = getFormattedInputWithoutCaseEscaper(dsn);
		}

		return dsn;
	}

	/**
	 * @param str
	 * 
	 *            Determines if the resource name has an appropriate hex qualifier. If not, reformat the resource name with hex
	 *            escapers.
	 */
	public static String getFormattedInputWithHexEscaper(String str) {
		String formattedStr = str;
		// An odd count of hex digits still passes, e.g. "ABC" becomes "x'ABC'".
		if (!isHexEntry(formattedStr)) {
			formattedStr = "x'" + formattedStr + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			// No hex specification is allowed for partial DSNs
			if (!isHexEntry(formattedStr)) {
				// Reached for empty input or any non-hex character, e.g. "ABC.D" would become
				// "x'ABC.D'", which fails validation.
				return null;
			}

			// else the DSN now has proper hex format
			return formattedStr;
		}
		// fully qualified and proper situation exists
		return formattedStr;
	}

	/**
	 * @param str
	 * @return input String but without the x' opener and ' closer, or the ' opener and 'x closer.
	 */
	public static String getFormattedInputWithoutHexEscaper(String str) {

		if (str == null) {
			return ""; //$NON-NLS-1$
		}
		// Drops the two-character x' prefix and the final quote: x'C1C2' becomes C1C2. In the
		// trailing form the first quote and the two-character 'x suffix go: 'C1C2'x becomes C1C2.
		if (isHexEntry(str)) {
			// remove preceding x' and trailing single quote, or preceding quote and trailing 'x
			str = Character.isLetter(str.charAt(0)) ? str.substring(2, str.length() - 1) : str.substring(1, str.length() - 2);
		}
		return str;
	}

	/**
	 * @param str
	 * 
	 *            The resource has not been surrounded with a single quote and the prefix c. So, we're going to prepend C' and
	 *            append '. It will be valid under one of two conditions: The name is a fully qualified name. The name contains a
	 *            pre-existing pair of single quotations.
	 */
	public static String getFormattedInputWithCaseEscaper(String str) {

		String formattedStr = str;
		// Input that already has the escaper is returned as is, without quote doubling.
		if (isCaseSensitiveEntry(formattedStr)) {
			// Fully qualified and proper situation. Leave alone.
			return formattedStr;
		}

		// 1) Take the string and replace all embedded quotes

		formattedStr = formattedStr.replace("'", "''"); //$NON-NLS-1$//$NON-NLS-2$

		// 2) add the case escaper character and quotes to the beginning and end
		formattedStr = "c'" + formattedStr + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		// 3) Check validity of the string and return it if it's valid
		if (!isCaseSensitiveEntry(formattedStr)) {
			// Only empty input gets here, because c'' fails the .+ rule.
			return null;
		}
		return formattedStr;

	}

	/**
	 * @param str
	 * @return input String but without the c' opener and ' closer, or the ' opener and 'c closer.
	 */
	public static String getFormattedInputWithoutCaseEscaper(String str) {

		if (str == null) {
			return ""; //$NON-NLS-1$
		}

		if (isCaseSensitiveEntry(str)) {

			// remove embedded quotations
			str = str.replace("''", "'"); //$NON-NLS-1$//$NON-NLS-2$
			// remove preceding c' and trailing single quote, or preceding quote and trailing 'c
			str = Character.isLetter(str.charAt(0)) ? str.substring(2, str.length() - 1) : str.substring(1, str.length() - 2);
		}
		return str;
	}

	/**
	 * @param str
	 * 
	 *            The resource has not been surrounded with a single quote and the prefix p. So, we're going to prepend P' and
	 *            append '.
	 */
	public static String getFormattedInputWithPictureEscaper(String str) {

		String formattedStr = str;
		// Unlike the case escaper, embedded quotes are not doubled here.
		if (isPictureEntry(formattedStr)) {
			// Fully qualified and proper situation. Leave alone.
			return formattedStr;
		}

		// 1) add the picture escaper character and quotes to the beginning and end
		formattedStr = "p'" + formattedStr + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		// 2) Check validity of the string and return it if it's valid
		if (!isPictureEntry(formattedStr)) {
			// Only empty input gets here, because p'' fails the .+ rule.
			return null;
		}
		return formattedStr;

	}

	/**
	 * Checks to see if the input resource string contains appropriate escaper option characters. If not, it surrounds the
	 * provided resource name with quotes.
	 * 
	 * @param str
	 *            Resource name
	 */
	public static String getFormattedEntryString(String str) {

		String s = str;
		// Escaped entries take priority, so c'abc' is not wrapped again. Null input throws from
		// isHexEntry.
		if (!isHexEntry(s) && !isCaseSensitiveEntry(s) && !isPictureEntry(s)) {
			if (isEnclosedInQuotes(str)) {
				return s;
			}
			// ABC.DEF becomes 'ABC.DEF'.
			return "'" + s + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		}
		// Entries that already carry an escaper are returned unchanged.
		return s;
	}

	/**
	 * @param hexString
	 * @param encoding
	 * @return the input hex String parsed and translated using the input encoding to a regular String.
	 */
	public static String parseHexString(String hexString, String encoding) {

		// Failures are logged and return null rather than throwing.
		if (hexString == null) {
			logger.error("Must provide a non-null hexString."); //$NON-NLS-1$
			return null;
		}
		if (encoding == null) {
			logger.error("Must provide a non-null encoding."); //$NON-NLS-1$
			return null;
		}
		try {

			// Each pair of hex characters (two nibbles) represents a single
			// byte, which will be represented in the returned string.
			// So, the creatable byte array will only be 1/2 the length
			// Ensure that the hex string has even number of characters. In other words
			// the number of hex characters can be divided by 2...no remainder
			if ((hexString.length() % 2 != 0)) {
				logger.debug("Can't parse string as it has uneven number of characters:", hexString); //$NON-NLS-1$
				return null;
			}
			byte[] b = new byte[hexString.length() / 2];

			int i = 0;
			int j = 0;

			// Convert every pair of chars in hexString to one byte in b
			while (i < hexString.length()) {

				// High nibble followed by low nibble
				int high = charToNibble(hexString.charAt(i));
				int low = charToNibble(hexString.charAt(i + 1));
				// High nibble shifted left by four, then OR'd with the low one: "A5" gives 10 * 16
				// + 5 = 165, stored as byte -91.
				b[j] = (byte) ((high << 4) | low);
				i += 2;
				j++;
			}
			// An unknown encoding or a bad hex character from charToNibble ends in the catch and
			// yields null.
			return new String(b, encoding);
		} catch (Exception e) {
			logger.error(new StringBuilder("hex string: ").append(hexString).append(" encoding: ").append(encoding) //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
					.append(" ").append(e.getMessage()).toString()); //$NON-NLS-1$
			return null;
		}

	}

	/**
	 * @param c
	 * @return integer value represented in one nibble of hex character
	 */

	private static int charToNibble(char c) {

		if ('0' <= c && c <= '9') {
			return c - '0';
		}

		if ('a' <= c && c <= 'f') {
			return c - 'a' + 10;
		}

		if ('A' <= c && c <= 'F') {
			return c - 'A' + 10;
		}

		// Thrown for any character outside 0-9, a-f and A-F.
		throw new IllegalArgumentException(Messages.StringUtils_INVALID_HEX_CHAR + c);
	}

	/**
	 * @return whether every character in the input string is an ascii character.
	 */
	public static boolean isAsciiCharacters(String s) {
		Objects.requireNonNull(s);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Any char above 127 fails. An empty string returns true.
			if (c > 127) return false;
		}

		return true;
	}

	/**
	 * repeat("ab", 3) gives "ababab". Null gives null, a count of zero or less gives "", and a
	 * count of one or an empty str returns str itself.
	 */
	public static String repeat(String str, int repeat) {
		if (str == null) {
			return null;
		}
		if (repeat <= 0) {
			return ""; //$NON-NLS-1$
		}
		if (repeat == 1 || str.isEmpty()) {
			return str;
		}
		StringBuilder buf = new StringBuilder(str.length() * repeat);
		for (int i = 0; i < repeat; i++) {
			buf.append(str);
		}
		return buf.toString();
	}

	/**
	 * @param str
	 * @param pdHost
	 * @return
	 */
	public static String translate(String str, IPDHost pdHost) {
		// Re-encodes str in the communication code page and decodes those bytes with the host code
		// page. A null host or code page, identical pages, or any exception returns str unchanged.
		String codePage = null;
		String communicationCodePage = null;
		if (pdHost != null) {
			codePage = pdHost.getCodePage();
			communicationCodePage = pdHost.getHostType().getCommunicationEncoding();
			if (codePage == null) {
				return str;
			}
			if (communicationCodePage.equals(codePage)) {
				return str;
			}
			try {
				return new String(str.getBytes(communicationCodePage), codePage);
			} catch (Exception e) {
				return str;
			}
		} else {
			return str;
		}
	}

	/**
	 * Retrieves the hex value for the String aStr. This is accomplished using the provided encoding String.
	 * 
	 * @param aStr
	 * @param encoding
	 * @return
	 */
	public static String getHexValue(String aStr, String encoding) {
		// Result is wrapped as x'...'. An unknown or null encoding is logged and yields null.
		Objects.requireNonNull(aStr, "Must specify a non-null String."); //$NON-NLS-1$
		try {
			byte[] hexBytes = aStr.getBytes(encoding);
			String aStringHexValue = DataConversionUtils.getHexString(hexBytes);
			return "x'" + aStringHexValue + "'"; //$NON-NLS-1$//$NON-NLS-2$

		} catch (Exception e) {
			logger.error(e);

		}
		return null;
	}

	/**
	 * This method replace non hex value with hex value
	 * 
	 * @param nonHex
	 * @param encoding
	 * @return
	 */
	public static String convertToHex(String nonHex, String encoding) {
		if (nonHex == null) {
			logger.error("Must provide a non-null nonHex String."); //$NON-NLS-1$
			return null;
		}
		if (encoding == null) {
			logger.error("To convert " + nonHex + ", Must provide a non-null encoding String."); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		try {
			// Get the hex value of the new String
			byte[] newHexValueBytes = nonHex.getBytes(encoding);
			// Upper-cased, with no x'' wrapper, unlike getHexValue.
			return DataConversionUtils.getHexString(newHexValueBytes).toUpperCase();
		} catch (Exception e) {
			logger.error("Couldn't convert to hex string: " + nonHex + " with encoding " + encoding, e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/**
	 * @param textFilter
	 * @return Returns a modified version of the passed in String that can be used as regular expression to filter out unwanted
	 *         regions.
	 */
	public static String makeFilterRegExp(String textFilter) {
		// Null gives "", which becomes ".*" and matches everything. The filter is upper-cased, so
		// text compared against it must be too.
		String filter = (textFilter != null) ? textFilter.trim().toUpperCase() : ""; //$NON-NLS-1$
		// If the filter does not end with * or ?,
		// put * at the end.
		// If it ends with * or ?, leave it as it is.
		if (!(filter.endsWith("*") || filter.endsWith("?"))) {//$NON-NLS-1$//$NON-NLS-2$
			// "abc" becomes "ABC*", and then "ABC.*".
			filter = filter.concat("*"); //$NON-NLS-1$
		}

		// Change * to regular expression - .*
		filter = filter.replaceAll("\\*", ".*");//$NON-NLS-1$ //$NON-NLS-2$

		// Change ? to regular expression -> .?
		filter = filter.replaceAll("\\?", ".?");//$NON-NLS-1$//$NON-NLS-2$

		// Only parentheses and brackets are escaped; other characters such as . or + keep their
		// regex meaning.
		filter = filter.replaceAll("\\(", "\\\\("); // escape: \( //$NON-NLS-1$ //$NON-NLS-2$
		filter = filter.replaceAll("\\)", "\\\\)"); // escape; \) //$NON-NLS-1$ //$NON-NLS-2$
		filter = filter.replaceAll("\\[", "\\\\[");//$NON-NLS-1$ //$NON-NLS-2$
		filter = filter.replaceAll("\\]", "\\\\]");//$NON-NLS-1$ //$NON-NLS-2$

		return filter;
	}

}
