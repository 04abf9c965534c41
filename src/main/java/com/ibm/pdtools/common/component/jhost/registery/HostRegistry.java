package com.ibm.pdtools.common.component.jhost.registery;

import com.ibm.pdtools.common.component.jhost.core.model.IPDHost;

/**
 * This class provides a {@link EntityRegistry} for {@link IPDHost}.
 * 
 */
public class HostRegistry extends EntityRegistry<IPDHost> {
	/**
	 * All registry behaviour is inherited; this only fixes the entity type to IPDHost.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";

}
