package com.ibm.pdtools.common.component.jhost.core.model;

/**
 * Receivers get the originating view first and then the element that was clicked.
 */
public interface ISystemsView {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * The user has double clicked on the selected tree item
	 * 
	 * @param selectedElement
	 *            the item clicked on
	 * @param dummy
	 */
	public void doubleClick(ISystemsView view, Object selectedElement, boolean dummy);
}
