package com.ibm.pdtools.common.component.jhost.version;

/**
 * A special constant, unique feature.
 */
public interface PDFeature {
	/**
	 * Implicitly public static final; every implementing class inherits this constant.
	 */
	String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
}
