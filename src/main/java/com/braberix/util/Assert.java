package com.braberix.util;

/**
 * Argument checks that fail with an IllegalArgumentException.
 */
public final class Assert {

	private Assert() {
	}

	public static void notNull(Object object) {
		if (object == null) {
			throw new IllegalArgumentException("Argument must not be null"); //$NON-NLS-1$
		}
	}

}
