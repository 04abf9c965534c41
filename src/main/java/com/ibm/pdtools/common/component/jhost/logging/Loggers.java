/*
 * Holds the shared loggers; MODEL is looked up by name for the core model package.
 */
package com.ibm.pdtools.common.component.jhost.logging;

/**
 * List of loggers used. 
 * 
 */
public class Loggers {
    public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

    public static final PDLoggerJhost MODEL = PDLoggerJhost.get("com.ibm.pdtools.common.component.jhost.core.model");

}
