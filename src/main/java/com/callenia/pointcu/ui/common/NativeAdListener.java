/*
 * Receives the native ad SDK's load, impression, click and hide callbacks for one ad slot. Each
 * becomes a log line tagged with the owning view holder's log tag and the slot label, and no ad or
 * view state changes.
 */
package com.callenia.pointcu.ui.common;

import com.callenia.pointcu.util.AdLog;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener;

/**
 * 배너 ad 이벤트 콜백 핸들러.
 */
public final class NativeAdListener implements INativeAdEventCallbackListener {
    /**
     * Used only to look up the log tag through NativeAdViewHolder.getLogTag.
     */
    public final NativeAdViewHolder owner;
    public final String slotLabel;

    public NativeAdListener(NativeAdViewHolder owner, String slotLabel) {
        this.owner = owner;
        this.slotLabel = slotLabel;
    }

    @Override
    public void onNativeAdLoadSuccess() {
        AdLog.logInfo(NativeAdViewHolder.getLogTag(owner), "[ADS] [BANNER] [" + slotLabel + "] onNativeAdLoadSuccess()");
    }

    @Override
    public void onNativeAdLoadFailed(SSPErrorCode errorCode) {
        // A null error code still logs, printing "null / null" in place of the code and message.
        AdLog.logError(NativeAdViewHolder.getLogTag(owner), "[ADS] [BANNER] [" + slotLabel + "] onNativeAdLoadFailed() : " + (errorCode != null ? errorCode.getErrorCode() : null) + " / " + (errorCode != null ? errorCode.getErrorMessage() : null));
    }

    @Override
    public void onImpression() {
        AdLog.logInfo(NativeAdViewHolder.getLogTag(owner), "[ADS] [BANNER] [" + slotLabel + "] onImpression()");
    }

    @Override
    public void onClicked() {
        AdLog.logInfo(NativeAdViewHolder.getLogTag(owner), "[ADS] [BANNER] [" + slotLabel + "] onClicked()");
    }

    @Override
    public void onAdHidden() {
        AdLog.logInfo(NativeAdViewHolder.getLogTag(owner), "[ADS] [BANNER] [" + slotLabel + "] onAdHidden()");
    }
}
