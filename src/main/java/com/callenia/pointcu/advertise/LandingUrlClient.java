/*
 * Intercepts each link the reward banner's WebView tries to open, hands the URL to the owner's
 * fragment manager as a fragment result under a fixed request key, then closes the dialog. Because
 * it always returns true, the URL is never loaded inside the WebView itself.
 */
package com.callenia.pointcu.advertise;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.callenia.pointcu.util.AdLog;

public final class LandingUrlClient extends WebViewClient
{
	public final RewardBannerDialog owner;

	public LandingUrlClient(final RewardBannerDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
												  final WebResourceRequest req)
	{
		AdLog.logDebug("demoapp", "[ADS] ===== shouldOverrideUrlLoading() " + (req != null ? req.getUrl() : null));
		// When isShowing reports false for the owner, the tap is consumed with no result sent and
		// no dismiss attempted.
		if (!RewardBannerDialog.isShowing(this.owner))
		{
			return true;
		}
		final FragmentManager fragMgr = this.owner.getFragmentManager();
		if (fragMgr != null)
		{
			final String requestKey = "apRBLanding";
			final Bundle requestResult = new Bundle();
			// A null request turns into the string "null" here, so listeners always receive a
			// non-null URL value.
			requestResult.putString("apRBLandingUrl", String.valueOf(req != null
											? req.getUrl()
											: null));
			fragMgr.setFragmentResult(requestKey, requestResult);
		}
		try
		{
			// Any exception from marking closed or dismissing is swallowed, so the WebView still
			// gets true.
			RewardBannerDialog.markClosed(this.owner);
			this.owner.dismissAllowingStateLoss();
		}
		catch (Exception ignored)
		{
			// ignored
		}
		return true;
	}
}
