/*
 * When the point dialog is confirmed, logs the event and closes the lottery home fragment;
 * confirmMissionTicket passes this handler to showPointDialog.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.dialog.SimpleDialogCallback
import com.callenia.pointcu.util.AdLog

internal class DialogConfirmHandler(private val host: LotteryHomeFragment) : SimpleDialogCallback {
    override fun onConfirm() {
        AdLog.logDebug("onDialogClickConfirm ${DialogType.POINT}")
        host.closeFragment()
    }
}
