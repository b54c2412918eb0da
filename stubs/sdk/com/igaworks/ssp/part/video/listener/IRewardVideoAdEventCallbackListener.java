// Stand-in for the ad SDK's reward video listener
// (com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener); not the real SDK.
package com.igaworks.ssp.part.video.listener;

import com.igaworks.ssp.SSPErrorCode;

public interface IRewardVideoAdEventCallbackListener {
    void OnRewardVideoAdLoaded();

    void OnRewardVideoAdLoadFailed(SSPErrorCode errorCode);

    void OnRewardVideoAdOpened();

    void OnRewardVideoAdOpenFalied();

    void OnRewardVideoAdClosed();

    void OnRewardVideoPlayCompleted(int adNetworkNo, boolean completed);

    void OnRewardVideoAdClicked();

    void OnRewardPlusCompleted(boolean result, int resultCode, int reward);
}
