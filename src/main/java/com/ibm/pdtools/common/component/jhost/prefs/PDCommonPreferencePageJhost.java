package com.ibm.pdtools.common.component.jhost.prefs;

/**
 * Static holder for preferences. Once an accessor is set, boolean reads go to the store; before
 * that they come from the static fields. Setters always write both.
 */
public class PDCommonPreferencePageJhost {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = 
	"(C) Copyright IBM Corp. 2013. All rights reserved.";


	//######## some boolean variables ########
	private static boolean debugMode = false;

	//reporting version incompatible problems
	private static boolean reportIncompatibleVersion = PDCommonPreferencePageJhost.DEFAULT_REPORT_VERSION_MISMATCH;


	/**
	 * The port min and max are always read from these fields, never from the accessor. For them, 0
	 * means unset.
	 */
	private static boolean specifyLocalPort = false;
	private static int localPortMin = 0;
	private static int localPortMax = 0;
	
	//######## debug mode ########
	/**
	 * the key used in the preference store to determin the debug mode
	 */
	public static final String PREF_DEBUG = "ipv.debug"; //$NON-NLS-1$

	/**
	 * value of the preference when debug is not specified.
	 */
	public static final boolean DEFAULT_DEBUG_VALUE = false;


	//######## version incompatible problems ########
	/**
	 * the key used in the preference store to determine whether incompatible version errors are reported
	 */
	public static final String PREF_REPORT_VERSION_MISMATCH = "ipv.version.mismatch"; //$NON-NLS-1$

	/**
	 * value of the preference when version is not specified.
	 */
	public static final boolean DEFAULT_REPORT_VERSION_MISMATCH = true;

	//######## Specifying local port ########
	/**
	 * the key used in the preference store to determine whether local port is specified 
	 */
	public static final String PREF_SPECIFY_LOCAL_PORT_RANGE = "ipv.specify.local.port"; //$NON-NLS-1$

	/**
	 * value of the preference when local port not specified
	 */
	public static final boolean DEFAULT_SPECIFY_LOCAL_PORT_RANGE = false ;
	
	/**
	 * the key used in the preference store to determine the min port value
	 */
	public static final String LOCAL_PORT_MIN = "fm.local.port.min"; //$NON-NLS-1$
	
	/**
	 * value of the preference when local port min value is not specified
	 */
	public static final int DEFAULT_LOCAL_PORT_MIN_VALUE = 5000;

	
	/**
	 * the key used in the preference store to determine the max port value
	 */
	public static final String LOCAL_PORT_MAX = "fm.local.port.max"; //$NON-NLS-1$
	
	/**
	 * value of the preference when local port max value is not specified
	 */
	public static final int DEFAULT_LOCAL_PORT_MAX_VALUE = 6000;

	public static final String PREF_LOCALHOST = "ipv.localhost";
	
	public static final boolean DEFAULT_LOCALHOST_VALUE = false;
	
	public static final String PREF_CHILDREN_SHOWN = "pdtools.common.component.systemsview.childrenShown"; //$NON-NLS-1$
	public static final int DEFAULT_CHILDREN_SHOWN = 1000; 
	public static final String PREF_SAVE_TREE = "saveSystemsTree";
	
	
	/**
	 * Next port to hand out. It starts at the default minimum.
	 */
	public static int currentLocalPort = DEFAULT_LOCAL_PORT_MIN_VALUE;
	
	/**
	 * Bridge to the backing preference store, keyed by the PREF_ and LOCAL_PORT_ constants.
	 */
	public interface PreferenceStoreAccessor {
		boolean getBoolean(String key);
		int getInt(String key);
		String getString(String key);
		
		void setBoolean(String key, boolean value);
		void setInt(String key, int value);
		void setString(String key, String value);
	}
	
	private static PreferenceStoreAccessor proxy = null;
	
	
	/**
	 * With an accessor set, the stored value wins and the field is ignored.
	 */
	public static boolean getDebugMode() {
		if (proxy != null)
			return proxy.getBoolean(PREF_DEBUG);
		else
			return debugMode;
	}

	public static void setDebugMode(boolean debugModeValue) {
		if (proxy != null)
			proxy.setBoolean(PREF_DEBUG, debugModeValue);
		
		debugMode = debugModeValue;
	}

	public static boolean isReportingVersionIncompatibleProblems() {
		if (proxy != null)
			return proxy.getBoolean(PREF_REPORT_VERSION_MISMATCH);
		else
			return reportIncompatibleVersion;
	}

	public static void setReportVersionIncompatibleProblems(boolean value) {
		if (proxy != null)
			proxy.setBoolean(PREF_REPORT_VERSION_MISMATCH, value);
		
		reportIncompatibleVersion = value;
	}

	/**
	 * Whether a local port range has been specified
	 */
	public static boolean specifyLocalPortRange() {
		if (proxy != null)
			return proxy.getBoolean(PREF_SPECIFY_LOCAL_PORT_RANGE);
		else
			return specifyLocalPort;
	}

	public static void setSpecifyLocalPort(boolean value) {
		if (proxy != null)
			proxy.setBoolean(PREF_SPECIFY_LOCAL_PORT_RANGE, value);
		
		specifyLocalPort = value;
	}
		
	/**
	 * Hands out ports in turn from min to max inclusive, then wraps. With the defaults this gives
	 * 5000, 5001, ... 6000, then 5000 again. If the range is moved so that the value held lies
	 * outside it, the range's minimum is handed out next.
	 */
	public static synchronized int getCurrentLocalPortNumber() {
		if (currentLocalPort < getLocalPortMin() || currentLocalPort > getLocalPortMax()) {
			currentLocalPort = getLocalPortMin();
		}
		int port = currentLocalPort++;
		if (currentLocalPort > getLocalPortMax()) {
			currentLocalPort = getLocalPortMin();
		}
		return port;
	}

	/**
	 * Returns 5000 while no minimum has been set.
	 */
	public static int getLocalPortMin() {
		return (localPortMin == 0) ? PDCommonPreferencePageJhost.DEFAULT_LOCAL_PORT_MIN_VALUE : localPortMin;
	}

	public static void setLocalPortMin(int localPortMinValue) {
		if (proxy != null)
			proxy.setInt(LOCAL_PORT_MIN, localPortMinValue);
		
		localPortMin = localPortMinValue;
	}

	/**
	 * Returns 6000 while no maximum has been set.
	 */
	public static int getLocalPortMax() {
		return (localPortMax == 0) ? PDCommonPreferencePageJhost.DEFAULT_LOCAL_PORT_MAX_VALUE : localPortMax;
	}

	public static void setLocalPortMax(int localPortMaxValue) {
		if (proxy != null)
			proxy.setInt(LOCAL_PORT_MAX, localPortMaxValue);
		
		localPortMax = localPortMaxValue;
	}
	
	// A null accessor is ignored
	public static synchronized void setProxy(PreferenceStoreAccessor proxy) {
		// Once set, the accessor cannot be cleared or replaced by null.
		if (proxy != null)
			PDCommonPreferencePageJhost.proxy = proxy;
	}
}
