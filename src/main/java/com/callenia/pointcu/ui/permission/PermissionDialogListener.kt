/*
 * Handles dismissal of the repeated-denial health dialog by opening app settings and, when a
 * HomeFragment was current, refreshing its health permission state.
 */
package com.callenia.pointcu.ui.permission

import androidx.fragment.app.Fragment
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.home.HomeFragment
import com.callenia.pointcu.ui.openAppSettings

/**
 * 건강 권한이 2회 이상 거부되었을 때 설정 화면을 열기 위한 다이얼로그 리스너이다.
 */
internal class PermissionDialogListener(
    private val activity: PermissionActivity,
    private val fragment: Fragment?,
) : DialogListener {
    override fun onDialogShown(type: DialogType) {
    }

    /**
     * fragment may be null or another fragment type, and then only the settings screen opens.
     */
    override fun onDialogDismissed(type: DialogType) {
        activity.openAppSettings()
        (fragment as? HomeFragment)?.updateHealthPermission()
    }
}
