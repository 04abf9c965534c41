package com.ibm.pdtools.common.component.jhost.core.model;

import com.ibm.pdtools.common.component.jhost.Messages;
import com.ibm.pdtools.common.component.jhost.comms.HostType;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;
import com.ibm.pdtools.common.component.jhost.util.IHowIsGoing;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/*
 * A special implementation of IPDHost to model the local host.
 * Commands for this host are run as local processes.
 */
public class PDLocalHostJhost extends PDHostJhost {

	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
	
	public static final PDLoggerJhost logger = PDLoggerJhost.get(PDLocalHostJhost.class);
	private static final Object RESULT_READY = new Object();

	public PDLocalHostJhost() {
		// The ID and name are both the localized local-host label. Port 0 passes the range check.
		super(Messages.HostType_LocalHost, Messages.HostType_LocalHost, 0);
		setHostType(HostType.LOCAL_HOST);
	}

	@Override
	public boolean isLocalHost() {
		return true;
	}
	
	public void resultReady(){
		getEventDispatcher().fireInfoReadyEvent(RESULT_READY);
	}
	
	/**
	 * Skips local process execution and uses the extension lookup from PDHostJhost.
	 */
	public Result<StringBuffer> executeOnNonLocalHost(String componentName, String command,IHowIsGoing monitor) throws InterruptedException{
		return super.executeOnHost(componentName, command, monitor);
	}
	
	@Override
	public Result<StringBuffer> executeOnHost(String componentName, String command,IHowIsGoing monitor) throws InterruptedException{
		boolean isError = false;	
		final Result<StringBuffer> result = new Result<StringBuffer>();
		try {
			// Runtime.exec splits the command on whitespace. The error output is collected on a
			// thread of its own while standard output is read, so that neither pipe can fill up
			// and stop the process before it exits.
			Process aProcess = Runtime.getRuntime().exec(command);
			ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
			Thread errorReader = new Thread(() -> {
				try (InputStream errorStream = aProcess.getErrorStream()) {
					for (int b = errorStream.read(); b != -1; b = errorStream.read()) {
						errorOutput.write(b);
					}
				} catch (IOException e) {
					// the error output read so far is kept
				}
			});
			errorReader.start();
			try (
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(aProcess.getInputStream(),StandardCharsets.UTF_8));
				) {
				String aResultLine = bufferedReader.readLine();
				BufferedReader bufferedReaderErr = null;
				// If the output is null then the error stream will have the output
				// then process the input from the error stream.
				if(aResultLine == null) {
					// Once switched to the error stream, only error lines are read. Error output
					// is used only when standard output is empty.
					isError = true;
					errorReader.join();
					bufferedReaderErr = new BufferedReader(
							new StringReader(new String(errorOutput.toByteArray(), StandardCharsets.UTF_8)));
					aResultLine = bufferedReaderErr.readLine();
				}
				result.setOutput(new StringBuffer());
				while (aResultLine != null) {
					// Every line gets a trailing '\n'.
					result.setOutput(result.getOutput().append(aResultLine).append('\n'));
					aResultLine = isError ? bufferedReaderErr.readLine(): bufferedReader.readLine();
				}
				aProcess.waitFor();
				// RC is 0 whenever reading succeeds, even if the text came from the error stream
				// or the process exit code was nonzero. RC 8 is set only when an exception other
				// than an interruption is thrown.
				result.setRC(Result.SUCCESS);
				
			}
		}catch (InterruptedException e) {
			throw e;
		}catch (Exception e) {
			result.setOutput(new StringBuffer(e.toString()));
			result.setRC(Result.ERROR);
		}
		return result;
	}
}
