// Stand-in for the ad SDK's banner view (com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd); not the real SDK.
// loadAd() fills the view with a plain "Ad" TextView and reports to the listener on the main thread;
// no ad is fetched. A test can make a load fail through com.igaworks.ssp.StandIn.
package com.igaworks.ssp.part.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.igaworks.ssp.AdSize;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.StandIn;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

public class AdPopcornSSPBannerAd extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBannerEventCallbackListener listener;
    private String placementId;
    private AdSize adSize;
    private int networkScheduleTimeout;
    private int refreshTime;
    private TextView filler;
    private int generation;

    public AdPopcornSSPBannerAd(Context context) {
        super(context);
    }

    public AdPopcornSSPBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPopcornSSPBannerAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setNetworkScheduleTimeout(int seconds) {
        this.networkScheduleTimeout = seconds;
    }

    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setBannerEventCallbackListener(IBannerEventCallbackListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread through the listener set at that time. */
    public void loadAd() {
        final SSPErrorCode error = StandIn.takeLoadError();
        final int myGeneration = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myGeneration != generation) {
                    return; // stopped meanwhile
                }
                IBannerEventCallbackListener l = listener;
                if (error != null) {
                    if (l != null) {
                        l.OnBannerAdReceiveFailed(error);
                    }
                    return;
                }
                if (filler == null) {
                    filler = new TextView(getContext());
                    filler.setText("Ad");
                }
                if (filler.getParent() == null) {
                    addView(filler);
                }
                if (l != null) {
                    l.OnBannerAdReceiveSuccess();
                }
            }
        });
    }

    /** Drops any answer still pending. */
    public void stopAd() {
        generation++;
    }
}
