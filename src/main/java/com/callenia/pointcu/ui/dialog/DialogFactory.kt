package com.callenia.pointcu.ui.dialog

import android.os.Bundle
import com.callenia.pointcu.util.AdLog

object DialogFactory {
    /**
     * With no argument, the dialog type defaults to PERMISSION_ALL.
     */
    fun newInstance(): DialogDefaults {
        return newInstance(DialogType.PERMISSION_ALL)
    }

    fun newInstance(type: DialogType): DialogDefaults {
        val calleniaPermissionDialog = DialogDefaults()
        AdLog.logDebug(calleniaPermissionDialog.TAG, "CalleNiaPermissionDialog() newInstance $type")

        val args = Bundle()
        // The type goes into the arguments so it survives fragment recreation. DialogDefaults
        // reads it back in onViewCreated.
        args.putSerializable("dialogType", type)
        calleniaPermissionDialog.arguments = args
        return calleniaPermissionDialog
    }
}
