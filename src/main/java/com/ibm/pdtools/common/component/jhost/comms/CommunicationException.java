package com.ibm.pdtools.common.component.jhost.comms;

import com.ibm.pdtools.common.component.jhost.core.Messages;
import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

public class CommunicationException extends Exception {

    //@formatter:off
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
			"(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$
    //@formatter:on	

    private static final PDLoggerJhost logger = PDLoggerJhost.get(CommunicationException.class);
    private static final long serialVersionUID = 1L;

    protected CommunicationException() {
    }

    /*
     * User created messages will be used as both message and localised message.
     */
    private String message = null;
    private String localisedMessage = null;

    /**
     * Wrap an exception and log it.
     * 
     * @throws IllegalArgumentException If e is an InterruptedException or a CommunicationException.
     */
    public CommunicationException(Exception e) {
        super(e);
        logger.error(e);
        if (e instanceof InterruptedException) {
            throw new IllegalArgumentException(e);
        } else if (e instanceof CommunicationException) {
            throw new IllegalArgumentException(e);
        }
    }

    public CommunicationException(String localisedMessage) {
        setLocalisedMessage(localisedMessage);
        setMessage(localisedMessage);
        logger.error(localisedMessage);
    }

    /**
     * Wrap an exception with a localised message and log both.
     */
    public CommunicationException(Exception e, String localisedMessage) {
        super(e);
        setLocalisedMessage(localisedMessage);
        setMessage(localisedMessage);
        logger.error(e, localisedMessage);
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    protected void setLocalisedMessage(String localisedMessage) {
        this.localisedMessage = localisedMessage;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        // If the localised message is a load failure from FMN, don't show the stack trace
        if (Messages.__LOAD_FAILED_DUE_TO_X.endsWith("{0}") && localisedMessage != null) { //$NON-NLS-1$
            if (localisedMessage.startsWith(Messages.__LOAD_FAILED_DUE_TO_X.substring(0,
                    Messages.__LOAD_FAILED_DUE_TO_X.length() - 3) + "FMN")) { //$NON-NLS-1$
                return new StackTraceElement[0];
            }
        }
        return super.getStackTrace();
    }

    /**
     * A wrapped exception without a message of its own tells its cause.
     */
    @Override
    public String getMessage() {
        return message != null ? message : super.getMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return localisedMessage != null ? localisedMessage : super.getLocalizedMessage();
    }
}
