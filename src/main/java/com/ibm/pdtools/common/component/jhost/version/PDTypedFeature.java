package com.ibm.pdtools.common.component.jhost.version;

import com.ibm.pdtools.common.component.jhost.comms.HostType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A unique feature that may apply to one or more of the {@link HostType}s.
 */
public class PDTypedFeature implements PDFeature {
	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright Example Corp. 2013. All rights reserved.";
	private final Set<HostType> supportedTypes;

	public PDTypedFeature() {
		// supports nothing
		super();
		// Starting point for allow() chains; e.g. new PDTypedFeature().allow(a).allow(b) supports
		// exactly {a, b}.
		supportedTypes = Collections.emptySet();
	}

	/**
	 * New instance that will allow the given host type.
	 * 
	 * @param existingFeature
	 *            Any non-null existing feature.
	 * @param hostType
	 *            The new type of host to allow.
	 * @throws IllegalArgumentException
	 *             If the existing feature is null or if the feature is already
	 *             allowed for that type.
	 */
	protected PDTypedFeature(final PDTypedFeature existingFeature,
			final HostType hostType) {
		if (existingFeature == null) {
			throw new IllegalArgumentException(
					"Please specify a non-null existing feature.");
		}
		// Allowing a type twice is rejected rather than ignored, so chained allow() calls must not
		// repeat a type.
		if (existingFeature.supportedTypes.contains(hostType)) {
			throw new IllegalArgumentException(hostType.toString());
		}
		// Copy before adding so the existing feature's set stays unchanged; every instance keeps
		// its own fixed set.
		final Set<HostType> supportedTypes = new HashSet<HostType>(
				existingFeature.supportedTypes);
		supportedTypes.add(hostType);
		this.supportedTypes = Collections.unmodifiableSet(supportedTypes);
	}

	/**
	 * @param type
	 *            The type of host to allow.
	 * @return Immutable copy of this feature which will allow the given host
	 *         type.
	 */
	public PDTypedFeature allow(final HostType type) {
		return new PDTypedFeature(this, type);
	}

	/**
	 * @return The types of hosts for which this feature applies.
	 */
	public Set<HostType> getSupportedTypes() {
		// Returned set is unmodifiable; callers cannot change it.
		return supportedTypes;
	}

	/**
	 * @return The supported host types.
	 */
	@Override
	public String toString() {
		return String.valueOf(supportedTypes);
	}
}
