package com.ibm.pdtools.common.component.jhost.logging;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

/**
 * Renders a throwable as a one-line message, as message lines, as a short cause chain, or as a
 * full stack trace in which frames from a settable class pattern are marked.
 */
public class ThrowableRenderer {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
	"(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Matched against the full class name of each stack frame. While null, no frame is marked.
	 */
	private static Pattern interestingClasses = null;
	
	public static void setInterestingClasses(Pattern interestingClasses) {
		ThrowableRenderer.interestingClasses = interestingClasses;
	}
	
	/**
	 * Returns "Error: " plus the first non-blank line of the localized message. If that message is
	 * null or blank, the simple class name is used instead.
	 */
	public static String renderLocalizedOneLiner(Throwable t) {
		Objects.requireNonNull(t, "Must specify a non-null Throwable.");
		
		String errorText = "Error: {0}";
		
		// Is there a localized message to show?
		if (t.getLocalizedMessage() != null && !t.getLocalizedMessage().trim().isEmpty()) {
			StringTokenizer tokenizer = new StringTokenizer(t.getLocalizedMessage(), "\r\n");
			
			// Get the first non-empty line
			String msgText;
			for (;;) {
				msgText = tokenizer.nextToken().trim();
				if (!msgText.isEmpty()) {
					break;
				}
			}
			
			// If it ends with a colon or semicolon, cut it off
			if (msgText.charAt(msgText.length() - 1) == ':' || msgText.charAt(msgText.length() - 1) == ';') {
				msgText = msgText.substring(0, msgText.length() - 1);
			}
			
			// Remove any trailing whitespace, and introduce it as an error
			return MessageFormat.format(errorText, msgText.trim());
		}
		
		// There was no localized message to show, so just show the class name
		return MessageFormat.format(errorText, t.getClass().getSimpleName());
	}
	
	/**
	 * The first message line gets the "Error: " prefix. Each following line is added until a
	 * whitespace-only line is reached. A null or blank message gives the simple class name.
	 */
	public static Object[] renderLocalizedManyLiner(Throwable t) {
		Objects.requireNonNull(t, "Must specify a non-null Throwable.");
		
		String errorText = "Error: {0}";
		
		// Is there a localized message to show?
		if (t.getLocalizedMessage() != null && !t.getLocalizedMessage().trim().isEmpty()) {
			List<String> msgList = new ArrayList<String>();
			StringTokenizer tokenizer = new StringTokenizer(t.getLocalizedMessage(), "\r\n");
			
			// Get the first line as an error
			String msgText = tokenizer.nextToken().trim();
			if (null != msgText) {
				msgList.add(MessageFormat.format(errorText, msgText.trim()));
				
			}
			// nextToken throws NoSuchElementException once the lines run out, and catching it ends
			// the loop as a normal finish.
			try {
				while (null != msgText && ! (msgText.isEmpty())) {
					// Get the next line; stops at the first blank one.
					if (null != (msgText = tokenizer.nextToken().trim())) {
						if (msgText.length() > 0) {
							msgList.add(msgText); 
						}
					}	
				}
			} catch (NoSuchElementException e) { }
			
			// Every element of the returned array is a String.
			return msgList.toArray();
		}
		
		// There was no localized message to show, so just show the class name
		return new String[] { MessageFormat.format(errorText, t.getClass().getSimpleName()) };
	}
	
	/**
	 * Gives the simple class name and message, then each cause on its own "Caused by: " line,
	 * recursing through the chain. The recursion stops at a throwable that is its own cause.
	 */
	public static StringBuilder renderShortForm(Throwable t)
	{
		Objects.requireNonNull(t, "Must specify a non-null Throwable.");
		StringBuilder sb = new StringBuilder();
		sb.append(t.getClass().getSimpleName());
		String msg = t.getLocalizedMessage();
		// Falls back to getMessage only when the localized message is null.
		if (msg == null) {
			msg = t.getMessage();
		}
		if (msg != null) {
			sb.append(": ");
			sb.append(msg);
		}
		if (t.getCause() != null && t.getCause() != t) {
			sb.append("\nCaused by: ");
			sb.append(ThrowableRenderer.renderShortForm(t.getCause()));
		}
		return sb;
	}

	
	/**
	 * Prints each throwable in the cause chain: its simple class name, its message if non-empty,
	 * any SAX position details, then one line per stack frame.
	 */
	public static void doRender(PrintWriter printer, Throwable t) { 
		// Walk up the cause chain, stopping on a self-referencing cause
		Throwable previousThrowable =  null;
		while (t != null && t != previousThrowable) {
			// Do we have prior exception info to show?
			if (previousThrowable != null) {
				// Each frame line begins with its own line break, so only the "Caused by" header
				// needs one here.
				printer.println();
				printer.print("Caused by: ");
			}
			
			String msg = t.getMessage();
			printer.print(t.getClass().getSimpleName());
			if (msg != null && ! "".equals(msg)) {
				printer.print(": ");
				printer.print(msg);
			}
			
			insertCustomExceptionText(printer, t);
			
			for (StackTraceElement traceElement : t.getStackTrace()) {
				printStackTraceElement(printer, traceElement);
			}
			
			// Move up the exception chain
			previousThrowable = t;
			t = t.getCause();
		}
	}
	
	/**
	 * Always returns 1, and the caller ignores the result.
	 */
	private static int printStackTraceElement(PrintWriter printer, StackTraceElement element) {
		printer.println();
		
		// matches() needs the whole class name to fit the pattern, so a substring match does not
		// count. Matching frames are marked with "--> ".
		if (interestingClasses != null && interestingClasses.matcher(element.getClassName()).matches()) {
			printer.print("--> ");
		} else {
			printer.print("    ");
		}
		
		printer.print(element.getClassName());
		printer.print(".");
		printer.print(element.getMethodName());
		printer.print("(");
		printer.print(element.getFileName());
		printer.print(":");
		printer.print(element.getLineNumber());
		printer.print(")");
		
		return 1;
	}
	
	/**
	 * Only SAXParseException gets extra text; other types print nothing here. A null public or
	 * system id is printed as "null".
	 */
	private static void insertCustomExceptionText(PrintWriter printer, Throwable t) {
		if (t instanceof SAXParseException) {
			SAXParseException e = (SAXParseException) t;
			
			printer.println();
			printer.print("Sax parsing info: line: ");
			printer.print(e.getLineNumber());
			printer.print(", column: ");
			printer.print(e.getColumnNumber());
			printer.print(", public id: ");
			printer.print(e.getPublicId());
			printer.print(", system id: ");
			printer.print(e.getSystemId());
		}
	}
	
	public static Pattern getInterestingClasses() {
		return interestingClasses;
	}	
}
