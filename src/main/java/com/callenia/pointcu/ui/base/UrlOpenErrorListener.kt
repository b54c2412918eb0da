package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

/**
 * 아무 동작도 하지 않는 기본 다이얼로그 리스너입니다.
 */
class UrlOpenErrorListener : DialogListener {
    /**
     * Lets a dialog take a listener when no follow-up action is needed.
     */
    override fun onDialogShown(type: DialogType) {
        // NO-OP
    }
    override fun onDialogDismissed(type: DialogType) {
        // NO-OP
    }
}
