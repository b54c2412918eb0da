/*
 * Handles the user's answer in the service-switch dialog for HomeFragment. In onDialogShown the
 * switch is forced back to checked. In onDialogDismissed the requested state is stored and the UI
 * refreshed, and when a host callback exists the CalleNia service is stopped.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

internal class SwitchDialogListener(private val home: HomeFragment, private val switchState: Boolean) : DialogListener {
    override fun onDialogShown(type: DialogType) {
        AdLog.logDebug(home.logTag, "onDialogClickLeft type : $type")
        // Detaching the listener while setting isChecked keeps this programmatic change from
        // firing switchListener again.
        home.serviceSwitch?.setOnCheckedChangeListener(null)
        home.serviceSwitch?.isChecked = true
        home.serviceSwitch?.setOnCheckedChangeListener(home.switchListener)
    }

    override fun onDialogDismissed(type: DialogType) {
        AdLog.logDebug(home.logTag, "onDialogClickRight type : $type")
        home.serviceEnabled = switchState
        if (home.repository != null) {
            Repository.serviceUse = home.serviceEnabled
        }
        home.updateMainAnimation()
        home.updateUiProgress("switch false")
        val activity = home.hostCallback
        if (activity != null) {
            if (home.repository != null) {
                Repository.serviceUse = home.serviceEnabled
            }
            CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
            CalleNiaState.stopCalleNia()
        }
    }
}
