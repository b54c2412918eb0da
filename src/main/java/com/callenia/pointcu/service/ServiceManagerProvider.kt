/*
 * Creates the single ServiceManager and prepares the shared state it relies on. getInstance uses
 * double-checked locking on the volatile ServiceManager.instance and fills appContext,
 * serviceIntent and the repository before publishing the instance. initRepository is also called
 * by ServiceManager.resetService to read the repository again.
 */
package com.callenia.pointcu.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.util.AdLog

class ServiceManagerProvider {

    fun getInstance(context : Context): ServiceManager {
        if(ServiceManager.instance == null) {
            synchronized(this) {
                // The second null check runs under the lock, so threads racing on the first call
                // create only one manager. instance is written last, so a thread that sees it
                // non-null also sees the fields set before it.
                if(ServiceManager.instance == null) {
                    val manager = ServiceManager()
                    ServiceManager.appContext = context.applicationContext
                    ServiceManager.serviceIntent = Intent(ServiceManager.appContext, CalleNiaStepService::class.java)
                    initRepository(context)
                    ServiceManager.instance = manager
                }
            }
        }

        return ServiceManager.instance!!
    }

    companion object {
        /**
         * Matches the fully qualified class name of CalleNiaStepService against the services that
         * ActivityManager reports. From API 26, getRunningServices lists only the caller's own
         * services, which still covers this check.
         */
        fun isServiceRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (CalleNiaStepService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * Uses the repository that RepositoryProvider already holds and only initializes its
         * sources. Otherwise it builds a new repository from remote, local-preference and
         * device-info sources. If creation throws, the error is logged and the repository stays
         * null, which lets ServiceManager's start check pass.
         */
        fun initRepository(context: Context){
            ServiceManager.setRepository(RepositoryProvider.repositoryOrNull)

            if(ServiceManager.getRepository() != null){
                RepositoryProvider.initSources(context.applicationContext)
            } else {
                try {
                    ServiceManager.setRepository(RepositoryProvider.createRepository(
                        context,
                        RemoteDataSource(context),
                        LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache")),
                        DeviceInfoProvider(context)
                    ))
                } catch (e:Exception) {
                    AdLog.logError("CalleNiaManager", "createRepository::exception ${e.message}")
                }
            }
        }

    }
}
