package com.ibm.pdtools.common.component.jhost;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageInit {
	public final static String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved."; //$NON-NLS-1$

	/**
	 * Pass in the class of the Messages class. If the resource bundle named
	 * after that class can be found, it will be read and the null static
	 * fields of the class will be initialized to the respective data in the
	 * bundle. If the bundle cannot be found, the fields will be set to their
	 * name.
	 *
	 * @param aMessageClass
	 *            Class whose declared Fields will be initialized.
	 */
	public synchronized static void init(Class<?> aMessageClass) {

		// see if the resource bundle exists
		ResourceBundle messages = null;
		boolean messageBundleLoaded = true;
		try {
			messages = ResourceBundle.getBundle(aMessageClass.getName(),
					Locale.getDefault(), aMessageClass.getClassLoader());
		} catch (MissingResourceException ex) {
			// Without a bundle each null field is later set to its own name, so the text falls
			// back to the key instead of failing.
			messageBundleLoaded = false;
		}

		// Iterate through the declared fields and set the values.
		for (Field field : aMessageClass.getDeclaredFields()) {
			try {
				try {
					if (!field.isAccessible()) {
						field.setAccessible(true);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				final Object value = field.get(null);

				if (value == null) {
					// load data from the resource bundle
					field.set(null,
							messageBundleLoaded ? messages.getString(field.getName())
									: field.getName());
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}
}
