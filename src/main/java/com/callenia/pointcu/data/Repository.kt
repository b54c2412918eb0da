/*
 * Connects the app to the reward server. The companion holds the shared data sources and exposes
 * stored flags and settings. Each instance method builds a request, calls remoteService, adjusts
 * the reply and caches parts of it through localDataSource. Every remote call has the same shape:
 * a SuccessResult returns its data object even when that object's result flag is false, and
 * anything else is cast to ErrorResult and rethrown as a plain Exception carrying only its
 * message. The sources are nullable statics that must be assigned before use; until then stored
 * values read as defaults, and most remote calls end in a failed cast and throw.
 */
package com.callenia.pointcu.data

import android.content.Context
import android.os.Build
import android.util.Log
import com.callenia.pointcu.data.model.AdConfig
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.model.StepResponse
import com.callenia.pointcu.data.model.RequestData.PostBenefitGame
import com.callenia.pointcu.data.model.RequestData.PostBenefitGameList
import com.callenia.pointcu.data.model.RequestData.RequestBenefitInfo
import com.callenia.pointcu.data.model.RequestData.RequestChartStep
import com.callenia.pointcu.data.model.RequestData.RequestHome
import com.callenia.pointcu.data.model.RequestData.RequestJoin
import com.callenia.pointcu.data.model.RequestData.RequestLocationBenefitInfo
import com.callenia.pointcu.data.model.RequestData.RequestLogin
import com.callenia.pointcu.data.model.RequestData.RequestMission
import com.callenia.pointcu.data.model.RequestData.RequestMissionTicketConfirm
import com.callenia.pointcu.data.model.RequestData.RequestMoneyBoxConfirm
import com.callenia.pointcu.data.model.RequestData.RequestNotice
import com.callenia.pointcu.data.model.RequestStep
import com.callenia.pointcu.data.model.RequestStepData
import com.callenia.pointcu.data.model.RequestStepList
import com.callenia.pointcu.data.model.RequestTicket
import com.callenia.pointcu.data.model.common.InspectionResponse
import com.callenia.pointcu.data.model.common.PlaceType
import com.callenia.pointcu.data.model.common.UiOrderResponse
import com.callenia.pointcu.data.model.event.BenefitListResponse
import com.callenia.pointcu.data.model.event.EventType
import com.callenia.pointcu.data.model.event.GameResponse
import com.callenia.pointcu.data.model.event.NasGameResponse
import com.callenia.pointcu.data.model.home.HomeResponse
import com.callenia.pointcu.data.model.home.JoinResponse
import com.callenia.pointcu.data.model.home.LoginDataVariant
import com.callenia.pointcu.data.model.home.LoginResponse
import com.callenia.pointcu.data.model.home.MissionResponse
import com.callenia.pointcu.data.model.home.MoneyBoxConfirmResponse
import com.callenia.pointcu.data.model.home.MoneyBoxResponse
import com.callenia.pointcu.data.model.home.SdkInfo
import com.callenia.pointcu.data.model.home.User
import com.callenia.pointcu.data.model.info.ChartStepResponse
import com.callenia.pointcu.data.model.info.StatisticPeriod
import com.callenia.pointcu.data.model.notice.NoticePopupInfo
import com.callenia.pointcu.data.model.notice.NoticePopupResponse
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.data.model.notice.NoticeResponse
import com.callenia.pointcu.data.model.point.PointResponse
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.step.QueryAllStepsTask
import com.callenia.pointcu.step.Step
import com.callenia.pointcu.step.StepDatabase
import com.callenia.pointcu.step.StepPreferences
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.util.AdLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Has no properties of its own; every instance method reads the shared sources in the companion,
 * so any number of instances behave the same.
 */
class Repository {
    companion object {
        /**
         * Picks one of three server roots from two stored flags: production unless useTestServer
         * is true. Under useTestServer, useTestAWSServer is read with a default of true, so only
         * an explicit false selects the staging root. Without localDataSource both reads are null,
         * which fails the == true checks and chooses production. Only the production branch logs.
         */
        fun getBaseUrl(): String {
            return if (localDataSource?.preferences?.getBooleanValue("useTestServer") == true) {
                if (localDataSource?.preferences?.getBooleanOrDefault("useTestAWSServer", true) == true) {
                    "https://aws.api.rewards.example"
                } else {
                    "https://stg.api.rewards.example"
                }
            } else {
                AdLog.logDebug("url", "https://api.rewards.example")
                "https://api.rewards.example"
            }
        }

        // Data Source
        var instance: Repository? = null
        /**
         * The remote, preference and device sources are process-wide and nullable; each accessor
         * below falls back to null, false or 0 while its source is unset, so nothing fails until a
         * remote call is made.
         */
        var remoteService: RemoteDataSource? = null
        var localDataSource: LocalPreferences? = null
        var resourceProvider: DeviceInfoProvider? = null
        // Sync Database
        var stepDatabase: StepDatabase? = null

        /**
         * Persisted through localDataSource and logged on each read and write; reads false when no
         * source is set.
         */
        var calleniaState: Boolean
            set(calleniaState) {
                AdLog.logDebug("repo", "saveCalleNiaState() $calleniaState")
                localDataSource?.setCalleniaState(calleniaState)
            }
            get() {
                val state = localDataSource?.isCalleniaState() ?: false
                AdLog.logDebug("repo", "loadCalleNiaState() $state")
                return state
            }

        val appMemberId: String?
            get() = localDataSource?.preferences?.getStringValue("appMemberId")

        val sdkInfo: SdkInfo?
            get() = localDataSource?.loadSdkInfo()

        /**
         * Gates postStepList and is rewritten from every successful login or join reply through
         * this setter; reads false without a source.
         */
        var isMemberRegistered: Boolean
            set(registered) {
                AdLog.logInfo("calleniaSDK.repo", "saveRegisterFlag() $registered")
                localDataSource?.setRegistered(registered)
            }
            get() {
                val registered = localDataSource?.isRegistered() ?: false
                AdLog.logInfo("calleniaSDK.repo", "isRegistered() $registered")
                return registered
            }

        fun setGaId(id: String) {
            localDataSource?.preferences?.putEntry("gaId", id)
        }

        val gaId: String?
            get() = localDataSource?.preferences?.getStringValue("gaId")

        val userInfo: User?
            get() = localDataSource?.loadUserInfo()

        val adsMediation: AdConfig?
            get() = localDataSource?.loadAdsMediation()

        /**
         * Rewrites the stored ad configuration: the first item whose placement matches gets the
         * new lastShowPriority, then the whole config is saved again. When no item matches, the
         * config is saved back unchanged; when nothing is stored, nothing is saved.
         */
        fun updateAdsPriority(placementType: AdPlacement, priority: AdPriority) {
            AdLog.logDebug("calleniaSDK.repository", "[ADS] updateAdsMediation caller $placementType, priority : $priority")
            localDataSource?.loadAdsMediation()?.let { mediation ->
                mediation.listData?.items?.firstOrNull { it.adsPlacementType == placementType }?.lastShowPriority = priority
                localDataSource?.saveAdsMediation(mediation)
            }
        }

        /**
         * Zero when no timestamp is stored or no source is set.
         */
        fun getAdsMediationLastRequest(): Long =
            localDataSource?.preferences?.getLongValue("adsMediationLastRequest") ?: 0L

        /**
         * Stores the current time in milliseconds; requestNoticePopup consults isPopNotToday on
         * the same source before calling the server.
         */
        fun savePopNotToday() {
            localDataSource?.preferences?.putEntry("popNotToday", System.currentTimeMillis())
        }

        fun setBatteryIgnoreDenied() {
            localDataSource?.preferences?.putEntry("alreadyBatteryIgnoreDenied", true)
        }

        fun setHealthDenyCount(count: Int) {
            localDataSource?.preferences?.putEntry("healthDenyCount", count)
        }

        /**
         * Null only when no source is set. The read is locked on the preferences object, the same
         * monitor initStepMissionCount uses. A cached 0 triggers one loadEntry for the key and a
         * second read; a JSONException there is ignored and 0 is returned, so 0 covers both no
         * stored count and an entry that failed to load.
         */
        fun getHealthDenyCount(): Int? {
            val preferences = localDataSource?.preferences ?: return null
            val key = "healthDenyCount"
            return synchronized(preferences) {
                var count = preferences.bundle.getInt(key)
                // a stored 0 is read again once after refreshing the key
                if (count == 0) {
                    try {
                        preferences.loadEntry(key)
                        count = preferences.bundle.getInt(key)
                    } catch (e: JSONException) {
                    }
                }
                count
            }
        }

        /**
         * getBaseUrl reads this flag on every call, so each later call picks its server root from
         * the new value.
         */
        fun setTestServer(use: Boolean) {
            localDataSource?.preferences?.putEntry("useTestServer", use)
        }

        fun setMobiwithStart(start: Boolean) {
            localDataSource?.preferences?.putEntry("mobiwithStart", start)
        }

        fun isMobiwithStart(): Boolean = localDataSource?.preferences?.getBooleanValue("mobiwithStart") ?: false

        /**
         * JvmStatic lets Java callers reach this and getMobiwithStartMillis as static methods on
         * Repository.
         */
        @JvmStatic
        fun saveMobiwithStartMillis() {
            localDataSource?.preferences?.putEntry("mobiwithStartMillis", System.currentTimeMillis())
        }

        @JvmStatic
        fun getMobiwithStartMillis(): Long =
            localDataSource?.preferences?.getLongValue("mobiwithStartMillis") ?: 0L

        /**
         * Written through setUseStepService but read directly from the useStepService key with a
         * default of false.
         */
        var serviceUse: Boolean
            set(use) {
                AdLog.logDebug("repo", "saveServiceUse() use : $use")
                localDataSource?.setUseStepService(use)
            }
            get() = localDataSource?.preferences?.getBooleanOrDefault("useStepService", false) ?: false

        /**
         * Returns nothing; its only effect is to run loadEntry for stepMissionCount under the
         * preferences lock when the cached value is 0, ignoring a JSONException.
         */
        fun initStepMissionCount() {
            val preferences = localDataSource?.preferences ?: return
            val key = "stepMissionCount"
            synchronized(preferences) {
                // a stored 0 is read again once after refreshing the key
                if (preferences.bundle.getInt(key) == 0) {
                    try {
                        preferences.loadEntry(key)
                        preferences.bundle.getInt(key)
                    } catch (e: JSONException) {
                    }
                }
            }
        }

        fun toggleDebugFlag() {
            localDataSource?.toggleDebug()
        }

        val toggleDebug: Boolean?
            get() = localDataSource?.preferences?.getBooleanOrDefault("toggleDebug", false)

        fun setDebugLog(use: Boolean) {
            localDataSource?.preferences?.putEntry("debugLog", use)
        }

        val debugLog: Boolean?
            get() = localDataSource?.preferences?.getBooleanOrDefault("debugLog", false)

        /**
         * Falls back to the fixed default color when the stored string is null or empty, so
         * callers always get a non-empty value.
         */
        val primaryColor: String
            get() {
                val color = localDataSource?.preferences?.getStringValue("primaryColor")
                return if (color.isNullOrEmpty()) "#f97269" else color
            }

        suspend fun loadStepList(): List<Step>? {
            val synchronizer = stepDatabase ?: return null
            // The database read runs on the IO dispatcher. Null when no stepDatabase is set.
            return withContext(Dispatchers.IO) {
                QueryAllStepsTask(synchronizer)()
            }
        }

        /**
         * Shortcut for the member variant of requestAdsMediation on the given instance; it throws
         * in the same cases.
         */
        suspend fun requestAdsMediationNow(repository: Repository): AdConfig? = repository.requestAdsMediation(true)
    }

    /**
     *  POST STEP LIST SYNC
     * */
    suspend fun postStepList(context: Context): StepResponse {
        // Unregistered members get a false result without touching the database or the network.
        if (isMemberRegistered.not()) {
            return StepResponse(result = false)
        }
        val stepList = loadStepList()
        // A null list also covers an unset stepDatabase, so both cases report an empty database.
        if (stepList.isNullOrEmpty()) {
            return StepResponse(result = false, resultMessage = "empty step database")
        }

        // Each stored Step becomes one RequestStepData with its date and count, in the order the
        // database returned them; toList hands postData a read-only copy.
        val data = mutableListOf<RequestStepData>()
        val postData = RequestStepList()
        stepList.forEach { step ->
            data.add(RequestStepData().apply {
                stepDate = step.date
                stepCount = step.step
            })
        }
        postData.list = data.toList()


        AdLog.initLogState(context);
        AdLog.writeFileLog(context, Log.DEBUG, "Repository", "postStepList() $postData")
        // With no remoteService the response is null, so the ErrorResult cast below throws instead
        // of returning.
        val response = remoteService?.stepList(postData)
        if (response is SuccessResult) {
            val result = response.data
            // Steps are deleted only after the server reports success, so a false result or a
            // thrown error leaves them stored for the next upload.
            if (result.result) {
                AdLog.logDebug("Repository", "postStepList response : $result")
                stepDatabase?.let {
                    it.deleteAllSteps()
                }
            }

            return result
        }

        // Any non-success reply surfaces as a generic Exception holding only the error's message,
        // so callers cannot tell remote failures from other exceptions by type.
        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  HOME API
     * */
    suspend fun requestHome(context: Context, postData: RequestHome): HomeResponse {
        // Fills the home request from local step data and the device before sending: total steps,
        // duration, today's date as yyyy-MM-dd in the default time zone and locale, model, OS
        // release, carrier and the stored gaId.
        val stepPrefs = StepPreferences(context);

        val postTime = stepPrefs.getTodayStepTime();
        // todayStepTime is in milliseconds and is sent as seconds. Without a stored time, the
        // duration is estimated at 0.76 seconds per step of the stored total that is sent, so
        // 1,000 steps give 760.
        val postDuration = if (postTime != 0L) {
            postTime / 1000;
        } else {
            (stepPrefs.getTotalSteps() * 0.76).toLong();
        }
        postData.totalStep = stepPrefs.getTotalSteps();
        postData.totalDuration = postDuration;
        postData.date =
            SimpleDateFormat("yyyy-MM-dd").format(Date(Calendar.getInstance().timeInMillis));
        // Without resourceProvider the model is sent as none and the carrier as K; a missing gaId
        // is sent as an empty string.
        postData.modelName = resourceProvider?.getDeviceName() ?: "none";
        postData.osVersion = Build.VERSION.RELEASE;
        postData.carrier = resourceProvider?.getCarrierCode() ?: "K";
        postData.gaid = gaId.orEmpty();

        AdLog.logDebug("Repository", "requestHome() $postData")

        // mission initialize
        requestMissionInitialize()

        // By this point requestMissionInitialize has finished. Any exception it throws ends
        // requestHome before home is called, and of its reply only the mission info it saved is
        // kept.
        val response = remoteService?.home(postData)

        if (response is SuccessResult) {
            val result = response.data
            // User and sdk info are saved only on a true result and are passed on even when data
            // or its fields are null; shopType is stored only when present.
            if (result.result) {
                AdLog.logDebug("Repository", "requestHome response : $result")
                localDataSource?.saveUserInfo(result.data?.user);
                localDataSource?.saveSdkInfo(result.data?.sdkInfo);

                result.data?.sdkInfo?.shopType?.let {
                    localDataSource?.setShopType(it);
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  POST STEP API
     * */
    suspend fun postSteps(context: Context, step: RequestStep?): StepResponse {
        // Builds a fallback request from today's stored totals; it is sent only when the caller
        // passes no step.
        val stepPrefs = StepPreferences(context);
        val postTotal = stepPrefs.getTotalSteps();
        val postTime = stepPrefs.getTodayStepTime();
        // Same duration rule as requestHome: milliseconds become seconds, or 0.76 seconds per
        // step is used when no time is stored.
        val postDuration = if (postTime != 0L) {
            postTime / 1000;
        } else {
            (postTotal * 0.76).toLong();
        }

        val date =
            SimpleDateFormat("yyyy-MM-dd").format(Date(Calendar.getInstance().timeInMillis));
        val postData = RequestStep(totalStep = postTotal, totalDuration = postDuration, date = date)

        // A caller-supplied step with zero duration is completed in place with the 0.76 estimate,
        // e.g. 2,000 steps give 1,520, so the caller's object is changed.
        if (step != null && step.totalDuration == 0L) {
            step.totalDuration = (step.totalStep * 0.76).toLong();
        }

        AdLog.initLogState(context);
        AdLog.writeFileLog(context, Log.DEBUG, "Repository", "postSteps() ${step ?: postData}")

        // The caller's step wins over the locally built one; the file log above records whichever
        // one is sent.
        val response = remoteService?.step(step ?: postData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "postSteps response : $result")
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     * Sends the stored mission id with today's total steps. The id check comes after the request
     * is built but before any network call, so a missing mission or an id of 0 throws without
     * contacting the server.
     */
    suspend fun requestMission(context: Context): MissionResponse {
        val missionInfo = localDataSource?.loadMissionInfo()
        val stepPrefs = StepPreferences(context)
        val requestData = RequestMission()

        requestData.totalStep = stepPrefs.getTotalSteps()
        requestData.id = missionInfo?.id ?: 0

        if (missionInfo == null || missionInfo.id == 0) {
            throw Exception("미션 정보가 없습니다.")
        }

        val response = remoteService?.mission(requestData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestMission response : $result")

                // On a true result the mission data gets its derived count and is saved, and then
                // its schedule is marked: the first ticketCount entries are issued, the first
                // ticketUseCount are completed, and the entry right after the used ones is
                // enabled. Example: ticketCount 3, ticketUseCount 1 and five entries give
                // ticketCurrentCount 2, entries 0 to 2 issued, entry 0 complete and entry 1
                // enabled. saveMissionInfo runs before the flags are set.
                result.data?.apply {
                    ticketCurrentCount = ticketCount - ticketUseCount
                    localDataSource?.saveMissionInfo(this)

                    try {
                        val scheduleList = scheduleList
                        // An index past the list's end, for example ticketUseCount equal to the
                        // size or ticketCount above it, throws inside the try and the empty catch
                        // drops it, leaving the flags set up to that point.
                        if (!scheduleList.isNullOrEmpty() && scheduleList.size >= ticketUseCount) {
                            if (ticketCount > 0) {
                                for (i in 0..ticketCount - 1) {
                                    scheduleList[i].isIssued = true
                                }
                            }
                            if (ticketUseCount > 0) {
                                for (i in 0..ticketUseCount - 1) {
                                    scheduleList[i].isComplete = true
                                }
                            }
                            scheduleList[ticketUseCount].enableFirst = true
                        }
                    } catch (e: Exception) {}
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     * Has the same mission id precondition as requestMission, but the request carries a nonce and
     * a hash instead of step data.
     */
    suspend fun requestMissionTicketConfirm(): MissionResponse {
        val missionInfo = localDataSource?.loadMissionInfo()
        val requestData = RequestMissionTicketConfirm()

        requestData.id = missionInfo?.id ?: 0

        if (missionInfo == null || missionInfo.id == 0) {
            throw Exception("미션 정보가 없습니다.")
        }

        // The hash input is the mission id, a nonce from System.nanoTime, the user id and the
        // stored authToken, joined with no separators. For example, id 12, nonce 5000, user 7 and
        // token abc give 1250007abc. A missing user turns the id into the text null, and a missing
        // token into an empty string. The nonce is also sent as encId.
        val userId = userInfo?.id.toString()
        val token = localDataSource?.preferences?.getStringValue("authToken").orEmpty()
        val nonce = System.nanoTime().toString()
        val sha256 = "${requestData.id}${nonce}$userId$token".sha256Hex()

        requestData.encId = nonce
        requestData.sha256 = sha256

        val response = remoteService?.missionTicketConfirm(requestData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestMissionTicketConfirm response : $result")

                // Applies the same derived count and schedule marking as requestMission, including
                // the swallowed index errors.
                result.data?.apply {
                    ticketCurrentCount = ticketCount - ticketUseCount
                    localDataSource?.saveMissionInfo(this)

                    try {
                        val scheduleList = scheduleList
                        if (!scheduleList.isNullOrEmpty() && scheduleList.size >= ticketUseCount) {
                            if (ticketCount > 0) {
                                for (i in 0..ticketCount - 1) {
                                    scheduleList[i].isIssued = true
                                }
                            }
                            if (ticketUseCount > 0) {
                                for (i in 0..ticketUseCount - 1) {
                                    scheduleList[i].isComplete = true
                                }
                            }
                            scheduleList[ticketUseCount].enableFirst = true
                        }
                    } catch (e: Exception) {}
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     * Unlike the other remote calls here, this one switches to the IO dispatcher for the network
     * request.
     */
    suspend fun requestTicketCount(): MoneyBoxResponse {
        val response = remoteService?.let {
            withContext(Dispatchers.IO) {
                it.moneyBoxDetail();
            }
        };

        if (response is SuccessResult) {
            val result = response.data;
            if (result.result) {
                // enableCount is limitCount minus useCount, e.g. 5 and 2 give 3, and is set only
                // on a true result.
                result.data?.apply {
                    enableCount = limitCount - useCount;
                }
            }

            return result;
        }

        response as ErrorResult;
        throw Exception(response.exception.message);
    }

    suspend fun requestMoneyBoxConfirm(moneyBoxId: Int, scheduleId: Int): MoneyBoxConfirmResponse {
        val requestData = RequestMoneyBoxConfirm().apply {
            this.moneyBoxId = moneyBoxId
            this.scheduleId = scheduleId
        }

        // Hashed like requestMissionTicketConfirm, but the input is moneyBoxId, scheduleId, nonce,
        // user id and token, e.g. 3, 8, 5000, 7 and abc give 3850007abc.
        val userId = userInfo?.id.toString()
        val token = localDataSource?.preferences?.getStringValue("authToken").orEmpty()
        val nonce = System.nanoTime().toString()
        val sha256 = "${requestData.moneyBoxId}${requestData.scheduleId}$nonce$userId$token".sha256Hex()

        requestData.encId = nonce
        requestData.sha256 = sha256

        val response = remoteService?.moneyBoxConfirm(requestData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                result.data?.apply {
                    enableCount = limitCount - useCount
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     * Fetches the current mission with no request data and stores it with the same derived count
     * and schedule marking; requestHome awaits this before every home request.
     */
    suspend fun requestMissionInitialize(): MissionResponse {
        val response = remoteService?.let {
            it.missionDetail()
        };

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                result.data?.apply {
                    ticketCurrentCount = ticketCount - ticketUseCount;
                    localDataSource?.saveMissionInfo(this);

                    try {
                        val scheduleList = scheduleList
                        if (!scheduleList.isNullOrEmpty() && scheduleList.size >= ticketUseCount) {
                            if (ticketCount > 0) {
                                for (i in 0..ticketCount - 1) {
                                    scheduleList[i].isIssued = true
                                }
                            }
                            if (ticketUseCount > 0) {
                                for (i in 0..ticketUseCount - 1) {
                                    scheduleList[i].isComplete = true
                                }
                            }
                            scheduleList[ticketUseCount].enableFirst = true
                        }
                    } catch (e: Exception) {}

                    AdLog.logDebug("Repository", "requestMissionInitialize response : $result")
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    suspend fun requestMyPoint(): PointResponse {
        val response = remoteService?.let {
            it.pointSummary()
        };

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestMyPoint response : $result")
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     * isMember is only passed on to RemoteFetcher.fetchFromRemote; requestAdsMediationNow passes
     * true and getAdsMediation passes false.
     */
    suspend fun requestAdsMediation(isMember:Boolean): AdConfig {
        val response = remoteService?.let {
            RemoteFetcher.fetchFromRemote(it, isMember);
        };

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestAdsMediation response : $result")

                // Each item's caller code is parsed into its placement, and its priority items are
                // numbered 0, 1, 2 in list order, starting again at 0 for each item. A null code
                // leaves adsType null. The config is saved only when the result is true and
                // listData is present, so updateAdsPriority works on the last such reply.
                result.listData?.let { listData ->
                    listData.items.forEach { adsItem ->
                        adsItem.adsPlacementType = AdPlacement.parse(adsItem.adsCallerCode);

                        // priority
                        var priority = 0;
                        adsItem.priorityItems.forEach { priorityItem ->
                            priorityItem.adsType = priorityItem.code?.let { PopcornAdType.parse(it) };
                            priorityItem.priorityIndex = priority++;
                        }
                    }
                    localDataSource?.saveAdsMediation(result);
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     * requestAdsMediation(false) for callers off the main thread: onSuccess gets the config when
     * its result is true, onFailure the error code and message otherwise.
     */
    fun getAdsMediation(onSuccess: (AdConfig) -> Unit, onFailure: (Int, String?) -> Unit) {
        try {
            // runBlocking blocks the calling thread until the request finishes. A thrown error,
            // including the cast failure when remoteService is missing, reaches onFailure with
            // code -1 and the exception's message.
            val mediation = runBlocking { requestAdsMediation(false) }
            if (mediation.result) onSuccess(mediation) else onFailure(mediation.errorCode, mediation.errorMessage)
        } catch (e: Exception) {
            onFailure(-1, e.message)
        }
    }

    suspend fun requestLogin(): LoginResponse {
        // Identifies the device by the stored member id and gaId, each sent as an empty string
        // when absent.
        val requestData = RequestLogin(
                memberId = localDataSource?.getAppMemberId().orEmpty(),
                gaid = localDataSource?.getGaId().orEmpty()
        )

        val response = remoteService?.login(requestData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestLogin response : $result")
                result.data?.apply {
                    // A null or empty token leaves the previously set token as it is.
                    if (!token.isNullOrEmpty()) {
                        localDataSource?.setAuthToken(token);
                    }
                    // Goes through the isMemberRegistered setter, which persists the flag.
                    isMemberRegistered = isRegistered;
                    // The data gathering id is stored only when non-empty; requestJoin later sends
                    // the stored code as dataGatheringCode.
                    if (dataGatheringId.isNotEmpty()) {
                        localDataSource?.setDataGatheringCode(dataGatheringId);
                    }

                    localDataSource?.saveLoginInfo(this)
                    AdLog.logDebug("Repository", "load LoginInfo : ${localDataSource?.loadLoginInfo()}")
                }
            }

            // The file log is written for every successful transport reply, even with a false
            // result; then data may be null and the logged flag is null.
            AdLog.initLogState(resourceProvider?.context);
            AdLog.writeFileLog(resourceProvider?.context, Log.DEBUG, "repository", "requestLogin isRegistered : ${result.data?.isRegistered}");

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    suspend fun requestJoin(activity: BaseActivity, email: String?): JoinResponse {
        // Sends the stored member profile with this app's package name; age falls back to 0 when
        // missing or empty, and the other fields fall back to empty strings.
        val requestData = RequestJoin(
                memberId = localDataSource?.getAppMemberId().orEmpty(),
                packageCode = activity.packageName,
                gaid = localDataSource?.getGaId().orEmpty(),
                gender = localDataSource?.getAppMemberGender().orEmpty(),
                email = email.orEmpty(),
                birth = localDataSource?.getAppMemberBirth().orEmpty(),
                age = localDataSource?.getAppMemberAge().takeUnless { it.isNullOrEmpty() } ?: "0",
                dataGatheringCode = localDataSource?.getDataGatheringCode().orEmpty()
        )

        val response = remoteService?.join(requestData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestJoin response : $result")
                result.data?.apply {
                    if (!token.isNullOrEmpty()) {
                        localDataSource?.setAuthToken(token!!);
                    }
                    isMemberRegistered = isRegistered;
                    if (dataGatheringId.isNotEmpty()) {
                        localDataSource?.setDataGatheringCode(dataGatheringId);
                    }
                    // Copies the join reply's fields into a LoginDataVariant so saveLoginInfo
                    // receives the same kind of value after a join as after a login.
                    val loginVariant = LoginDataVariant(
                            token = token,
                            dataGatheringId = dataGatheringId,
                            dataGatheringName = dataGatheringName,
                            isRegistered = isRegistered,
                            authLevel = authLevel,
                            guideUrl = guideUrl,
                    );
                    localDataSource?.saveLoginInfo(loginVariant)
                    AdLog.logDebug("Repository", "load LoginInfo : ${localDataSource?.loadLoginInfo()}")
                }
            }

            AdLog.initLogState(resourceProvider?.context);
            AdLog.writeFileLog(resourceProvider?.context, Log.DEBUG, "repository", "requestLogin isRegistered : ${result.data?.isRegistered}");

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  BenefitGameList API
     * */
    suspend fun requestGameList(ruleCode: String): BenefitListResponse {
        // eventType is derived from each item's type string, and only on a true result.
        val postData = PostBenefitGameList(ruleCode);

        val response = remoteService?.benefitGameList(postData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestGameList response : $result")
                result.data?.dataList?.forEach {
                    it.eventType = EventType.Companion.parse(it.type);
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  BenefitInfo (Game) API
     * */
    suspend fun requestBenefitInfo(mId: Int, adsUid: String?): GameResponse {
        // A non-empty adsUid selects the location endpoint and is sent as its type; otherwise the
        // numeric id goes to the plain benefit endpoint.
        val response = if (adsUid.isNullOrEmpty()) {
            remoteService?.benefitInfo(RequestBenefitInfo(id = mId));
        } else {
            remoteService?.locationBenefitInfo(RequestLocationBenefitInfo(type = adsUid));
        }

        if (response is SuccessResult) {
            val result = response.data
            AdLog.logDebug("Repository", "requestBenefitInfo response : $result")
            if (result.result) {
                // On a true result the server's image path is prefixed with a server root chosen
                // from test-server flags in the same pattern as getBaseUrl.
                val baseUrl = if (localDataSource?.isUseTestServer() == true) {
                    if (localDataSource?.isUseTestAWSServer() == true) {
                        "https://aws.api.rewards.example";
                    } else {
                        "https://stg.api.rewards.example";
                    }
                } else {
                    "https://api.rewards.example";
                }
                result.data?.scratchImgUrl = baseUrl + result.data?.scratchImgUrl;
            }

            // reset ticket counts for result code 1706
            if (result.resultCode == "1706" && result.data != null)  {
                result.data!!.ticketUseCount = 0;
                result.data!!.ticketGetCount = 0;
            }

            // calculate current ticket count
            result.data?.apply {
                // Runs for every successful transport reply, whatever its result flag: e.g. 4
                // received and 1 used give 3, and after the 1706 reset it is 0.
                ticketCurrentCount = ticketGetCount - ticketUseCount;
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  Ticket API
     * */
    suspend fun requestTicket(mId: Int): GameResponse {
        // Derives the ticket count as in requestBenefitInfo, but only on a true result.
        val response = remoteService?.let {
            it.ticket(RequestTicket(id = mId));
        };

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestTicket response : $result")
                result.data?.apply {
                    ticketCurrentCount = ticketGetCount - ticketUseCount;
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  BenefitGame API
     * */
    suspend fun postBenefitGame(mId: Int, index: Int, submitToken: String): GameResponse {
        // Hashes mId, nonce, user id and token with no separators, as in the other confirm calls;
        // index is sent as point and submitToken as type.
        val userId = userInfo?.id.toString()
        val token = localDataSource?.preferences?.getStringValue("authToken").orEmpty()
        val nonce = System.nanoTime().toString()
        val sha256 = "$mId$nonce$userId$token".sha256Hex()
        val postData = PostBenefitGame(id = mId, point = index,
                type = submitToken, encId = nonce, sha256 = sha256);

        val response = remoteService?.benefitGame(postData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "postBenefitGame response : $result")
                result.data?.apply {
                    ticketCurrentCount = ticketGetCount - ticketUseCount;
                }
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  ChartStep API
     * */
    suspend fun requestChartStep(beginDate: String, endDate: String, period: StatisticPeriod): ChartStepResponse {
        // The period contributes only its key to the request.
        val requestData = RequestChartStep(beginDate, endDate, period.key)
        val response = remoteService?.chartStep(requestData);

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestChartStep response : $result")
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  NoticePopup API
     * */
    suspend fun requestNoticePopup(): NoticePopupResponse? {
        // With no localDataSource the popup stays enabled. A null return means the pop-not-today
        // state was set and no request was made, which differs from a reply whose result is false.
        val enable = localDataSource?.isPopNotToday()?.not() ?: true;
        AdLog.logDebug("Repository", "requestNoticePopup() enable : $enable");
        if (enable.not()) {
            return null;
        }

        val response = remoteService?.let {
            it.noticePopup();
        };

        if (response is SuccessResult) {
            val result = response.data;
            if (result.result) {
                AdLog.logDebug("Repository", "requestNoticePopup response : $result")

                // Items are reordered with positionTopYn Y first and N after, each group in server
                // order, and any other value is dropped. Example: N1, Y1, N2, Y2 becomes Y1, Y2,
                // N1, N2.
                val origins = arrayListOf<NoticePopupInfo>();
                result.data?.items?.let { itemPopupTop ->
                    for (item in itemPopupTop) {
                        if (item.positionTopYn == "Y") {
                            origins.add(item);
                        }
                    }
                }

                result.data?.items?.let { itemPopupBottom ->
                    for (item in itemPopupBottom) {
                        if (item.positionTopYn == "N") {
                            origins.add(item);
                        }
                    }
                }

                result.data?.items = origins.toList();
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  Inspection API
     * */
    suspend fun requestInspection(): InspectionResponse {
        val response = remoteService?.let {
            it.inspection();
        };

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestInspection response : $result")
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  UI Order API
     * */
    suspend fun requestUiOrder(position: PlaceType): UiOrderResponse {
        // The reply is logged and returned without checking its result flag.
        AdLog.logDebug("Repository", "requestUiOrder $position");
        val response = remoteService?.let {
            it.uiOrder(position);
        };

        if (response is SuccessResult) {
            val result = response.data
            AdLog.logDebug("Repository", "requestUiOrder response : $result")

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  NAS Game URL Request
     * */
    suspend fun requestNasGameUrl(nasURL: String): NasGameResponse {
        // nasURL is passed as a path to requestByPath; the reply data is returned as is, with no
        // result check or post-processing.
        AdLog.logDebug("repo","requestNasGameUrl() url $nasURL");
        val response = remoteService?.let {
            it.requestByPath(nasURL)
        };
        AdLog.logDebug("repo","requestNasGameUrl response $response");

        if (response is SuccessResult) {
            return response.data;
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }

    /**
     *  Notice API
     * */
    suspend fun requestNotice(page: Int, size: Int, boardType: String): NoticeResponse {
        // RequestNotice takes boardType first, then page and size.
        val requestData = RequestNotice(boardType, page, size)

        val response = remoteService?.notice(requestData)

        if (response is SuccessResult) {
            val result = response.data
            if (result.result) {
                AdLog.logDebug("Repository", "requestNotice response : $result")

                // Every item is tagged with the requested boardType. Items whose popupYn is not N
                // are dropped, and the rest are ordered top items first. Example: A(Y,N), B(N,N),
                // C(Y,Y), D(Y,N) become A, D, B.
                val origins = arrayListOf<NoticeInfo>();
                result.data?.items?.let { itemTypeTop ->
                    for (item in itemTypeTop) {
                        item.type = boardType;
                        if (item.positionTopYn == "Y" && item.popupYn == "N") {
                            origins.add(item);
                        }
                    }
                }

                result.data?.items?.let { itemTypeBottom ->
                    for (item in itemTypeBottom) {
                        item.type = boardType;
                        if (item.positionTopYn == "N" && item.popupYn == "N") {
                            origins.add(item);
                        }
                    }
                }

                result.data?.items = origins.toList();
            }

            return result
        }

        response as ErrorResult
        throw Exception(response.exception.message)
    }
}
