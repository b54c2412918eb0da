// Stand-in for the ad SDK's interstitial video ad
// (com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd); not the real SDK.
// No video is fetched or played: loadAd() reports loaded (or a failure set through
// com.igaworks.ssp.StandIn); showAd() reports opened, then closed. Every callback is posted to the
// main thread, in that order.
package com.igaworks.ssp.part.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.StandIn;
import com.igaworks.ssp.part.video.listener.IInterstitialVideoAdEventCallbackListener;

public class AdPopcornSSPInterstitialVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private IInterstitialVideoAdEventCallbackListener listener;
    private String placementId;
    private String placementAppKey;
    private int networkScheduleTimeout;
    private boolean loaded;

    public AdPopcornSSPInterstitialVideoAd(Context context) {
        this.context = context;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementAppKey() {
        return placementAppKey;
    }

    public void setPlacementAppKey(String placementAppKey) {
        this.placementAppKey = placementAppKey;
    }

    public int getNetworkScheduleTimeout() {
        return networkScheduleTimeout;
    }

    public void setNetworkScheduleTimeout(int seconds) {
        this.networkScheduleTimeout = seconds;
    }

    public void setEventCallbackListener(IInterstitialVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final SSPErrorCode error = StandIn.takeLoadError();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IInterstitialVideoAdEventCallbackListener l = listener;
                if (error != null) {
                    loaded = false;
                    if (l != null) {
                        l.OnInterstitialVideoAdLoadFailed(error);
                    }
                    return;
                }
                loaded = true;
                if (l != null) {
                    l.OnInterstitialVideoAdLoaded();
                }
            }
        });
    }

    /** Without a loaded ad (or after StandIn.failNextShow()) reports an open failure instead. */
    public void showAd() {
        final boolean fail = !loaded || StandIn.takeShowFailure();
        loaded = false;
        if (fail) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.OnInterstitialVideoAdOpenFalied();
                    }
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnInterstitialVideoAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnInterstitialVideoAdClosed();
                }
            }
        });
    }
}
