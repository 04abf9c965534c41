/*
 * Kinds of entity event; EntityRegistry.addOld fires OLDADDED instead of ADDED.
 */
package com.ibm.pdtools.common.component.jhost.registery;

public enum EntityEventType {
	OLDADDED,
	ADDED,
	CHANGED,
	REMOVED,
	INFOREADY
}
