package com.ibm.pdtools.common.component.jhost.core.model;

import java.io.File;

/**
 * Used by decorate images to get from objects:
 * 1) boolean property checkDecorateImageStatic()
 * 2) method getNewImage(Object element)
 */
public interface ISystemsLabelDecorator {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";
	/**
	 * Built from File.separator, so the separators follow the platform. Joined with decorationDir,
	 * a name and imagesExt, this gives /icons/decorations/error.gif on Unix.
	 */
	public static final String iconsDir = File.separator+"icons"+File.separator;
	public static final String decorationDir = "decorations"+File.separator;
	public static final String imagesExt = ".gif";
	
	/**
	 * Overlay Name on DECORATION resource folder
	 */
	public static final String IMG_NAME_EXECUTE = "execute";
	/**
	 * Overlay names carry no extension, and imagesExt supplies it.
	 */
	public static final String IMG_NAME_FAVORITE = "favorite";
	public static final String IMG_NAME_ERROR = "error";
	public static final String IMG_NAME_SECURED = "secured";
	
	/**
	 * @return Return true to indicate if static flow for decorate images is used, false to use the dynamic flow.
	 */
	public boolean checkDecorateImageStatic();
	
	/**
	 * @return Return the element image that the icon overlays will be added to.
	 */
	public Object getNewImage(Object element);
}
