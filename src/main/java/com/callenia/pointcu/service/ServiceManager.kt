/*
 * Keeps process-wide service state in a companion object: the application context, a shared
 * service Intent, the repository and the singleton manager. It starts or stops CalleNiaStepService
 * through that shared Intent. ServiceManagerProvider.getInstance must run first, because it fills
 * appContext and serviceIntent. Starting depends on repository flags and the activity-recognition
 * permission, while stopping sends the same Intent again with a destroy extra.
 */
package com.callenia.pointcu.service

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils

class ServiceManager {
    private val logTag = ServiceManager::class.java.simpleName
    companion object {
        val provider = ServiceManagerProvider()
        private var repository: Repository? = null
        var appContext: Context? = null
        var serviceIntent: Intent? = null
        @Volatile var instance: ServiceManager? = null

        /**
         * Order matters here. The destroy Intent is sent while serviceIntent still exists, and
         * only after that are serviceIntent and instance cleared, so the next getInstance builds a
         * fresh manager and Intent.
         */
        fun resetService() {
            appContext?.let { ServiceManagerProvider.initRepository(it) }
            stopForegroundService(null)
            serviceIntent = null
            instance = null
        }
        fun setRepository(repository: Repository?) {
            this.repository = repository
        }
        fun getRepository(): Repository? {
            return repository
        }

        /**
         * Companion shortcut that always passes stopRecording = false.
         */
        fun startForegroundService(manager: ServiceManager, isUI: Boolean, from: String?) {
            manager.startForegroundService(isUI, false, from)
        }

        fun stopForegroundService( from: String?) {

            // Does nothing when appContext or serviceIntent is null. Otherwise it sets destroy =
            // true on the shared Intent and delivers it with a start call rather than stopService;
            // API 26 and above use startForegroundService.
            appContext?.let { context ->
                Log.d("calleniaSDK","::::stopForegroundService() from $from.  serviceIntent : $serviceIntent, service running : ${ServiceManagerProvider.isServiceRunning(context)}")

                serviceIntent?.apply {
                    putExtra("destroy", true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        context.startForegroundService(this)
                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(this)
                    } else {
                        context.startService(this)
                    }
                }
            }

        }

    }

    /**
     * Reads the permission, applies the repository check, makes sure the shared Intent exists and
     * writes the isUI and stopRecording extras onto it. Only when the permission is granted does
     * it start the service.
     */
    fun startForegroundService(isUI: Boolean, stopRecording: Boolean, from: String?) {
        var hasStep = false
        appContext?.let {
            hasStep = AdUtils.hasActivityRecognition(it)
        }

        val repository = getRepository()
        // Refuses to start when a repository exists and any of calleniaState, isMemberRegistered
        // or serviceUse is false. With a null repository this check passes. Example: a repository
        // is present, calleniaState is true and serviceUse is false, so the method returns here.
        if(repository != null && !Repository.calleniaState ||
            repository != null && !Repository.isMemberRegistered ||
            repository != null && !Repository.serviceUse) {
            AdLog.writeFileLog(appContext, Log.ERROR, "ServiceManager", "startForegroundService can not start. because CalleNia state is false or not use service")
            return
        }

        AdLog.writeFileLog(appContext, Log.ERROR, logTag, "::startForegroundService() from $from, isUI : $isUI, callenia state : ${repository?.let { Repository.calleniaState }}, hasStepPermission : $hasStep")
        if(serviceIntent == null) {
            serviceIntent = Intent(appContext, CalleNiaStepService::class.java)
        }

        serviceIntent?.apply {
            putExtra("isUI", isUI)
            putExtra("stopRecording", stopRecording)
        }
        // Without activity-recognition permission the extras above are still written, but no start
        // is attempted.
        if(!hasStep) {
            return
        }

        appContext?.let {
            Log.d("calleniaSDK", "::startForegroundService")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                it.startForegroundService(serviceIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.startForegroundService(serviceIntent)
            } else {
                it.startService(serviceIntent)
            }
        }
    }
}
