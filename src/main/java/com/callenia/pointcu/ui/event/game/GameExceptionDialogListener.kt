package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

class GameExceptionDialogListener(
    private val owner: ScratchLotteryFragment
) : DialogListener {

    override fun onDialogDismissed(type: DialogType) {}

    /**
     * The dialog's OK, its left button, which BaseActivity reports as onDialogShown, ends the game.
     * With a location the host activity finishes with a slide transition; otherwise only this
     * fragment closes.
     */
    override fun onDialogShown(type: DialogType) {
        AdLog.logError(owner.logTag, "error onDialogClickLeft()")
        if (!owner.location.isNullOrEmpty()) {
            owner.hostCallback?.finish()
            owner.hostCallback?.overridePendingTransition(
                R.anim.callenia_slide_in_left,
                R.anim.callenia_slide_out_right)
        } else {
            owner.closeFragment()
        }
    }
}
