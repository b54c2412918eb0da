package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

/**
 * onDialogShown에서는 액티비티를 종료하고, onDialogDismissed에서는 sendQnaEmail()을 호출하는 다이얼로그 리스너입니다.
 */
class QnaClickListener(private val activity: BaseActivity) : DialogListener {
    /**
     * BaseActivity.showCommonDialog reports the left button (close) as onDialogShown, which
     * finishes the activity, and the right button (QnA) as onDialogDismissed, which sends the
     * e-mail.
     */
    override fun onDialogShown(type: DialogType) {
        activity.finish()
    }
    override fun onDialogDismissed(type: DialogType) {
        activity.sendQnaEmail()
    }
}
