package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

class BlackUserListener(private val owner: BaseAdFragment) : DialogListener {
    /**
     * BaseAdFragment.showCommonDialog reports the right button, QnA here, as onDialogShown: it
     * sends the support e-mail.
     */
    override fun onDialogShown(type: DialogType) {
        owner.sendQnaEmail()
    }

    /**
     * The left button, close here, arrives as onDialogDismissed and closes the fragment.
     */
    override fun onDialogDismissed(type: DialogType) {
        owner.finishFragment()
    }
}
