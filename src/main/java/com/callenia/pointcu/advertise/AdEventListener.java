/*
 * Callbacks reporting an ad's open, close, completion, or failure with an error code.
 */
package com.callenia.pointcu.advertise;

public interface AdEventListener
{
	void onAdOpened(BaseAd ad);

	void onAdClosed(BaseAd ad);

	void onAdCompleted(BaseAd ad);

	void onAdFailed(BaseAd ad, String errorCode);
}
