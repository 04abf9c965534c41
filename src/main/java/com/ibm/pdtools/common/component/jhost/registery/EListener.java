/*
 * Generic callback receiving events of type T through onEvent; also a java.util.EventListener.
 */
package com.ibm.pdtools.common.component.jhost.registery;

import java.util.EventListener;

public interface EListener<T> extends EventListener {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
	"(C) Copyright IBM Corp. 2013. All rights reserved.";

	void onEvent(T event);
}
