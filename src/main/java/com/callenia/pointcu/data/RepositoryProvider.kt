/*
 * Creates and exposes the single Repository, whose data sources are held in static fields on
 * Repository rather than in the instance. createRepository must run first, and initSources can
 * later refill any source left null. repositoryOrNull hands out the instance only once all four
 * sources are set. localSource and localPreferences read the same field.
 */
package com.callenia.pointcu.data

import android.content.Context
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.step.StepDatabase

object RepositoryProvider {

    /**
     * Yields null whenever any source is missing, even if an instance already exists, so callers
     * get no partly wired repository.
     */
    val repositoryOrNull: Repository?
        get() = if (Repository.remoteService != null && Repository.localDataSource != null && Repository.resourceProvider != null && Repository.stepDatabase != null) {
            Repository.instance
        } else null

    val localSource: LocalPreferences?
        get() = Repository.localDataSource

    val localPreferences: LocalPreferences?
        get() = Repository.localDataSource

    fun createRepository(
        context: Context,
        remoteDataSource: RemoteDataSource,
        localDataSource: LocalPreferences,
        resourceDataSource: DeviceInfoProvider
    ): Repository {
        // Double-checked so that only one repository is ever created
        return Repository.instance ?: synchronized(this) {
            // When an instance already exists, the passed sources are ignored and the existing
            // repository is returned unchanged.
            Repository.instance ?: run {
                val newRepo = Repository()

                Repository.remoteService = remoteDataSource
                Repository.localDataSource = localDataSource
                Repository.resourceProvider = resourceDataSource
                Repository.stepDatabase = StepDatabase.getInstance(context)

                // Assigned only after all four sources are set, so a non-null instance means this
                // setup block has finished.
                Repository.instance = newRepo
                newRepo
            }
        }
    }

    /**
     * Does nothing before createRepository has run; after that it rebuilds only the sources that
     * are null and leaves the others in place.
     */
    fun initSources(context: Context) {
        if (Repository.instance != null && Repository.remoteService == null) {
            Repository.remoteService = RemoteDataSource(context)
        }
        if (Repository.instance != null && Repository.localDataSource == null) {
            Repository.localDataSource =
                LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache"))
        }
        if (Repository.instance != null && Repository.resourceProvider == null) {
            Repository.resourceProvider = DeviceInfoProvider(context)
        }
        if (Repository.instance != null && Repository.stepDatabase == null) {
            Repository.stepDatabase = StepDatabase.getInstance(context)
        }
    }
}
