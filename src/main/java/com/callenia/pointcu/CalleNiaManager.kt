/*
 * Keeps one shared CalleNiaState for the process and, on every call to either getInstance method,
 * refreshes the appContext, repository and AdPopcornSSP setup held in CalleNiaState's companion.
 * The companion functions here read and write those same shared fields: createRepository reuses
 * RepositoryProvider's repository or builds one, and initAdPopcorn needs appContext, which is why
 * each getInstance call assigns it before calling them. requestAdsMediationIfMissing loads ad
 * mediation settings into SspConfig on an IO coroutine when Repository.adsMediation is not yet
 * set. The callback functions pass game and ad events on to the listeners stored in CalleNiaState.
 */
package com.callenia.pointcu

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.CalleNiaState.Companion.adListener
import com.callenia.pointcu.CalleNiaState.Companion.adType
import com.callenia.pointcu.CalleNiaState.Companion.appContext
import com.callenia.pointcu.CalleNiaState.Companion.currentActivity
import com.callenia.pointcu.CalleNiaState.Companion.finishListener
import com.callenia.pointcu.CalleNiaState.Companion.gameListener
import com.callenia.pointcu.CalleNiaState.Companion.instance
import com.callenia.pointcu.CalleNiaState.Companion.repository
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.AdPopcornSSP
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry point that creates the shared CalleNiaState and keeps the process-wide context, repository
 * and ad SDK set up.
 */
class CalleNiaManager {

    /**
     * Sets appContext, then runs createRepository and initAdPopcorn on every call, even when a
     * state already exists. These steps run again inside the lock and after the state is created.
     */
    fun getInstanceWithContext(context: Context): CalleNiaState {
        var state = instance

        // appContext must be set before the two calls below because both read it: initAdPopcorn
        // does nothing while it is null, and createRepository dereferences it once a repository
        // exists.
        appContext = context.applicationContext

        createRepository()
        initAdPopcorn()

        // Only a caller that finds instance null takes the lock. Inside it the check is repeated
        // so that just one CalleNiaState is created.
        if (state == null) {
            synchronized(this) {
                state = instance

                appContext = context.applicationContext

                createRepository()
                initAdPopcorn()

                if (state == null) {
                    state = CalleNiaState()
                    instance = state

                    appContext = context.applicationContext

                    createRepository()
                    initAdPopcorn()
                }
            }
        }

        // state cannot be null here: it was either read from instance or assigned inside the lock,
        // so the !! holds.
        return state!!
    }

    /**
     * Uses the same double-checked creation as getInstanceWithContext and also records the
     * activity as currentActivity. A BaseActivity is never recorded, so currentActivity then keeps
     * its earlier value. createRepository prefers currentActivity over appContext as the Context
     * it builds from.
     */
    fun getInstanceWithActivity(activity: AppCompatActivity): CalleNiaState {
        var state = instance

        // BaseActivity가 아닌 경우에만 currentActivity 설정
        if (activity !is BaseActivity) {
            currentActivity = activity
        }

        appContext = activity.applicationContext

        createRepository()
        initAdPopcorn()

        if (state == null) {
            synchronized(this) {
                state = instance

                // BaseActivity가 아닌 경우에만 currentActivity 설정
                if (activity !is BaseActivity) {
                    currentActivity = activity
                }

                appContext = activity.applicationContext

                createRepository()
                initAdPopcorn()

                if (state == null) {
                    state = CalleNiaState()
                    instance = state

                    // BaseActivity가 아닌 경우에만 currentActivity 설정
                    if (activity !is BaseActivity) {
                        currentActivity = activity
                    }

                    appContext = activity.applicationContext

                    createRepository()
                    initAdPopcorn()
                }
            }
        }

        return state!!
    }


    companion object {
        /**
         * Initializes AdPopcornSSP against appContext with SspInitListener as the callback. With
         * appContext null nothing happens. The isInitialized check keeps the repeated calls from
         * the getInstance methods from initializing it again.
         */
        @JvmStatic
        fun initAdPopcorn(): Unit {
            appContext?.let {
                if (!AdPopcornSSP.isInitialized(it)) {
                    AdPopcornSSP.init(it, SspInitListener())
                }
            }
        }

        /**
         * Takes the repository that RepositoryProvider already holds, if there is one, and
         * re-initializes its sources with appContext. Otherwise it builds a repository from
         * currentActivity, or from appContext when no activity is set, with remote,
         * preferences-backed local and device-info sources. A failure while building, including a
         * null context reaching the !!, is logged and leaves repository null, so callers must
         * still handle a missing repository.
         */
        @JvmStatic
        fun createRepository() {
            val context = currentActivity ?: appContext

            // 레포지토리 가져온다.
            repository = RepositoryProvider.repositoryOrNull

            // 레포지토리가 null 이 아니면 종료
            if (repository != null) {
                // This path is outside the try, so a null appContext throws here straight to the
                // caller.
                RepositoryProvider.initSources(appContext!!)
                return
            }

            // 여기왔다면 레포토리는 null 이므로 생성
            try {
                repository = RepositoryProvider.createRepository(
                    context!!,
                    RemoteDataSource(context),
                    LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache")),
                    DeviceInfoProvider(context)
                )
            }
            catch (ex: Exception) {
                AdLog.logError("CalleNiaManager", "createRepository::exception ${ex.message}")
            }
        }

        /**
         * Used by CalleNiaState before it reads values from Repository; it runs the same code as
         * createRepository.
         */
        @JvmStatic
        internal fun refreshRepository(): Unit {
            createRepository()
        }

        @JvmStatic
        fun getCurrentActivity(): AppCompatActivity? = currentActivity

        @JvmStatic
        fun getRepository(): Repository? = repository

        /**
         * AdsMediation 조회 성공 리스너
         */
        private val adsMediationRequest = { response: (Boolean) -> Unit ->
            val repository = repository


            if (null == repository) false else {
                // Runs only when a repository exists; with none, the lambda yields false and
                // response is never called. On success, every mediation field is copied into
                // SspConfig before response(true).
                repository.getAdsMediation(
                    onSuccess = { mediation ->
                        AdLog.logDebug("CalleNiaManager", "requestAdsMediation() onSuccess() mediation : $mediation")

                        SspConfig.setUseGoogle(mediation.google)
                        SspConfig.setRansCode(mediation.ransCode)
                        SspConfig.setAppKey(mediation.appKey)
                        SspConfig.setAppSession(mediation.appSession)
                        SspConfig.setCodeKey(mediation.codeKey)
                        SspConfig.setSession(mediation.session)

                        AdLog.logDebug("CalleNiaManager", "requestAdsMediation() onSuccess() ssp config : ${SspConfig.INSTANCE}")
                        response(true)
                    },
                    onFailure = { errorCode, message ->
                        AdLog.writeLog(Log.ERROR, "CalleNiaManager", "requestAdsMediation() onFailure() error : errorCode : $errorCode, message : $message")

                        if (errorCode == 281) {
                            // Error code 281 leaves SspConfig unchanged and never calls response,
                            // so the caller's callback does not run at all for that code.
                            return@getAdsMediation
                        }
                        else {
                            // Any other failure clears the stored SspConfig values before
                            // reporting false.
                            SspConfig.clear()
                            response(false)
                        }
                    }
                )

                // true only means the request was started, not that it succeeded;
                // requestAdsMediationIfMissing does not read this value.
                true
            }
        }

        /**
         * Answers true at once on the calling thread when mediation is already stored. Otherwise
         * it fetches on a new Dispatchers.IO coroutine, so response may arrive on a background
         * thread; requestAd copes with this by going through showAdOnUiThread.
         */
        @JvmStatic
        fun requestAdsMediationIfMissing(response: (Boolean) -> Unit) {
            // Without a repository the stored mediation counts as absent and a fetch is launched.
            // adsMediationRequest then finds no repository, so response is never called.
            val adsMediation = if (repository == null) null else {
                Repository.adsMediation
            }

            AdLog.logDebug("CalleNiaManager", "requestAdsMediation() alreadyMediation : $adsMediation")

            // 이전에 조회됐으면 바로 리턴
            if (null != adsMediation) {
                response(true)
            }
            else {
                CoroutineScope(Dispatchers.IO).launch {
                    adsMediationRequest(response)
                }
            }
        }

        @JvmStatic
        fun setFinishListener(listener: Point4u.OnPoint4UFinishListener) {
            finishListener = listener
        }

        /**
         * Reaches the gameListener stored by showRoulette or showLottery; nothing happens when
         * none is set.
         */
        @JvmStatic
        fun notifyGameLoadFail(status: Int, errorMessage: String): Unit {
            gameListener?.onGameLoadFail(status, errorMessage)
        }

        @JvmStatic
        fun notifyGameComplete(status: Int): Unit {
            gameListener?.onGameComplete(status)
        }

        /**
         * Each ad callback passes the adType stored by CalleNiaState.requestAd to the adListener
         * registered in that same call. from only labels the log line.
         */
        @JvmStatic
        fun callbackAdShow(from: String): Unit {
            AdLog.logInfo("calleniaSDK", "[ADS] callbackAdShow from $from")
            adListener?.onPoint4uAdShow(adType)
        }

        @JvmStatic
        fun callbackAdFail(from: String): Unit {
            AdLog.logInfo("calleniaSDK", "[ADS] callbackAdFail from $from")
            adListener?.onPoint4uAdFail(adType)
        }

        @JvmStatic
        fun callbackAdClose(from: String): Unit {
            AdLog.logInfo("calleniaSDK", "[ADS] callbackAdClose from $from")
            adListener?.onPoint4uAdClose(adType)
        }

        @JvmStatic
        fun callbackAdEarned(): Unit {
            AdLog.logInfo("calleniaSDK", "[ADS] callbackAdEarned from onUserEarnedReward()")
            adListener?.onPoint4uAdEarned(adType)
        }

        @JvmStatic
        fun callbackAdClick(from: String): Unit {
            AdLog.logInfo("calleniaSDK", "[ADS] callbackAdClick from $from")
            adListener?.onPoint4uAdClick(adType)
        }
    }
}
