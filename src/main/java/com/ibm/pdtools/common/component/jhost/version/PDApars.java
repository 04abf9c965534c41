/*
 * Keeps the installed APAR list as one string and answers lookups against it.
 */
package com.ibm.pdtools.common.component.jhost.version;

public class PDApars {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
	private String installedApars = new String();

	/**
	 * The match is a substring search, so an aparNo found inside a longer entry also counts, and
	 * an empty aparNo always matches.
	 */
	public boolean isAparInstalled(String aparNo) {
		if (installedApars.indexOf(aparNo) >= 0)
			return true;
		else
			return false;
	}

	public void setInstalledApars(String installedApars) {
		this.installedApars = installedApars;
	}

	public boolean isAparInfoLoaded() {
		if (installedApars == null || installedApars.trim().isEmpty())
			return false;
		else
			return true;
	}
}
