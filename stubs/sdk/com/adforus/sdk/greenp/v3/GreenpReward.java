// Stand-in for the offerwall SDK's entry point (com.adforus.sdk.greenp.v3.GreenpReward); not the real SDK.
// init() reports success to the listener on the main thread; getOfferwallBuilder() gives a builder
// only after init; showOfferwall() starts the plain GreenpOfferwallActivity (declared in the
// library's manifest).
package com.adforus.sdk.greenp.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class GreenpReward {
    /** Init result callback; the library passes a lambda (result, msg). */
    public interface InitListener {
        void onResult(boolean result, String msg);
    }

    private static volatile boolean initialized;

    private GreenpReward() {
    }

    public static void init(Context context, String appCode, String userId, final InitListener listener) {
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(true, "stand-in init ok");
                }
            });
        }
    }

    /** Null until init(). */
    public static OfferwallBuilder getOfferwallBuilder() {
        return initialized ? new OfferwallBuilder() : null;
    }

    public static final class OfferwallBuilder {
        private String appUniqKey;

        OfferwallBuilder() {
        }

        public OfferwallBuilder setAppUniqKey(String appUniqKey) {
            this.appUniqKey = appUniqKey;
            return this;
        }

        public void showOfferwall(Activity activity) {
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, GreenpOfferwallActivity.class);
            intent.putExtra(GreenpOfferwallActivity.EXTRA_APP_UNIQ_KEY, appUniqKey);
            activity.startActivity(intent);
        }
    }
}
