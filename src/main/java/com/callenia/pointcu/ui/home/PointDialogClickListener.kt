/*
 * Dialog callback whose confirm action only writes a debug log naming the point dialog type.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.dialog.SimpleDialogCallback
import com.callenia.pointcu.util.AdLog

class PointDialogClickListener : SimpleDialogCallback {
    override fun onConfirm() {
        AdLog.logDebug("onDialogClickConfirm " + DialogType.POINT)
    }
}
