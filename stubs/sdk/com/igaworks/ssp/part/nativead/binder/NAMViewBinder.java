// Stand-in for the ad SDK's native view binder (com.igaworks.ssp.part.nativead.binder.NAMViewBinder);
// not the real SDK. Holds the id of the view the native ad is shown in.
package com.igaworks.ssp.part.nativead.binder;

public class NAMViewBinder {
    private final int nativeAdViewId;
    private final int timeoutMillis;
    private final boolean observingOnBackground;

    private NAMViewBinder(Builder builder) {
        this.nativeAdViewId = builder.nativeAdViewId;
        this.timeoutMillis = builder.timeoutMillis;
        this.observingOnBackground = builder.observingOnBackground;
    }

    /** Used by the stand-in native ad: the id of the view to fill. */
    public int getNativeAdViewId() {
        return nativeAdViewId;
    }

    @Override
    public String toString() {
        return "NAMViewBinder(viewId=" + nativeAdViewId + ", timeoutMillis=" + timeoutMillis
                + ", observingOnBackground=" + observingOnBackground + ")";
    }

    public static class Builder {
        private final int nativeAdViewId;
        private int timeoutMillis;
        private boolean observingOnBackground;

        public Builder(int nativeAdViewId) {
            this.nativeAdViewId = nativeAdViewId;
        }

        public Builder timeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder activateObservingOnBackground(boolean activate) {
            this.observingOnBackground = activate;
            return this;
        }

        public NAMViewBinder build() {
            return new NAMViewBinder(this);
        }
    }
}
