/*
 * Placeholder IZRL with no state. Each lookup returns null or an empty string, property writes are
 * discarded, and clone returns this same instance.
 */
package com.ibm.pdtools.common.component.jhost.core.model;

final public class EmptyZRL implements IZRL {

	@Override
	public String getPersistentProperty(String key) {
		return null;
	}

	@Override
	public void setPersistentProperty(String key, String value) {
		//Empty
	}

	@Override
	public String copyName() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public IPDHost getSystem() {
		return null;
	}

	@Override
	public IZRL clone() {
		return this;
	}

	@Override
	public String getName() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getFormattedName() {
		return ""; //$NON-NLS-1$
	}

}
