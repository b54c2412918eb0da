// Shared part of the ad SDK's video ad stand-ins (AdPopcornSSPRewardVideoAd and
// AdPopcornSSPInterstitialVideoAd); not in the real SDK. It holds the placement settings and posts
// the load and show callbacks to the main thread in order; no video is fetched or played.
// A load failure or an early close comes from com.igaworks.ssp.StandIn.
package com.igaworks.ssp.part.video;

import android.os.Handler;
import android.os.Looper;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.StandIn;

public abstract class StandInVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String placementId;
    private String placementAppKey;
    private int networkScheduleTimeout;
    private boolean loaded;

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

    public void loadAd() {
        final SSPErrorCode error = StandIn.takeLoadError();
        mainHandler.post(() -> {
            loaded = error == null;
            if (error != null) {
                loadFailed(error);
            } else {
                loadSucceeded();
            }
        });
    }

    /** Without a loaded ad reports an open failure instead; a video closed early is clicked, not played. */
    public void showAd() {
        if (!loaded) {
            mainHandler.post(this::openFailed);
            return;
        }
        loaded = false;
        mainHandler.post(this::opened);
        mainHandler.post(StandIn.takeVideoClosedEarly() ? this::clicked : this::played);
        mainHandler.post(this::closed);
    }

    // Each reports to the listener set at the time it runs, if any.
    protected abstract void loadSucceeded();

    protected abstract void loadFailed(SSPErrorCode error);

    protected abstract void openFailed();

    protected abstract void opened();

    /** Between opened and closed; only the reward video reports it. */
    protected void played() {
    }

    /** Between opened and closed when the video is closed early; only the reward video reports it. */
    protected void clicked() {
    }

    protected abstract void closed();
}
