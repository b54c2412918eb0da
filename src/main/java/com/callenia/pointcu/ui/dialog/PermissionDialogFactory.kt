package com.callenia.pointcu.ui.dialog

import android.os.Bundle
import com.callenia.pointcu.util.AdLog

object PermissionDialogFactory {
    /**
     * With no argument, the dialog type defaults to PERMISSION_ALL.
     */
    fun newInstance(): PermissionDialog {
        return newInstance(DialogType.PERMISSION_ALL)
    }

    fun newInstance(type: DialogType): PermissionDialog {
        val calleniaPermissionDialog = PermissionDialog()
        AdLog.logDebug(calleniaPermissionDialog.TAG, "CalleNiaPermissionDialog() newInstance $type")

        val args = Bundle()
        // The type goes into the arguments so it survives fragment recreation. PermissionDialog
        // reads it back in onViewCreated.
        args.putSerializable("dialogType", type)
        calleniaPermissionDialog.arguments = args
        return calleniaPermissionDialog
    }
}
