// Test control for the ad SDK stand-ins (com.igaworks.ssp.*); not part of the real SDK.
// Tests call failNextLoad / failAllLoads / reset to reach the library's failure paths, and
// tapAndCloseNextVideoEarly for a viewer who leaves a video before its end.
package com.igaworks.ssp;

public final class StandIn {
    /** Error code used by failAllLoads(true). */
    public static final int DEFAULT_LOAD_ERROR_CODE = 9999;

    private static Integer nextLoadError;
    private static boolean allLoadsFail;
    private static boolean nextVideoClosedEarly;

    private StandIn() {
    }

    /** The next loadAd() of any stand-in ad (banner, native, reward, interstitial) fails with this code. */
    public static synchronized void failNextLoad(int code) {
        nextLoadError = code;
    }

    /** While true, every loadAd() fails with DEFAULT_LOAD_ERROR_CODE (after any pending failNextLoad). */
    public static synchronized void failAllLoads(boolean fail) {
        allLoadsFail = fail;
    }

    /** The next shown video ad is tapped and closed before its end: opened, clicked, closed, with no play completed. */
    public static synchronized void tapAndCloseNextVideoEarly() {
        nextVideoClosedEarly = true;
    }

    /** Back to: every load succeeds and every video plays to its end; also forgets the SDK init state. */
    public static synchronized void reset() {
        nextLoadError = null;
        allLoadsFail = false;
        nextVideoClosedEarly = false;
        AdPopcornSSP.resetStandIn();
    }

    /** Used by the stand-in ads themselves: the error for this load, or null for success. */
    public static synchronized SSPErrorCode takeLoadError() {
        if (nextLoadError != null) {
            int code = nextLoadError;
            nextLoadError = null;
            return new SSPErrorCode(code, "stand-in load failure " + code);
        }
        if (allLoadsFail) {
            return new SSPErrorCode(DEFAULT_LOAD_ERROR_CODE, "stand-in load failure " + DEFAULT_LOAD_ERROR_CODE);
        }
        return null;
    }

    /** Used by the stand-in video ads: whether this show ends early (once per tapAndCloseNextVideoEarly). */
    public static synchronized boolean takeVideoClosedEarly() {
        boolean early = nextVideoClosedEarly;
        nextVideoClosedEarly = false;
        return early;
    }
}
