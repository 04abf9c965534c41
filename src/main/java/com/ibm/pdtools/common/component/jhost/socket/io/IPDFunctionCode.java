package com.ibm.pdtools.common.component.jhost.socket.io;

/**
 * Contains a list of IPL functions which are important in the context of the
 * Java PD Driver.
 * 
 */
//NOTE: this file makes no reference to Java PD Driver specific objects and
// data types.
public interface IPDFunctionCode
{
	/**
	 * The codes are plain ints, so any int is accepted where a code is expected. Only 16, 20 and
	 * 32 are named.
	 */
	public static final String	IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE	= "(C) Copyright Example Corp. 2013. All rights reserved.";

	/**
	 * This is the function code used to poll (i.e. to get records out of a
	 * queue).
	 */
	public static final int	PDI_GetRec					= 16;

	/**
	 * This is the function code used to query an IPL.
	 */
	public static final int	PDI_PDFunction				= 20;

	/**
	 * Not to be confused with {@link #PDI_GetRec}! This is the
	 * function code used to get from a queue when predicates are used.
	 */
	public static final int	PDI_GetRecX					= 32;

}
