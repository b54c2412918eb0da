/*
 * Reacts to the exit dialog appearing by leaving the game screen: a non-empty location finishes
 * the host with a slide animation, otherwise only the fragment closes.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

class GameExitDialogListener(
    private val gameFragment: EventRouletteFragment
) : DialogListener {

    override fun onDialogShown(type: DialogType) {
        AdLog.logError(
            gameFragment.logTag,
            "error onDialogClickLeft()"
        )

        val location = gameFragment.location
        if (location != null && location.isNotEmpty()) {
            // If hostCallback is null, nothing happens here and the fragment stays open.
            gameFragment.hostCallback?.run {
                finish()
                overridePendingTransition(
                    R.anim.callenia_slide_in_left,
                    R.anim.callenia_slide_out_right
                )
            }
        } else {
            gameFragment.closeFragment()
        }
    }

    override fun onDialogDismissed(type: DialogType) {}
}
