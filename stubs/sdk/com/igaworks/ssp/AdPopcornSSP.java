// Stand-in for the ad SDK's entry point (com.igaworks.ssp.AdPopcornSSP); not the real SDK.
// init() marks the SDK initialised and reports success to the listener on the main thread.
package com.igaworks.ssp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdPopcornSSP {
    private static volatile boolean initialized;

    private AdPopcornSSP() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void init(Context context, final SdkInitListener listener) {
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFinished();
                }
            });
        }
    }

    /** Stand-in only, for tests: forget the init state. */
    public static void resetStandIn() {
        initialized = false;
    }
}
