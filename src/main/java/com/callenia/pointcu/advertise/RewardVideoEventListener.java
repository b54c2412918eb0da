/*
 * Adapts the ad network's reward video callbacks to the app's listener interface for one
 * AdPopcornRewardType ad. Each callback logs under that ad's tag. Loading triggers showAd on the
 * ad's SDK object, while opened, closed, play completed and the two failure callbacks become
 * onAdOpened, onAdClosed, onAdCompleted or onAdFailed, passing the wrapping ad. Reward-plus and
 * click callbacks are only logged.
 */
package com.callenia.pointcu.advertise;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

import com.callenia.pointcu.util.AdLog;

/**
 * Forwards reward video SDK callbacks to the ad's BaseAdListener. The listener is read on each
 * callback and may be null.
 */
public final class RewardVideoEventListener implements IRewardVideoAdEventCallbackListener
{
	/**
	 * Ad being reported on; it supplies the log tag, the SDK video object and the current
	 * listener, and is the object listeners receive.
	 */
	public final AdPopcornRewardType rewardAd;

	public RewardVideoEventListener(AdPopcornRewardType rewardAd)
	{
		this.rewardAd = rewardAd;
	}

	@Override
	public final void OnRewardVideoAdLoaded()
	{
		AdLog.logInfo(this.rewardAd.getLogTag(), "[ADS] OnRewardVideoAdLoaded");
		// Showing right after load means a load request also displays the video; a null SDK object
		// just skips showing.
		AdPopcornSSPRewardVideoAd ssp = this.rewardAd.getRewardAd();
		if (ssp != null)
		{
			ssp.showAd();
		}
	}

	@Override
	public final void OnRewardVideoPlayCompleted(int adNetworkNo, boolean ended)
	{
		AdLog.logInfo(this.rewardAd.getLogTag(),
					  "[ADS] OnRewardVideoPlayCompleted, adNetworkNo : " + adNetworkNo + ", completed : " + ended);

		// onAdCompleted fires whatever the value of ended is; that flag reaches only the log line.
		BaseAdListener listener = this.rewardAd.getListener();
		if (listener != null)
		{
			listener.onAdCompleted(this.rewardAd);
		}
	}

	/**
	 * Closing reports only onAdClosed; completion comes from OnRewardVideoPlayCompleted alone.
	 */
	@Override
	public final void OnRewardVideoAdClosed()
	{
		AdLog.logInfo(this.rewardAd.getLogTag(), "[ADS] OnRewardVideoAdClosed");
		BaseAdListener listener = this.rewardAd.getListener();
		if (listener != null)
		{
			listener.onAdClosed(this.rewardAd);
		}
	}

	@Override
	public final void OnRewardVideoAdOpened()
	{
		AdLog.logInfo(this.rewardAd.getLogTag(), "[ADS] OnRewardVideoAdOpened");
		BaseAdListener listener = this.rewardAd.getListener();
		if (listener != null)
		{
			listener.onAdOpened(this.rewardAd);
		}
	}

	@Override
	public final void OnRewardVideoAdLoadFailed(SSPErrorCode errCode)
	{
		// Each part is null-guarded, so a null errCode logs "null, null" instead of throwing.
		AdLog.logError(this.rewardAd.getLogTag(), "[ADS] OnRewardVideoAdLoadFailed error : " + (errCode != null
										? errCode.getErrorCode()
										: null) + ", " + (errCode != null
										? errCode.getErrorMessage()
										: null));
		BaseAdListener listener = this.rewardAd.getListener();
		if (listener != null)
		{
			// The error object is joined by string concatenation, so a null errCode yields
			// "OnRewardVideoAdLoadFailed null" as the code.
			listener.onAdFailed(this.rewardAd, "OnRewardVideoAdLoadFailed " + errCode);
		}
	}

	@Override
	public final void OnRewardVideoAdOpenFalied()
	{
		AdLog.logInfo(this.rewardAd.getLogTag(), "[ADS] OnRewardVideoAdOpenFalied");
		BaseAdListener listener = this.rewardAd.getListener();
		if (listener != null)
		{
			// An open failure reaches listeners through onAdFailed with a fixed code, the same
			// path a load failure takes.
			listener.onAdFailed(this.rewardAd, "OnRewardVideoAdOpenFalied");
		}
	}

	@Override
	public final void OnRewardPlusCompleted(final boolean result, final int resultCode, final int reward)
	{
		// Result, code and reward are only logged; no listener hears of them.
		AdLog.logInfo(this.rewardAd.getLogTag(),
					  "[ADS] OnRewardPlusCompleted" + " result : " + result +
					   ", resultCode : " + resultCode + ", reward : " + reward);
	}

	/**
	 * Only logged; a click is no completion, so listeners are not notified.
	 */
	@Override
	public final void OnRewardVideoAdClicked()
	{
		AdLog.logInfo(this.rewardAd.getLogTag(), "[ADS] OnRewardVideoAdClicked");
	}
}
