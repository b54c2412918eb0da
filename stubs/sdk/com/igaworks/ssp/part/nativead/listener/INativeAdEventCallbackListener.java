// Stand-in for the ad SDK's native ad listener
// (com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener); not the real SDK.
package com.igaworks.ssp.part.nativead.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface INativeAdEventCallbackListener {
    void onNativeAdLoadSuccess();

    void onNativeAdLoadFailed(SSPErrorCode errorCode);

    void onImpression();

    void onClicked();

    void onAdHidden();
}
