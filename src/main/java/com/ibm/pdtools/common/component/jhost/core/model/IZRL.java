package com.ibm.pdtools.common.component.jhost.core.model;

/**
 * A naming interface from MSL and connection names, etc
 */
public interface IZRL extends IHostProviderName {
	/**
	 * clone may hand back the same instance, as EmptyZRL does, so a distinct copy is not
	 * guaranteed. getPersistentProperty returns null for an absent key.
	 */
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved.";

	/**
	 * Key to store the encoding information as part of a zcl object
	 */
	public static final String KEY_ENCODING = "encoding";
	/**
	 * Property keys for the persistent properties. Changing a key string stops values stored under
	 * the old key from being found.
	 */
	public static final String KEY_DBCS_ENCODING = "dbcsEncoding";
	public static final String KEY_BIDI_FORMAT = "bidiFormat";
	
	/**
	 * Returns the name of this object, not qualified....
	 * @return name of object
	 */
	public String getName();
	  
	/**
	 * Returns the formatted name of this object.
	 * 
	 * @return The formatted name of this object
	 */
	public String getFormattedName();

	/**
	 * Returns a value for the key in the zrl properties,
	 * also known as persistent properties. Null if not there
	 * 
	 * @param key
	 *            the key to the property.. should be unique
	 * @return the saved value for the key, if there is one
	 */
	public String getPersistentProperty(String key);

	/**
	 * This adds a new property to the Z resource identified by the
	 * key and value passed in.
	 * 
	 * @param key the key to the property.. should be unique
	 * @param value the value, must be an allowed value for the property if presented to user
	 */
	public void setPersistentProperty(String key, String value);
	
	/**
	 * Return a clone of this IZRL
	 * 
	 * @return clone of the work object
	 */
	public IZRL clone();


}
