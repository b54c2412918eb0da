package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import java.util.Timer

/**
 * 300ms 딜레이 후 CloseEventRouletteTask 실행
 */
class DelayedCloseListener(private val gameFragment: EventRouletteFragment) : DialogListener {
    override fun onDialogShown(type: DialogType) {
        // Runs CloseEventRouletteTask once, 300 ms after the dialog appears, on the Timer's own thread
        // rather than the main thread.
        Timer().schedule(CloseEventRouletteTask(gameFragment), 300)
    }

    override fun onDialogDismissed(type: DialogType) {}
}
