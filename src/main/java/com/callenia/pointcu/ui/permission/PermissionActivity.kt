/*
 * Runs a one-at-a-time permission flow for a subclass activity. enqueuePermissions fills a FIFO
 * queue. Each requestPermission call polls one type and does one of two things: it recurses with
 * result = true when the type is already granted or not needed on this OS level, or it launches a
 * system prompt or settings screen. Every result path (onRequestPermissionsResult, the three
 * launcher callbacks) calls requestPermission again, so the queue drains one step per answer. An
 * empty queue ends in onAllPermissionsGranted, while the battery screen's result ends in
 * onPermissionFlowFinished. Health denials are counted in Repository, and from the second one on a
 * dialog pauses the flow.
 */
package com.callenia.pointcu.ui.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Permissions
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.service.ServiceManager
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.ui.dialog.PermissionDialogFactory
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.home.HomeFragment
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import com.callenia.pointcu.ui.openAppSettings
import java.util.LinkedList

abstract class PermissionActivity : BaseActivity() {

    /**
     * FIFO of steps still to run: offer appends at the tail and poll takes the head. Nothing
     * removes duplicates, so calling enqueuePermissions twice queues notification and battery
     * twice.
     */
    private val pendingPermissions: LinkedList<PermissionType> = LinkedList()

    /**
     * The launchers are created as fields because registerForActivityResult must be called before
     * the activity reaches STARTED. Each callback forwards to a companion function with this
     * activity.
     */
    private val allFilesSettingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onStorageResult(this, result) }

    private val batteryIgnoreLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onBatteryResult(this, result) }

    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onNotificationResult(this, granted) }

    /**
     * Queues steps in the order health, BLE, notification, battery. Health and BLE are skipped
     * here when already satisfied. Notification and battery are always queued, and their status is
     * checked only when they are polled.
     */
    fun enqueuePermissions() {
        if (!hasHealthPermission()) {
            pendingPermissions.offer(PermissionType.PERMISSION_HEALTH)
        }
        if (Build.VERSION.SDK_INT >= 31 && !hasBlePermission()) {
            pendingPermissions.offer(PermissionType.PERMISSION_BLE)
        }
        pendingPermissions.offer(PermissionType.PERMISSION_NOTIFICATION)
        pendingPermissions.offer(PermissionType.PERMISSION_BATTERY_IGNORE)
    }

    /**
     * Called with no arguments to start the flow, and with the finished type and its outcome to
     * advance it. pType and result only matter for the health side effect below; the next step
     * always comes from the queue.
     */
    fun requestPermission(pType: PermissionType? = null, result: Boolean = false, from: String? = null) {
        AdLog.logDebug(tag, "requestPermission() from $from. resultType : $pType, result : $result")
        // Runs before the empty-queue check, so a health grant starts the foreground service even
        // when it was the last queued step.
        if (result && pType == PermissionType.PERMISSION_HEALTH) {
            val helper = ServiceManager.provider.getInstance(this)
            ServiceManager.startForegroundService(helper, true, "CalleNiaPermissionActivity result Health granted")
        }
        // Every completed step lands here. An empty queue calls onAllPermissionsGranted whatever
        // the earlier results were.
        if (pendingPermissions.size == 0) {
            onAllPermissionsGranted()
            return
        }
        val currentType = pendingPermissions.poll()

        when (currentType) {
            PermissionType.PERMISSION_HEALTH -> {
                // ACTIVITY_RECOGNITION is a runtime permission only from API 29; below that the
                // step counts as granted and the flow moves on.
                if (Build.VERSION.SDK_INT >= 29) {
                    val permissions = Permissions.activityRecognitionPermissions
                    if (AdUtils.hasPermissions(this, permissions)) {
                        requestPermission(
                            currentType,
                            result = true,
                            from = "health. hasPermission"
                        )
                    } else {
                        // The answer arrives in onRequestPermissionsResult, which maps the request
                        // code back to the type with PermissionType.findByCode.
                        requestPermissions(permissions, currentType.requestCode)
                    }
                } else {
                    requestPermission(
                        currentType,
                        result = true,
                        from = "health. version Q under"
                    )
                }
            }

            PermissionType.PERMISSION_BLE -> {
                if (Build.VERSION.SDK_INT >= 31) {
                    // A rationale flag of true means the user has denied this permission before.
                    val alreadyDenied = ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.BLUETOOTH_ADVERTISE"
                    )
                    if (alreadyDenied) {
                        // alreadyDenied is true on this path, so the step is reported as a success
                        // and the flow continues without prompting again.
                        requestPermission(currentType, alreadyDenied, "ble already denied")
                        return
                    }
                    val permissions = Permissions.bluetoothAdvertisePermissions
                    if (AdUtils.hasPermissions(this, permissions)) {
                        requestPermission(currentType, result = true, from = "ble. hasPermission")
                    } else {
                        requestPermissions(permissions, currentType.requestCode)
                    }
                } else {
                    requestPermission(currentType, result = true, from = "ble. version S under")
                }
            }

            PermissionType.PERMISSION_FINE_LOCATION -> {
                if (Build.VERSION.SDK_INT >= 29) {
                    val permissions = Permissions.fineLocationPermissions
                    if (!AdUtils.hasPermissions(this, permissions)) {
                        requestPermissions(permissions, currentType.requestCode)
                    } else {
                        requestPermission(
                            currentType,
                            result = true,
                            from = "wifi location. hasPermission"
                        )
                    }
                } else {
                    requestPermission(
                        currentType,
                        result = true,
                        from = "wifi location. version Q under"
                    )
                }
            }

            PermissionType.PERMISSION_MEDIA -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    // All-files access is granted on a settings screen rather than through a
                    // runtime prompt, so the outcome comes back through allFilesSettingsLauncher.
                    if (!Environment.isExternalStorageManager()) {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:$packageName")
                        )
                        allFilesSettingsLauncher.launch(intent)
                    } else {
                        requestPermission(currentType, result = true, from = "media. hasPermission")
                    }
                } else {
                    requestPermission(currentType, result = true, from = "media. version R under")
                }
            }

            PermissionType.PERMISSION_NOTIFICATION -> {
                // POST_NOTIFICATIONS needs a runtime grant only from API 33; on older levels the
                // step passes.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                        requestPermission(
                            currentType,
                            result = true,
                            from = "notification. already enabled"
                        )
                    } else {
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else {
                    requestPermission(currentType, result = true, from = "notification. version T under")
                }
            }

            PermissionType.PERMISSION_BATTERY_IGNORE -> {
                if (isBatteryIgnored()) {
                    requestPermission(currentType, result = true, from = "battery. already ignore")
                } else {
                    // The result goes to onBatteryResult. That callback ends the flow through
                    // onPermissionFlowFinished instead of polling the queue again.
                    requestIgnoreBattery()
                }
            }
        }
    }

    /**
     * Returns true below API 29, where no grant is needed. The rationale flag is only logged. A
     * granted state resets the stored health deny count to 0.
     */
    fun hasHealthPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= 29) {
            val alreadyDenied = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                "android.permission.ACTIVITY_RECOGNITION"
            )
            val hasPermission = AdUtils.hasPermissions(this, Permissions.activityRecognitionPermissions)
            AdLog.logDebug(
                tag,
                "checkHealthPermission() hasPermission : $hasPermission, alreadyDenied : $alreadyDenied"
            )
            if (hasPermission) {
                if (repository != null) Repository.setHealthDenyCount(0)
                return true
            }
            return false
        }
        return true
    }

    fun hasBlePermission(): Boolean {
        val alreadyDenied = ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            "android.permission.BLUETOOTH_ADVERTISE"
        )
        val hasPermission = AdUtils.hasPermissions(this, Permissions.bluetoothAdvertisePermissions)
        AdLog.logDebug(
            tag,
            "checkBlePermission() hasPermission : $hasPermission, alreadyDenied : $alreadyDenied"
        )
        // Also counts as satisfied when a rationale is pending, so after one denial
        // enqueuePermissions no longer queues the BLE step.
        return hasPermission || alreadyDenied
    }

    fun isBatteryIgnored(): Boolean {
        // The cast assumes the system returns a PowerManager for POWER_SERVICE.
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        val ignore = powerManager.isIgnoringBatteryOptimizations(packageName)
        return ignore
    }

    fun requestIgnoreBattery() {
        AdLog.logDebug(tag, "requestIgnoreBattery()")

        val intent = Intent().apply {
            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            data = Uri.parse("package:$packageName")
        }
        batteryIgnoreLauncher.launch(intent)
    }

    /**
     * Subclass hook, called when requestPermission finds the queue empty.
     */
    abstract fun onAllPermissionsGranted()

    /**
     * Subclass hook, called only from onBatteryResult: true for RESULT_OK and false for
     * RESULT_CANCELED.
     */
    abstract fun onPermissionFlowFinished(granted: Boolean)

    final override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Maps the request code passed to requestPermissions back to its PermissionType.
        val permissionType = PermissionType.findByCode(requestCode)
        AdLog.logDebug(
            tag,
            "onRequestPermissionsResult() permissionType : $permissionType / $requestCode / $permissions / $grantResults"
        )
        // An empty grantResults is a cancelled request (e.g. the activity was recreated while the
        // prompt was open), so it counts as not granted.
        val isAllGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        // Only the health type gets extra handling here; every other type falls through to
        // requestPermission below.
        if (permissionType == PermissionType.PERMISSION_HEALTH) {
            if (!isAllGranted) {
                val currentFragment = getCurrentFragment(R.id.callenia_container)
                AdLog.logDebug(tag, "PERMISSION_HEALTH denied current fragment : $currentFragment")
                if (currentFragment is HomeFragment) {
                    currentFragment.stopFromHealthPermissionDenied()
                }
                // With a stored count of 1, currentCount becomes 2 and the dialog shows. When
                // repository is null the count starts at 0 each time and reaches only 1, so the
                // dialog never shows.
                var currentCount = (if (repository != null) Repository.getHealthDenyCount() else null) ?: 0
                if (repository != null) Repository.setHealthDenyCount(++currentCount)
                AdLog.logDebug(tag, "PERMISSION_HEALTH deniedCount : $currentCount")
                if (currentCount >= 2) {
                    showCommonDialog(
                        type = DialogType.GENERAL,
                        title = getString(R.string.callenia_permission_health),
                        content = null,
                        leftButtonText = getString(R.string.callenia_action_cancel),
                        rightButtonText = getString(R.string.callenia_action_confirm),
                        listener = PermissionDialogListener(this, currentFragment),
                    )
                    // Returning skips requestPermission, so the rest of the queue waits until the
                    // dialog is handled.
                    return
                }
            } else {
                // On a grant, this gets the manager instance and starts the service, then
                // refreshes the home animation. Any exception from the fragment lookup or the
                // animation is swallowed so the flow still continues.
                CalleNiaState.calleNiaManager.getInstanceWithActivity(this)
                CalleNiaState.startPointCuServiceOnly("PERMISSION_HEALTH")
                try {
                    val currentFragment = getCurrentFragment(R.id.callenia_container)
                    if (currentFragment is HomeFragment) {
                        currentFragment.updateMainAnimation()
                    }
                } catch (_: Exception) {
                }
                if (repository != null) Repository.setHealthDenyCount(0)
            }
        }
        // Both a grant and a denial below the dialog threshold move on to the next queued step.
        requestPermission(permissionType, isAllGranted, "onRequestPermissionsResult()")
    }

    fun showPermissionDialog() {
        // This is captured now and compared in onRightDialogResult with the rationale state after
        // the user answers.
        val alreadyDeniedHealth = ActivityCompat.shouldShowRequestPermissionRationale(
            this,
            "android.permission.ACTIVITY_RECOGNITION"
        )
        AdLog.logDebug(
            tag,
            "showPermissionDialog() dialogManager : $dialogManager, alreadyDeniedHealth : $alreadyDeniedHealth"
        )
        // When dialogManager is null no dialog is shown, but the two result listeners below are
        // still registered.
        dialogManager?.enqueue(PermissionDialogFactory.newInstance())?.advance()
        // The listeners use this activity as lifecycle owner. Registering again for the same key
        // replaces the earlier listener.
        supportFragmentManager.setFragmentResultListener(
            "permissionDialogKeyLeft",
            this
        ) { key, bundle -> onLeftDialogResult(this, key, bundle) }

        supportFragmentManager.setFragmentResultListener(
            "permissionDialogKeyRight",
            this
        ) { key, bundle -> onRightDialogResult(this, alreadyDeniedHealth, key, bundle) }
    }

    companion object {
        private fun onStorageResult(
            activity: PermissionActivity,
            result: ActivityResult,
        ) {
            // The result code does not show whether access was granted, so the grant is rechecked
            // with isExternalStorageManager.
            AdLog.logInfo(activity.tag, "storagePermissionResult result ${result.resultCode}")
            activity.requestPermission(
                PermissionType.PERMISSION_MEDIA,
                Environment.isExternalStorageManager()
            )
        }

        private fun onBatteryResult(
            activity: PermissionActivity,
            result: ActivityResult,
        ) {
            // Any other result code calls neither hook, so the flow gets no end callback.
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    activity.onPermissionFlowFinished(true)
                }

                Activity.RESULT_CANCELED -> {
                    activity.onPermissionFlowFinished(false)
                }

                else -> {
                }
            }
        }

        /**
         * granted comes from the RequestPermission contract for POST_NOTIFICATIONS.
         */
        private fun onNotificationResult(activity: PermissionActivity, granted: Boolean) {
            AdLog.logInfo(activity.tag, "notification permission : $granted")
            activity.requestPermission(
                PermissionType.PERMISSION_NOTIFICATION,
                result = granted
            )
        }

        private fun onLeftDialogResult(
            activity: PermissionActivity,
            requestKey: String,
            bundle: Bundle,
        ) {
            when (requestKey) {
                "permissionDialogKeyLeft" -> {
                    // The left button closes the activity instead of continuing the flow.
                    activity.finish()
                }
            }
        }

        private fun onRightDialogResult(
            activity: PermissionActivity,
            alreadyDeniedHealth: Boolean,
            requestKey: String,
            bundle: Bundle,
        ) {
            when (requestKey) {
                "permissionDialogKeyRight" -> {
                    // Requires the activity to be an CalleNiaActivity, because the cast throws
                    // otherwise. Nothing happens unless HomeFragment is current.
                    if ((activity as CalleNiaActivity).getCurrentFragment(R.id.callenia_container) is HomeFragment) {
                        if (alreadyDeniedHealth) {
                            // A rationale still there means the system still prompts, so the
                            // queue is rebuilt and the flow starts over; one gone since the dialog
                            // showed means the permission is denied for good, so settings open.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity,
                                    "android.permission.ACTIVITY_RECOGNITION"
                                )
                            ) {
                                activity.openAppSettings()
                            } else {
                                activity.enqueuePermissions()
                                activity.requestPermission()
                            }
                        } else {
                            activity.enqueuePermissions()
                            activity.requestPermission()
                        }
                    }
                }
            }
        }
    }
}
