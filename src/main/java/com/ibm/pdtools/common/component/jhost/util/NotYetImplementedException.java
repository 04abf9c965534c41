package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.logging.PDLoggerJhost;

import org.apache.log4j.Level;

/**
 * <H1>Overview</H1>
 * <p>
 * Exception used to flag that some part of the feature we are developing/demo
 * has not been implemented.<br>
 * It can be used like so for:
 * <ul>
 * <li>Methods<br>
 * <blockquote> public void doSomething() throws NotYetImplementedException; </blockquote>
 * <p>
 * When invoking doSomething(), you must do in a try/catch block (To make sure
 * you're ready to handle it!)
 * </p>
 * </li>
 * <li>Blocks<br>
 * <blockquote>
 * 
 * <pre>
 * try {
 *     if (DEBUG) //Show user something like this if not available yet
 *         throw new NotYetImplementedException();
 * } catch (NotYetImplementedException e) {
 *     return;
 * }
 * </pre>
 * 
 * </blockquote>
 * 
 * </p>
 * </li>
 * </ul>
 * </p>
 * <p>
 * If you get this exception a message will be logged with the stack trace at
 * {@link Level#ERROR}. After which, it is encouraged
 * that execution of your method be stopped soon afterwards, as this error
 * suggests we are trying to access something that is not yet completed
 * (meaning...the app may crash or behave erratically).
 * </p>
 * 
 * 
 * 
 */
public class NotYetImplementedException extends Exception {

/**
 * A logger to log general details in respect to the marking of NotYetImplementedException
 * at {@link Level#ERROR} severity
 */
protected static final PDLoggerJhost logger = PDLoggerJhost.get(NotYetImplementedException.class);
private static final long serialVersionUID = 7154388579152573604L;

/**
 * Logging happens in the constructor. Merely creating this exception logs the current stack at
 * ERROR, whether or not it is ever thrown.
 */
public NotYetImplementedException() {
    logger.printCurrentStackTrace(Level.ERROR, "<<<<<<<<<<<<<<Not Implemented Yet>>>>>>>>>>>>>>"); //$NON-NLS-1$
}

}
