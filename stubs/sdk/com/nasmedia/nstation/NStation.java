// Stand-in for the offerwall SDK's entry point (com.nasmedia.nstation.NStation); not the real SDK.
// init() only records its values; the library then starts NStationActivity itself.
package com.nasmedia.nstation;

import android.content.Context;

public final class NStation {
    /** Values of the last init() call, for tests and for the stand-in NStationActivity. */
    public static volatile int lastMkey;
    public static volatile int lastMckey;
    public static volatile String lastUserId;

    private NStation() {
    }

    public static void init(Context context, int mkey, int mckey, String userId) {
        lastMkey = mkey;
        lastMckey = mckey;
        lastUserId = userId;
    }
}
