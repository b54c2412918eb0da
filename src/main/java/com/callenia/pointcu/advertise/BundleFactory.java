/*
 * Helper that builds a new Bundle holding a single boolean under the given key.
 */
package com.callenia.pointcu.advertise;

import android.os.Bundle;

public abstract class BundleFactory
{
	public static Bundle createBoolBundle(final String key, final boolean value)
	{
		final Bundle bundle = new Bundle();
		bundle.putBoolean(key, value);
		return bundle;
	}
}
