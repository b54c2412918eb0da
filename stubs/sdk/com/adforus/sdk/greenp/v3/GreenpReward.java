// Stand-in for the offerwall SDK's entry point (com.adforus.sdk.greenp.v3.GreenpReward); not the real SDK.
// init() reports its result to the listener on the main thread (success unless a test called
// failNextInit); getOfferwallBuilder() gives a builder only after a successful init; showOfferwall()
// records the call and starts the plain GreenpOfferwallActivity (declared in the library's manifest).
package com.adforus.sdk.greenp.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GreenpReward {
    /** Init result callback; the library passes a lambda (result, msg). */
    public interface InitListener {
        void onResult(boolean result, String msg);
    }

    /** Values of the last init() call, for tests. */
    public static volatile String lastAppCode;
    public static volatile String lastUserId;
    /** appUniqKey of each showOfferwall() call, in order, for tests. */
    public static final List<String> shownAppUniqKeys = new CopyOnWriteArrayList<String>();

    private static volatile boolean initialized;
    private static volatile String nextInitFailure;

    private GreenpReward() {
    }

    public static void init(Context context, String appCode, String userId, final InitListener listener) {
        lastAppCode = appCode;
        lastUserId = userId;
        final String failure = nextInitFailure;
        nextInitFailure = null;
        initialized = failure == null;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (failure == null) {
                        listener.onResult(true, "stand-in init ok");
                    } else {
                        listener.onResult(false, failure);
                    }
                }
            });
        }
    }

    /** Null until a successful init(). */
    public static OfferwallBuilder getOfferwallBuilder() {
        return initialized ? new OfferwallBuilder() : null;
    }

    /** Stand-in only, for tests: the next init() reports false with this message. */
    public static void failNextInit(String msg) {
        nextInitFailure = msg != null ? msg : "stand-in init failure";
    }

    /** Stand-in only, for tests: forget init state and records. */
    public static void reset() {
        initialized = false;
        nextInitFailure = null;
        lastAppCode = null;
        lastUserId = null;
        shownAppUniqKeys.clear();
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
            shownAppUniqKeys.add(String.valueOf(appUniqKey));
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, GreenpOfferwallActivity.class);
            intent.putExtra(GreenpOfferwallActivity.EXTRA_APP_UNIQ_KEY, appUniqKey);
            activity.startActivity(intent);
        }
    }
}
