// Stand-in for the ad SDK's init callback (com.igaworks.ssp.SdkInitListener); not the real SDK.
// Written from this library's call sites only.
package com.igaworks.ssp;

public interface SdkInitListener {
    void onInitializationFinished();
}
