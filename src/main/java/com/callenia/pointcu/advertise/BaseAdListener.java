/*
 * Callbacks the reward video listener uses to report an ad's close, open, completion or failure.
 */
package com.callenia.pointcu.advertise;

public interface BaseAdListener
{
	void onAdClosed(BaseAd ad);

	void onAdOpened(BaseAd ad);

	void onAdCompleted(BaseAd ad);

	void onAdFailed(BaseAd ad, String errCode);
}
