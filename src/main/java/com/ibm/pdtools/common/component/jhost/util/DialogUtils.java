package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.Messages;

/**
 * <H1>Overview</H1>
 * <p>
 * A collection of Dialog utilities. In this component the dialog methods
 * do not display anything. <br>
 * Example:
 * 
 * <pre>
DialogUtils.openWarningThreadSafe(title, message);
 * </pre>
 * 
 * </p>
 *
 */

public class DialogUtils {
public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

/**
 * Requests an error dialog with a generic error title (Messages.ERROR_TITLE),
 * and the given message.
 * 
 * @param message
 *            A generic error message
 */
public static void openGenericError(String message) {
    // Goes through the two-argument error overload, so nothing is shown here either. The title is
    // always Messages.ERROR_TITLE.
    openErrorThreadSafe(Messages.ERROR_TITLE, message);
}

/**
 * Placeholder for opening an error dialog in a thread-safe manner; does
 * nothing.
 * 
 * @param title
 *            The title of the error dialog.
 * @param message
 *            The message that describes the error to the user.
 */
public static void openErrorThreadSafe(final String title, final String message) {
    
}

/**
 * Placeholder for opening an error dialog in a thread-safe manner; does
 * nothing.
 * 
 * @param title
 *            The title of the error dialog.
 * @param message
 *            The message that describes the error to the user.
 * @param longMessage
 *            More info than message if the user wants to view more info,
 *            without clicking on the advanced button
 */
public static void openErrorThreadSafe(final String title, final String message, final String longMessage) {
    
}

/**
 * Placeholder for opening a warning dialog in a thread-safe manner; does
 * nothing.
 * 
 * @param title
 *            The title of the warning dialog.
 * @param message
 *            The message that describes the error to the user.
 */
public static void openWarningThreadSafe(final String title, final String message) {
    
}

/**
 * Placeholder for opening a warning dialog in a thread-safe manner; does
 * nothing.
 * 
 * @param title
 *            The title of the warning dialog.
 * @param message
 *            The message that describes the error to the user.
 * @param longMessage
 *            More info than message if the user wants to view more info,
 *            without clicking on the advanced button
 */
public static void openWarningThreadSafe(final String title, final String message, final String longMessage) {
    
}

/**
 * Placeholder for opening a warning dialog with a toggle in a thread-safe
 * manner; no dialog is shown.
 * 
 * @param title
 *            The title of the warning dialog.
 * @param message
 *            The message that describes the error to the user.
 * @param toggleMessage
 *            The message that will be displayed next to the toggle checkbox
 * 
 * @param initialToggleState
 *            The initial state of the toggle
 * @return always false
 */
public static boolean openWarningWithToggleThreadSafe(final String title, final String message, final String toggleMessage, final boolean initialToggleState) {
    // No dialog runs, so nothing sets the toggle. initialToggleState is never read: the answer is
    // always false, whatever was passed.
    return false;
}

/**
 * Placeholder for a question dialog; no dialog is shown and the answer is
 * always yes (true).
 * 
 */
public static boolean openQuestionThreadSafe(final String message) {
    // Every question counts as answered yes. Callers that branch on the answer always take the
    // yes path.
    return true;
}

/**
 * Placeholder for opening an info dialog in a thread-safe manner; does
 * nothing.
 * 
 * @param title
 *            The title of the information dialog.
 * @param message
 *            The message to show to the user.
 */
public static void openInfoThreadSafe(final String title, final String message) {
    
}

/**
 * Placeholder for opening an information dialog in a thread-safe manner;
 * does nothing.
 * 
 * @param title
 *            The title of the information dialog.
 * @param message
 *            The message to show to the user.
 * @param longMessage
 *            More info than message if the user wants to view more info,
 *            without clicking on the advanced button
 */
public static void openInfoThreadSafe(final String title, final String message, final String longMessage) {
    
}
}
