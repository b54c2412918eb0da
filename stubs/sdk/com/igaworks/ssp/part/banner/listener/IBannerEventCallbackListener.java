// Stand-in for the ad SDK's banner listener
// (com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener); not the real SDK.
package com.igaworks.ssp.part.banner.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IBannerEventCallbackListener {
    void OnBannerAdReceiveSuccess();

    void OnBannerAdReceiveFailed(SSPErrorCode errorCode);

    void OnBannerAdClicked();
}
