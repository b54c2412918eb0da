package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

class BlackUserListener(private val owner: BaseAdFragment) : DialogListener {
    /**
     * Closes the fragment as soon as the dialog appears.
     */
    override fun onDialogShown(type: DialogType) {
        owner.finishFragment()
    }

    /**
     * Dismissal calls sendQnaEmail on the owner.
     */
    override fun onDialogDismissed(type: DialogType) {
        owner.sendQnaEmail()
    }
}
