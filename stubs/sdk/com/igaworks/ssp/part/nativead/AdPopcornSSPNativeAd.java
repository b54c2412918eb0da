// Stand-in for the ad SDK's native ad view (com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd);
// not the real SDK. loadAd() puts a plain "Ad" TextView into the bound view (the binder's view id,
// found inside this view; this view itself if absent) and reports to the listener on the main
// thread; no ad is fetched. A test can make a load fail through com.igaworks.ssp.StandIn.
package com.igaworks.ssp.part.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.StandIn;
import com.igaworks.ssp.part.nativead.binder.NAMViewBinder;
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener;

public class AdPopcornSSPNativeAd extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private INativeAdEventCallbackListener nativeAdEventCallbackListener;
    private NAMViewBinder namViewBinder;
    private String placementId;
    private String placementAppKey;
    private TextView filler;
    private int generation;

    public AdPopcornSSPNativeAd(Context context) {
        super(context);
    }

    public AdPopcornSSPNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPopcornSSPNativeAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlacementAppKey(String placementAppKey) {
        this.placementAppKey = placementAppKey;
    }

    public NAMViewBinder getNamViewBinder() {
        return namViewBinder;
    }

    public void setNamViewBinder(NAMViewBinder namViewBinder) {
        this.namViewBinder = namViewBinder;
    }

    public INativeAdEventCallbackListener getNativeAdEventCallbackListener() {
        return nativeAdEventCallbackListener;
    }

    public void setNativeAdEventCallbackListener(INativeAdEventCallbackListener listener) {
        this.nativeAdEventCallbackListener = listener;
    }

    /** Answers on the main thread through the listener set at that time. */
    public void loadAd() {
        final SSPErrorCode error = StandIn.takeLoadError();
        final int myGeneration = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (myGeneration != generation) {
                    return; // destroyed meanwhile
                }
                INativeAdEventCallbackListener l = nativeAdEventCallbackListener;
                if (error != null) {
                    if (l != null) {
                        l.onNativeAdLoadFailed(error);
                    }
                    return;
                }
                fill();
                if (l != null) {
                    l.onNativeAdLoadSuccess();
                }
            }
        });
    }

    /** Drops any answer still pending and takes the filler out. */
    public void destroy() {
        generation++;
        if (filler != null && filler.getParent() instanceof ViewGroup) {
            ((ViewGroup) filler.getParent()).removeView(filler);
        }
    }

    private void fill() {
        ViewGroup target = this;
        if (namViewBinder != null) {
            View bound = findViewById(namViewBinder.getNativeAdViewId());
            if (bound instanceof ViewGroup) {
                target = (ViewGroup) bound;
            }
        }
        if (filler == null) {
            filler = new TextView(getContext());
            filler.setText("Ad");
        }
        if (filler.getParent() != target) {
            if (filler.getParent() instanceof ViewGroup) {
                ((ViewGroup) filler.getParent()).removeView(filler);
            }
            target.addView(filler);
        }
    }
}
