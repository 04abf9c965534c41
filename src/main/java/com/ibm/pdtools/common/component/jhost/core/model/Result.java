package com.ibm.pdtools.common.component.jhost.core.model;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Two-part information. Carries one object of given class. Also carries
 * messages (which may contain exceptions).
 */
public class Result<OUTPUT>  {

	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	// rc values are taken from return codes used by MVS jobs
	public static final int SUCCESS = 0; // May have messages
	public static final int WARNING = 4;
	public static final int ERROR = 8;
	
	
	private int rc = SUCCESS;

	protected ArrayList<String> messages = new ArrayList<String>();

	protected OUTPUT output;
	private Calendar createdAt = Calendar.getInstance();
	
	private java.util.List<Result<?>> subResults = new ArrayList<Result<?>>();



	/**
	 * Default constructor returns a default empty Result. It will most
	 * likely be RC = 0, with no messages and an undefined output.
	 * The object will only be updated if you add to it.
	 */
	public Result()
	{
		
	}
	
	/**
	 * Convenience constructor: Returns a Result with rc = 0, no messages and
	 * with the given output object.
	 * 
	 * @param output
	 *            the output of the result
	 */
	public Result(OUTPUT output)
	{
		setOutput(output);
	}

	/**
	 * Convenience constructor: Returns a Result with rc = 8, one message, with
	 * output undefined.
	 * 
	 * @param exception
	 *            the exception whose stack trace becomes the message
	 */
	public Result(Throwable exception)
	{
		add(exception);
	}
	
	/**
	 * Create a Result with no output.
	 * @param rc the return code to set
	 */
	public Result(int rc) {
		// This goes through setRC, so -1 becomes ERROR. Any other value below the initial 0 is
		// ignored, and the Result stays at SUCCESS.
		setRC(rc);
	}
	
	/**
	 * Convenience constructor: just attach the given result to this new Result.
	 * 
	 * @param resultToWrap
	 *            the Result as subresult of this new Result
	 */
	public Result(Result<?> resultToWrap)
	{
		addSubResult(resultToWrap);
	}
	
	@Override
	protected Result<OUTPUT> clone()   {
		// The copy keeps the original's creation time, because copy() takes createdAt over.
		Result<OUTPUT> copy = new Result<OUTPUT>();
		copy.copy(this);
		return copy;
	}
	
	/**
	 * Do a shallow copy of the given Result into this Result
	 * @param from Result to copy from
	 */
	public void copy(Result<OUTPUT> from) {
		this.rc = from.rc;
		// The message and sub-result lists are new lists, so later adds on either Result do not
		// show in the other. The output, the creation Calendar and the sub-Result objects
		// themselves stay shared.
		this.messages = new ArrayList<String>(from.messages); // copy a list
		this.output = from.output;
		this.createdAt = from.createdAt;
		this.subResults = new ArrayList<Result<?>>(from.subResults); // copy a list
	}

	/**
	 * 
	 * @return the maximum RC encountered in this Result and all subresults.
	 */
	public int getRC()
	{
		// The result is the highest rc found anywhere in the tree, checked recursively. For
		// example, own rc 0, a sub-result with 4 and a sub-sub-result with 8 gives 8. Sub-results
		// must not form a cycle, or this recursion never ends.
		int maxRC = rc;
		for (Result<?> subResult : subResults)
			if (subResult.getRC() > maxRC)
				maxRC = subResult.getRC();
		
		return maxRC;
	}

	/**
	 * @return the actual RC set on this Result
	 */
	public int getResultRC()
	{
		return rc;
	}

	/**
	 * Set the RC if greater or equal than before
	 * @param in the new return code; -1 is treated as 8
	 */
	public void setRC(int in)
	{
		// RC of -1 is invalid. It will get converted to 8.
		if (in == -1)
			in = ERROR;

		// RCs only get highestized. If the result is already WARNING, it can never get "better"
		// and if it is already ERROR, it can't get any worse.
		if (rc <= in)
			rc = in;
	}

	/**
	 * Add a new subResult.
	 * @param subResult null is ignored
	 */
	public void addSubResult(Result<?> subResult)
	{
		if(subResult!=null)
			subResults.add(subResult);
	}
	
	/**
	 * Append the given Result to this Result's sub-results and use the output of the appended result as output of this Result.
	 * After calling this method, this Result's output is the one of the given, added Result.
	 * @param subResultWithOutput sub-Result; nulls turns to {@code setOutput(null)}
	 */
	public void addSubResultWithOutput(Result<OUTPUT> subResultWithOutput) {
		if (subResultWithOutput == null) {
			// A null sub-result clears the output and is not added, because addSubResult ignores
			// null.
			setOutput(null);
		}
		else {
			setOutput(subResultWithOutput.getOutput()); // use the output of the new piggybacked-on appended sub-Result
		}
		addSubResult(subResultWithOutput); // let the sub-Result retain its own chain of messages and sub-sub-Results. Yes, we allow empty sub-Results.
		
	}
	
	/**
	 * @return unmodifiable view of the list of sub-Results in this Result.
	 */
	public java.util.List<Result<?>> getSubResults() {
		// The view is read-only but live, so sub-results added later show through it.
		return Collections.unmodifiableList(subResults);
	}
	
	/**
	 * Add the given message to the message list of this Result.
	 * In general, the message should not contain exceptions. Use the add(Throwable) method for that.
	 * @param message must not be null
	 */
	public void add(String message)
	{
		// A null message throws before the list changes.
		messages.add(Objects.requireNonNull(message));
	}

	/**
	 * Add the given collection of messages. Convenience method to addAll messages.
	 * @param collectionOfMessages will be added in its entirety. Must not be null.
	 */
	public void add(Collection<String> collectionOfMessages) {
		// Only the collection is checked for null. Null elements inside it are added as they are.
		messages.addAll(Objects.requireNonNull(collectionOfMessages));
	}
	
	
	/**
	 * Convenience method for adding an exception.<br>
	 * {@code new Result().add(exception, false)} produces the same operation.
	 * @param exception the exception to be added to the messages list.
	 */
	public void add(Throwable exception) {
		add(exception, false);
	}
	/**
	 * Sets the RC to ERROR and adds the full stack trace of the exception as a message.
	 * 
	 * @param exception must not be null
	 * @param stackTraceOnly currently not used
	 */
	public void add(Throwable exception, boolean stackTraceOnly)
		 {
		Objects.requireNonNull(exception);
		// The RC is raised before the trace is rendered. The trace from printStackTrace includes
		// any causes.
		setRC(ERROR);
		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
		String renderedException = writer.getBuffer().toString();
		messages.add(renderedException);
	}

	/**
	 * This method returns the messages of this Result followed by the messages from all sub-results.
	 * @return the combined messages, one per line
	 */
	public StringBuilder getMessagesCombined()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < messages.size(); i++) {
			// Every message ends with a newline. Sub-result messages follow depth-first after this
			// Result's own messages.
			sb.append(messages.get(i) + "\n");
		}
		for (Result<?> subResult : subResults)
		{
			StringBuilder subMessagesCombined = subResult.getMessagesCombined();
			if (subMessagesCombined.length() > 0)
				sb.append(subMessagesCombined);
		}
		return sb;
	}
	
	
	/**
	 * Collect the output of this Result, all combined messages and the outputs of the
	 * direct subResults, separated by blank lines.
	 * 
	 * @param forceOutputToString if true, use the toString() method of any output,
	 * not only of string-like outputs.
	 * 
	 * @return the collected text
	 */
	public String dumpOutputAndMessages(boolean forceOutputToString)
	{
		StringBuilder sb = new StringBuilder();
		
		// Only the outputs of direct sub-results are included here. Messages, however, come from
		// the whole tree through getMessagesCombined.
		appendIfSupportedType(sb, output, forceOutputToString);
		sb.append(getMessagesCombined());
		for (Result<?> subResult : subResults)
		{
			Object o = subResult.getOutput();
			appendIfSupportedType(sb, o, forceOutputToString);
		}
		
		return sb.toString();
	}
	
	/**
	 * Collect the output of this Result and all combined messages, followed by
	 * {@link #dumpOutputAndMessages(boolean)} of each direct subResult.
	 * 
	 * @param forceOutputToString if true, use the toString() method of any output,
	 * not only of string-like outputs.
	 * 
	 * @return the collected text
	 */
	public String dumpOutputAndMessages2(boolean forceOutputToString)
	{
		StringBuilder sb = new StringBuilder();
		appendIfSupportedType(sb, output, forceOutputToString);
		sb.append(getMessagesCombined());
		
		for (Result<?> subResult : subResults)
			sb.append(subResult.dumpOutputAndMessages(forceOutputToString));
		
		return sb.toString();
	}
	
	/**
	 * Append the given object to the given StringBuilder if o is a String
	 * or if forced to a String (using toString) or if not null and not null-length.
	 * @param sb the sb to append to
	 * @param o The object to be appended; may be null
	 * @param forceOutputToString if true use toString regardless of the type of o.
	 * Then only add to the output if o != null and not an empty-length output
	 */
	private static void appendIfSupportedType(StringBuilder sb, Object o, boolean forceOutputToString)
	{
		// A null output is never appended, even when forced, and neither is an empty rendering.
		// For example, "abc" appends "abc\n\n".
		if (o instanceof String || o instanceof StringBuffer
				|| o instanceof StringBuilder || forceOutputToString)
			if (o != null)
			{
				String outputString = o.toString();
				if(!outputString.isEmpty())
					sb.append(outputString).append("\n\n"); // make the result look more readable = insert blank line after block
			}
	}
	
	
	/**
	 * Set the output of this Result to be the given OUTPUT
	 * @param output may be null
	 */
	public void setOutput(OUTPUT output)
	{
		this.output = output;
	}

	/**
	 * @return the output from this result.
	 */
	public OUTPUT getOutput()
	{
		return output;
	}
	
	/**
	 * 
	 * @return true if highest (absolute) RC is 0.
	 */
	public boolean isSuccessfulWithoutWarnings()
	{
		// This is only true when every rc in the tree is 0.
		if (getRC() == SUCCESS) return true;
		else return false;
	}
	
	/**
	 * 
	 * @return true if highest (absolute) RC is 4 or higher.
	 */
	public boolean hasWarning()
	{
		// This is also true for errors, since ERROR is above WARNING.
		if (getRC() >= WARNING) return true;
		else return false;
	}
	
	/**
	 * 
	 * @return true if highest (absolute) RC is 8 or higher.
	 */
	public boolean hasError()
	{
		if (getRC() >= ERROR) return true;
		else return false;
	}
	
	/**
	 * 
	 * @return time object is created.
	 */
	public Calendar getTimeCreatedAt()
	{
		return createdAt;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The date uses the default-locale pattern of SimpleDateFormat.
		sb.append(new SimpleDateFormat().format(createdAt.getTime()));
		sb.append("\nRC = ");
		// This Result's own rc is printed before the maximum over all sub-results.
		sb.append(rc);
		sb.append(", max RC is ");
		sb.append(getRC());
		if (output != null) {
			sb.append("\n");
			sb.append(output);
		}
		StringBuilder messagesCombined = getMessagesCombined();
		if (messagesCombined.length() > 0) {
			sb.append(messagesCombined);
		}
		return sb.toString();
	}

}
