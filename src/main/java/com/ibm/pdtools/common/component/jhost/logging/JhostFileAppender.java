/*
 * Places log4j's rolling log file inside a "PDTools" directory under a static workspace prefix,
 * creating that directory if needed. The resolved file is kept in shared static state, so the last
 * appender configured wins for getLogFilePath. Call setWorkSpacePath before the file is set; with
 * the empty default prefix, "PDTools" resolves against the current working directory.
 */
package com.ibm.pdtools.common.component.jhost.logging;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.RollingFileAppender;

public class JhostFileAppender extends RollingFileAppender {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
    private static String workSpacePath="";
    public static final String DEFAULT_WORKAREA = "PDTools";
    private static File fullPath;
	
    @Override
	public void setFile(String file) {
		super.setFile(addDir(file));
	}

	@Override
	public void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		// Passes the name through unchanged, so no workspace directory is added here.
		super.setFile(fileName, append, bufferedIO, bufferSize);
	}
	
	public static void setWorkSpacePath(String pathPrefix){
		workSpacePath = pathPrefix + File.separator;
	}
	private static String addDir(String filename) {
		fullPath = getFile(filename);
		return fullPath.getAbsolutePath();
	}
	
	public static File getLogFilePath(){
		return fullPath;
	}
	
	public static File getFile(String filename) {
		File aFile = new File(workSpacePath+DEFAULT_WORKAREA);
		if (!aFile.exists()) {
			aFile.mkdir();
		}
		return new File(workSpacePath+DEFAULT_WORKAREA+File.separator+filename);
	}

}
