package com.ibm.pdtools.common.component.jhost.core;

/**
 * Holds topic constants only. The two preference topics share the prefix
 * com/ibm/pdtools/preferences/changed/ and differ in the last segment.
 */
public interface PDToolsEventTopics {
	/**
	 * The event topic for when a general change in the data model occurs.
	 */
	public static final String COM_IBM_PDTOOLS_MODEL_CHANGED = "com/ibm/pdtools/model/changed"; //$NON-NLS-1$
	
	/**
	 * The event topic for when the general portion of the preferences is changed
	 */
	public static final String COM_IBM_PDTOOLS_PREFERENCES_GENERAL_CHANGED = "com/ibm/pdtools/preferences/changed/general";
	
	/**
	 * The event topic for when a portion of preferences pertaining to features 
	 * present in the Feature page is changed.
	 */
	public static final String COM_IBM_PDTOOLS_PREFERENCES_FEATURES_CHANGED = "com/ibm/pdtools/preferences/changed/features";
}
