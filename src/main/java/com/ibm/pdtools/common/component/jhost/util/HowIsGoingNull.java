/*
 * Subclass of HowIsGoing that adds no members or overrides.
 */
package com.ibm.pdtools.common.component.jhost.util;

public class HowIsGoingNull extends HowIsGoing {
}
