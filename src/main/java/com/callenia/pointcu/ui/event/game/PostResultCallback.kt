/*
 * On dialog confirm, asks the scratch-lottery fragment on the UI thread to update its start button
 * with the reason postGameResult. Nothing runs when hostCallback is null.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.SimpleDialogCallback

class PostResultCallback(val host: ScratchLotteryFragment): SimpleDialogCallback {
  override fun onConfirm() {
    host.hostCallback?.runOnUiThread { requestGameResult(host) }
  }

  companion object {
    fun requestGameResult(host: ScratchLotteryFragment) {
      host.updateStartButton("postGameResult")
    }
  }

}
