/*
 * Registers the activity and repository on AdvertiseManager's static fields and lazily creates its
 * single instance. Each call reuses the advertising ID already held by Repository, or fetches it
 * on Dispatchers.IO and writes the result to both AdvertiseManager.gaId and Repository. Creation
 * uses double-checked locking, rereading AdvertiseManager.instance inside synchronized before
 * constructing.
 */
package com.callenia.pointcu.advertise

import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.data.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdvertiseManagerProvider {
    private fun saveAdId(gaId: String) {
        AdvertiseManager.gaId = gaId

        // Repository is written only once one is registered, while AdvertiseManager.gaId is
        // updated either way.
        AdvertiseManager.repository?.let {

            Repository.setGaId(gaId) // Save GA ID

        }

    }

    private fun saveAdIdOnRetry(gaId: String) {

        AdvertiseManager.gaId = gaId
        AdvertiseManager.repository?.let {
            Repository.setGaId(gaId) // Save GA ID
        }
    }

    private fun saveAdIdOnFallback(gaId: String) {

        AdvertiseManager.gaId = gaId
        AdvertiseManager.repository?.let {

            Repository.setGaId(gaId) // Save GA ID
        }
    }

    val activity: AppCompatActivity?
        get() = AdvertiseManager.activity

    val repository: Repository?
        get() = AdvertiseManager.repository

    /**
     * Each call overwrites the stored activity and repository, so the latest caller's activity is
     * the one later read through this object.
     */
    fun getInstance(_activity: AppCompatActivity, _repository: Repository): AdvertiseManager? {
        var instance = AdvertiseManager.instance

        AdvertiseManager.activity = _activity
        AdvertiseManager.repository = _repository

        if (!Repository.gaId.isNullOrEmpty()) {
            AdvertiseManager.gaId = Repository.gaId
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                AdIdFetcher { gaId -> AdvertiseManagerProvider.saveAdId(gaId) }.determineGaId()
            }
        }


        if (instance == null) {
            synchronized(this) {
                // A thread that lost the race returns the instance another thread just built. On a
                // first call with no saved ID, the outer, retry and fallback branches each launch
                // a fetch, so three background lookups run.
                instance = AdvertiseManager.instance
                AdvertiseManager.activity = _activity
                AdvertiseManager.repository = _repository

                if (!Repository.gaId.isNullOrEmpty()) {
                    AdvertiseManager.gaId = Repository.gaId
                } else {
                    CoroutineScope(Dispatchers.IO).launch {
                        AdIdFetcher { gaId -> AdvertiseManagerProvider.saveAdIdOnRetry(gaId) }.determineGaId()
                    }
                }


                if (instance == null) {
                    instance = AdvertiseManager()
                    AdvertiseManager.instance = instance
                    AdvertiseManager.activity = _activity
                    AdvertiseManager.repository = _repository

                    if (!Repository.gaId.isNullOrEmpty()) {
                        AdvertiseManager.gaId = Repository.gaId
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            AdIdFetcher { gaId -> AdvertiseManagerProvider.saveAdIdOnFallback(gaId) }.determineGaId()
                        }
                    }
                }
            }
        }

        return instance
    }
}
