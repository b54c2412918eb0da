// Stand-in for the ad SDK's reward video ad (com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd);
// not the real SDK. No video is fetched or played: loadAd() reports loaded (or a failure set through
// com.igaworks.ssp.StandIn); showAd() reports opened, play completed (reward earned), closed.
// Every callback is posted to the main thread, in that order.
package com.igaworks.ssp.part.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.StandIn;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;

public class AdPopcornSSPRewardVideoAd {
    /** Network number reported to OnRewardVideoPlayCompleted by the stand-in. */
    public static final int STAND_IN_AD_NETWORK_NO = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private IRewardVideoAdEventCallbackListener listener;
    private String placementId;
    private String placementAppKey;
    private int networkScheduleTimeout;
    private boolean loaded;

    public AdPopcornSSPRewardVideoAd(Context context) {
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

    public void setRewardVideoAdEventCallbackListener(IRewardVideoAdEventCallbackListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final SSPErrorCode error = StandIn.takeLoadError();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IRewardVideoAdEventCallbackListener l = listener;
                if (error != null) {
                    loaded = false;
                    if (l != null) {
                        l.OnRewardVideoAdLoadFailed(error);
                    }
                    return;
                }
                loaded = true;
                if (l != null) {
                    l.OnRewardVideoAdLoaded();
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
                        listener.OnRewardVideoAdOpenFalied();
                    }
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnRewardVideoAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnRewardVideoPlayCompleted(STAND_IN_AD_NETWORK_NO, true);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnRewardVideoAdClosed();
                }
            }
        });
    }
}
