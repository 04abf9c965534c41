package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.Messages;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Arrays;

/**
 * Collection of encoding EBCDIC (Extended binary coded decimal interchange
 * code) symbols
 */

public class EncodingUtils {

public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

/**
 * <br><p>
 * Code page for ASCII (also known as ISO-8859-1 or ISO Latin-1).
 * </p>
 */
public static final String ASCII_CODE_PAGE = "ISO-8859-1";//$NON-NLS-1$

/**
 * <br><p>
 * Default encoding for DBCS EBCDIC code pages
 * </p>
 */
public static final String DEFAULT_DBCS_ENCODING = "cp930"; //$NON-NLS-1$

/**
 * Each entry is "code: description". parseCodePage keeps only the text before the first colon, so
 * that part must stay a charset name the JVM accepts.
 */
private static final String[] DEFAULT_ENCODING_VALUES = {"cp037: " + Messages.Host_CP037, //$NON-NLS-1$
    "cp273: " + Messages.Host_CP273, //$NON-NLS-1$
    "cp930: " + Messages.Host_CP930, //$NON-NLS-1$
    "cp933: " + Messages.Host_CP933, //$NON-NLS-1$
    "cp939: " + Messages.Host_CP939, //$NON-NLS-1$
    "cp1047: " + Messages.Host_CP1047, //$NON-NLS-1$
    "cp1140: " + Messages.Host_CP1140, //$NON-NLS-1$
    "cp1141: " + Messages.Host_CP1141 }; //$NON-NLS-1$

/**
 * @return the default list of encoding values
 * 
 *   This is a convenience that can be used by all widgets that have
 *         combo boxes for encoding values This can be used with a number of
 *         different combo boxes and the call handles doing an array copy.
 */
public static String[] getDefaultEncodingValues() {
    // Returns a copy, so a caller that edits its combo items cannot change the shared array.
    return Arrays.copyOf(DEFAULT_ENCODING_VALUES, DEFAULT_ENCODING_VALUES.length);
}

/**
 * The leading empty entry gives combos a "no DBCS code page" choice. parseCodePage passes it
 * through unchanged, and isValidCodePage reports it as invalid.
 */
private static final String[] DEFAULT_DBCS_ENCODING_VALUES = {"", "cp930: " + Messages.Host_CP930, //$NON-NLS-1$ //$NON-NLS-2$
        "cp933: " + Messages.Host_CP933, //$NON-NLS-1$
        "cp939: " + Messages.Host_CP939 }; //$NON-NLS-1$

/**
 * @return a copy of {@link #DEFAULT_DBCS_ENCODING_VALUES}
 */
public static String[] getDefaultDBCSEncodingValues() {
    return Arrays.copyOf(DEFAULT_DBCS_ENCODING_VALUES, DEFAULT_DBCS_ENCODING_VALUES.length);
}


/**
 * This is used to separate an encoding description on the front end from just
 * the encoding value
 */
private static final char ENCODING_DESCRIPTION_SEPARATOR = ':';


/**
 * Returns true if the codePage is valid false otherwise
 * 
 * @param parsedCodePage
 *            a code page without description (see {@link #parseCodePage(String)})
 * @return true if the codePage is valid false otherwise
 **/
public static boolean isValidCodePage(String parsedCodePage) {
    /* Has to have a code page specified */
    if (parsedCodePage == null || parsedCodePage.isEmpty())
        return false;

    /*
     * Checks for a general encoding (There are other rules for encoding but
     * this should be enough)
     */
    try {
        // Only checks that the running JVM supports the name.
        return Charset.isSupported(parsedCodePage);
    } catch (IllegalCharsetNameException e) {
        // Charset.isSupported throws on syntactically illegal names instead of returning false, so
        // that case is mapped to false here.
        return false;
    }
}

/**
 * Takes a code page with a description after a colon and outputs just the
 * codepage
 * 
 * @requires codePage has CP with lower case for eg cp037 or cp037 (some
 *           process that injects a capital CP has not occurred) codePage
 *           !=null
 * @param codePage
 *            codepage string containing a description after a colon
 * @return cleaned up codepage string with just the code page
 */
public static String parseCodePage(String codePage) {
    // Null gives an empty string rather than an exception, and isValidCodePage then rejects it.
    String checkCodePage = codePage;
    // There should always be a code page (Never null)
    if (checkCodePage == null)
        return ""; //$NON-NLS-1$

    // Example: "cp037: description" becomes "cp037", and "CP1047" becomes "cp1047". Input without
    // a colon is only lowercased.
    int index = checkCodePage.indexOf(ENCODING_DESCRIPTION_SEPARATOR);
    /* If there was a colon option remove it */
    if (index != -1)
        checkCodePage = checkCodePage.substring(0, checkCodePage.indexOf(ENCODING_DESCRIPTION_SEPARATOR));
    /* If the encoding value was stored with captial CP out frontend */
    return checkCodePage.toLowerCase();
}

}
