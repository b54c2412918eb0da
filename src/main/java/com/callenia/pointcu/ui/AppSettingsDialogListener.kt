package com.callenia.pointcu.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

/**
 * BaseActivity.showCommonDialog reports the dialog's left button, its only one here, as
 * onDialogShown, so that button opens the app settings. The right-button callback does nothing.
 */
class AppSettingsDialogListener(private val activity: CalleNiaActivity) : DialogListener {
    override fun onDialogShown(type: DialogType) {
        activity.openAppSettings()
    }

    override fun onDialogDismissed(type: DialogType) { }
}

/** 앱 상세 설정 화면 열기 */
fun Activity.openAppSettings() {
    AdLog.logError("calleniaSDK", "openAppSettings()")
    // Same action as Settings.ACTION_APPLICATION_DETAILS_SETTINGS. The data must be a "package:"
    // URI naming this app for the details page to target it.
    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}
