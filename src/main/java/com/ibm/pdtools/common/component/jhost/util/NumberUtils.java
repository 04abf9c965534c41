package com.ibm.pdtools.common.component.jhost.util;

import java.util.Objects;

/**
 * <H1>Overview</H1>
 * <p>
 * A collection of number utility functions.
 * </p>
 * 
 * 
 */
public enum NumberUtils {
    UTILS;

    /**
     * Returns the int conversion of a non-negative digital {@link String},
     * otherwise returns a negative number as an indicator that an invalid
     * String was passed.
     * 
     * @param str
     *            The {@link String} to convert into an integer.
     * @return The integer equivalent of this {@link String}.
     * @throws NullPointerException
     *             if str is null.
     * @throws {@link NumberFormatException}
     *             If the {@link String} argument cannot be parsed as a
     *             non-negative int.
     */
    static public int parseInt(String str) throws NullPointerException {
        str = Objects.requireNonNull(str, "Must provide a non-null String.").trim(); //$NON-NLS-1$
        if (str.length() > 0) {
            // \d matches only ASCII digits here, so signs, spaces inside the number and decimals
            // give -1. Digit strings above Integer.MAX_VALUE still throw NumberFormatException.
            if (str.matches("\\d+")) { //$NON-NLS-1$
                return Integer.parseInt(str);
            }
        }
        // Covers empty, blank and non-digit input.
        return -1;
    }

}
