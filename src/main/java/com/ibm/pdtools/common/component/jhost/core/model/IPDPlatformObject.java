package com.ibm.pdtools.common.component.jhost.core.model;

/**
 * Supplies the plugin id, image name and label as plain strings, so implementers need no UI types.
 */
public interface IPDPlatformObject {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";
	
	/**
	 * Get the plugin id for this object 
	 */
	public String getPDPluginId();
	
	/**
	 * Get the image for this object 
	 */
	public String getPDImageName();
	
	/**
	 * Get the label for this object 
	 */
	public String getPDLabel(); 		
}
