/*
 * Lazily creates a single RegistryLocator on the first instance() call and returns the
 * HostRegistry it owns.
 */
package com.ibm.pdtools.common.component.jhost.registery;

/**
 * This is the singleton locator for the registry.
 *
 */
public class RegistryLocator {
	
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
	 
	private static RegistryLocator instance = null;
	public static RegistryLocator instance() {
		if (instance == null) {
			instance = new RegistryLocator();
		}
		return instance;
	}

	/**
	 * Created with the locator, so every caller going through instance() gets the same registry.
	 */
	private HostRegistry hostRegistry = new HostRegistry();
	
	public HostRegistry getHostRegistry() {
		return hostRegistry;
	}
}
