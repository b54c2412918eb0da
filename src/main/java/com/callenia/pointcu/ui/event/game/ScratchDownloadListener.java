/*
 * Scratch callback whose onDone only writes a debug log line containing the url passed at
 * construction; it has no other effect.
 */
package com.callenia.pointcu.ui.event.game;

import com.callenia.pointcu.ui.widget.ScratchCallback;
import com.callenia.pointcu.util.AdLog;

public final class ScratchDownloadListener implements ScratchCallback {
    public final String url;

    public ScratchDownloadListener(String url) {
        this.url = url;
    }

    @Override
    public void onDone() {
        AdLog.logDebug("scratch", "==== onStartDownload(" + url + ") download start ===");
    }
}
