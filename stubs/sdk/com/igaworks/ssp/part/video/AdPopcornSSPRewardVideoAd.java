// Stand-in for the ad SDK's reward video ad (com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd);
// not the real SDK. No video is fetched or played: loadAd() reports loaded (or a failure set through
// com.igaworks.ssp.StandIn); showAd() reports opened, play completed (reward earned), closed, or
// opened, clicked, closed when StandIn closes the video early.
// Every callback is posted to the main thread, in that order (see StandInVideoAd).
package com.igaworks.ssp.part.video;

import android.content.Context;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPRewardVideoAd extends StandInVideoAd {
    /** Network number reported to OnRewardVideoPlayCompleted by the stand-in. */
    public static final int STAND_IN_AD_NETWORK_NO = 0;

    private IRewardVideoAdEventCallbackListener listener;

    public AdPopcornSSPRewardVideoAd(Context context) {
    }

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadSucceeded() {
        if (listener != null) {
            listener.OnRewardVideoAdLoaded();
        }
    }

    @Override
    protected void loadFailed(SSPErrorCode error) {
        if (listener != null) {
            listener.OnRewardVideoAdLoadFailed(error);
        }
    }

    @Override
    protected void openFailed() {
        if (listener != null) {
            listener.OnRewardVideoAdOpenFalied();
        }
    }

    @Override
    protected void opened() {
        if (listener != null) {
            listener.OnRewardVideoAdOpened();
        }
    }

    @Override
    protected void played() {
        if (listener != null) {
            listener.OnRewardVideoPlayCompleted(STAND_IN_AD_NETWORK_NO, true);
        }
    }

    @Override
    protected void clicked() {
        if (listener != null) {
            listener.OnRewardVideoAdClicked();
        }
    }

    @Override
    protected void closed() {
        if (listener != null) {
            listener.OnRewardVideoAdClosed();
        }
    }
}
