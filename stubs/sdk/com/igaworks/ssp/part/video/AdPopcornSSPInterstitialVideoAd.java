// Stand-in for the ad SDK's interstitial video ad
// (com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd); not the real SDK.
// No video is fetched or played: loadAd() reports loaded (or a failure set through
// com.igaworks.ssp.StandIn); showAd() reports opened, then closed. Every callback is posted to the
// main thread, in that order (see StandInVideoAd).
package com.igaworks.ssp.part.video;

import android.content.Context;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IInterstitialVideoAdEventCallbackListener;

public class AdPopcornSSPInterstitialVideoAd extends StandInVideoAd {
    private IInterstitialVideoAdEventCallbackListener listener;

    public AdPopcornSSPInterstitialVideoAd(Context context) {
    }

    public void setEventCallbackListener(IInterstitialVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadSucceeded() {
        if (listener != null) {
            listener.OnInterstitialVideoAdLoaded();
        }
    }

    @Override
    protected void loadFailed(SSPErrorCode error) {
        if (listener != null) {
            listener.OnInterstitialVideoAdLoadFailed(error);
        }
    }

    @Override
    protected void openFailed() {
        if (listener != null) {
            listener.OnInterstitialVideoAdOpenFalied();
        }
    }

    @Override
    protected void opened() {
        if (listener != null) {
            listener.OnInterstitialVideoAdOpened();
        }
    }

    @Override
    protected void closed() {
        if (listener != null) {
            listener.OnInterstitialVideoAdClosed();
        }
    }
}
