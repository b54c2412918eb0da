/*
 * Ad SDK initialization callback that does nothing when initialization finishes.
 */
package com.callenia.pointcu;

import com.igaworks.ssp.SdkInitListener;

public final class SspInitListener implements SdkInitListener
{
	@Override
	public final void onInitializationFinished()
	{
	}
}
