/*
 * Closes the scratch-lottery fragment as soon as any dialog is shown over it; dismissal needs no
 * action.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

class GameDialogListener(private val host: ScratchLotteryFragment): DialogListener {
  override fun onDialogShown(type: DialogType) {
    host.closeFragment()
  }

  override fun onDialogDismissed(type: DialogType) {

  }
}
