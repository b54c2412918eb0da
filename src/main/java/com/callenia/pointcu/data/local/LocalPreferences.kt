/*
 * Keeps the SDK's local state in a LocalPrefsStore key-value store: flags and strings are written
 * and read directly under fixed keys, while model objects (user, SDK info, login, mission, ad
 * config) are turned into JSON with Gson and parsed back on load. Each save/load pair shares one
 * key, and the JSON loaders return null when the key is missing, empty or fails to parse.
 * Notification intents are kept as a class name plus a pipe-delimited extras string, then rebuilt
 * against the app's own package name. Saving the ad config first reads the stored one through
 * RepositoryProvider.localSource so that per-placement values are carried forward.
 */
package com.callenia.pointcu.data.local

import android.content.Context
import android.content.Intent
import android.util.Log
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.model.AdConfig
import com.callenia.pointcu.data.model.home.LoginDataVariant
import com.callenia.pointcu.data.model.home.MissionData
import com.callenia.pointcu.data.model.home.SdkInfo
import com.callenia.pointcu.data.model.home.User
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import com.google.gson.Gson

/**
 * The context is used only to supply the package name when notification intents are rebuilt; the
 * underlying store is public, so callers can reach keys this class does not wrap.
 */
class LocalPreferences(
    private val context: Context,
    val preferences: LocalPrefsStore
) : DataEntity {
    fun setCalleniaState(value: Boolean) = preferences.putEntry("calleniaState", value)
    fun isCalleniaState() = preferences.getBooleanValue("calleniaState")

    fun getAppMemberId() = preferences.getStringValue("appMemberId")
    fun getAppMemberBirth() = preferences.getStringValue("appMemberBirth")
    fun getAppMemberAge() = preferences.getStringValue("appMemberAge")
    fun getAppMemberGender() = preferences.getStringValue("appMemberGender")

    fun setRegistered(value: Boolean) = preferences.putEntry("isRegistered", value)
    fun isRegistered() = preferences.getBooleanValue("isRegistered")

    fun setAuthToken(token: String) = preferences.putEntry("authToken", token)

    fun getGaId() = preferences.getStringValue("gaId")

    /**
     * A null user is logged and nothing is written, so any userInfo stored earlier stays in place.
     */
    fun saveUserInfo(user: User?) {
        if (user == null) {
            AdLog.logError("pref", "saveUser error. user info is null")
            return
        }
        try {
            preferences.putEntry("userInfo", Gson().toJson(user))
        } catch (e: Exception) {
            AdLog.logError("pref", "saveUser exception : ${e.message}")
        }
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON fails to parse; the parse
     * error is logged.
     */
    fun loadUserInfo(): User? {
        val userJson = preferences.getStringValue("userInfo")
        var user: User? = null
        if (userJson.isNullOrEmpty()) {
            return user
        }
        try {
            user = Gson().fromJson(userJson, User::class.java)
        } catch (e: Exception) {
            AdLog.logError("pref", "loadUser exception : ${e.message}")
        }
        return user
    }

    /**
     * Same pattern as saveUserInfo: a null argument or a serialization error leaves the previously
     * stored sdkInfo untouched.
     */
    fun saveSdkInfo(sdkInfo: SdkInfo?) {
        if (sdkInfo == null) {
            AdLog.logError("pref", "saveSdkInfo error. user info is null")
            return
        }
        try {
            preferences.putEntry("sdkInfo", Gson().toJson(sdkInfo))
        } catch (e: Exception) {
            AdLog.logError("pref", "saveSdkInfo exception : ${e.message}")
        }
    }

    fun loadSdkInfo(): SdkInfo? {
        val sdkInfoJson = preferences.getStringValue("sdkInfo")
        var sdkInfo: SdkInfo? = null
        if (sdkInfoJson.isNullOrEmpty()) {
            return sdkInfo
        }
        try {
            sdkInfo = Gson().fromJson(sdkInfoJson, SdkInfo::class.java)
        } catch (e: Exception) {
            AdLog.logError("pref", "loadSdkInfo exception : ${e.message}")
        }
        return sdkInfo
    }

    fun setShopType(type: String) = preferences.putEntry("shopType", type)

    /**
     * Unlike saveUserInfo there is no null check; the argument type is non-null, and a Gson
     * failure is only logged.
     */
    fun saveLoginInfo(info: LoginDataVariant) {
        try {
            preferences.putEntry("loginInfo", Gson().toJson(info))
        } catch (e: Exception) {
            AdLog.logError("pref", "saveLoginInfo exception : ${e.message}")
        }
    }

    fun loadLoginInfo(): LoginDataVariant? {
        val loginInfoJson = preferences.getStringValue("loginInfo")
        var loginInfo: LoginDataVariant? = null
        if (loginInfoJson.isNullOrEmpty()) {
            return loginInfo
        }
        try {
            loginInfo = Gson().fromJson(loginInfoJson, LoginDataVariant::class.java)
        } catch (e: Exception) {
            AdLog.logError("pref", "loadLoginInfo exception : ${e.message}")
        }
        return loginInfo
    }

    fun setDataGatheringCode(code: String) = preferences.putEntry("dataGatheringCode", code)

    fun getDataGatheringCode() = preferences.getStringValue("dataGatheringCode")

    fun saveMissionInfo(data: MissionData) {
        try {
            val json = Gson().toJson(data)
            preferences.putEntry("missionInfo", json)
        } catch (e: Exception) {
            AdLog.logError("pref", "saveMissionData exception : ${e.message}")
        }
    }

    /**
     * Follows the loadUserInfo pattern; an empty or missing missionInfo string gives null without
     * trying to parse.
     */
    fun loadMissionInfo(): MissionData? {
        var missionData: MissionData? = null
        val dataJson = preferences.getStringValue("missionInfo")
        if (dataJson.isNullOrEmpty()) {
            return missionData
        }
        try {
            missionData = Gson().fromJson(dataJson, MissionData::class.java)
        } catch (e: Exception) {
            AdLog.logError("pref", "loadLoginInfo exception : ${e.message}")
        }
        return missionData
    }

    /**
     * Changes the passed config in place before storing it. Each incoming item with a null
     * lastShowPriority takes the value from the first saved item with the same adsPlacementType.
     * For example, if the saved banner item has priority 2 and the new banner item has null, the
     * stored banner item gets 2.
     */
    fun saveAdsMediation(mediation: AdConfig) {
        try {
            val localDataSource = RepositoryProvider.localSource
            val savedMediation = localDataSource?.loadAdsMediation()

            // IF NULL VALUE, SET SAVED VALUE
            mediation.listData?.items?.forEach { item ->
                val savedItem = savedMediation?.listData?.items?.firstOrNull() {
                    it.adsPlacementType == item.adsPlacementType
                }
                if(item.lastShowPriority == null && savedItem?.lastShowPriority != null) {
                    item.lastShowPriority = savedItem?.lastShowPriority
                }
            }

            val mediationJson = Gson().toJson(mediation)
            AdLog.logInfo("pref", "saveAdsMediation $mediationJson")
            preferences.putEntry("adsMediation", mediationJson)
            // The request time is written only after the config itself is stored; any exception in
            // this method skips both writes without logging.
            preferences.putEntry("adsMediationLastRequest", System.currentTimeMillis())
        } catch (e: Exception) { }
    }

    fun loadAdsMediation(): AdConfig? {
        val adsMediationJson = preferences.getStringValue("adsMediation")
        var mediation: AdConfig? = null
        if (adsMediationJson.isNullOrEmpty()) {
            return mediation
        }
        AdLog.logInfo("pref", "loadAdsMediation $adsMediationJson")
        try {
            mediation = Gson().fromJson(adsMediationJson, AdConfig::class.java)

            // priorityIndex is not taken from the JSON. Each item's priorityItems are renumbered
            // from 0 in list order, and the counter restarts for every item, so three entries
            // become 0, 1 and 2.
            mediation.listData?.items?.forEach { item ->
                var idx = 0
                item.priorityItems.forEach { priorityItem ->
                    priorityItem.priorityIndex = idx++
                }
            }

        } catch (e: Exception) {
            // Unlike the other JSON loaders, a parse failure here is not logged.
            return null
        }
        return mediation
    }

    /**
     * True when the stored popNotToday time and the current time fall on the same day, as judged
     * by AdUtils.isSameDay.
     */
    fun isPopNotToday(): Boolean {
        val savedPopNotTodayTime: Long? = preferences.getLongValue("popNotToday")
        val nowTime = System.currentTimeMillis()
        return AdUtils.isSameDay(savedPopNotTodayTime!!, nowTime)
    }

    fun isUseTestServer() = preferences.getBooleanValue("useTestServer")
    /**
     * A missing key counts as true here, while isUseTestServer has no such default.
     */
    fun isUseTestAWSServer() = preferences.getBooleanOrDefault("useTestAWSServer", true)

    fun saveNotificationMainIntent(intent: Intent) {
        AdLog.logDebug("callenia.pref", "save notification main intent : ${intent.component?.className}")
        // Only the component's class name is stored; its extras are not kept, and the loader
        // rebuilds the intent inside context.packageName.
        preferences.putEntry("notification_intent_main", intent.component?.className)
    }

    fun loadNotificationMainIntent(): Intent? {
        val mainClassName = preferences.getStringValue("notification_intent_main")
        AdLog.logDebug("callenia.pref", "load notification main intent : $mainClassName")

        if (mainClassName.isNullOrEmpty()) {
            return null
        }

        // A failure while setting the class name is logged and gives null rather than a partly
        // built intent.
        return try {
            Intent().apply {
                setClassName(context.packageName, mainClassName)
            }
        } catch (e: Exception) {
            AdLog.logError("callenia.pref", "notification main intent exception : ${e.message}")
            null
        }
    }

    fun saveNotificationEventIntent(intent: Intent) {
        AdLog.logDebug("callenia.pref", "save notification event intent : ${intent.component?.className}" )

        preferences.putEntry("notification_intent_event", intent.component?.className)

        // Each extra is written as "key,value|" using the value's string form, so extras tab=home
        // and push=true give "tab,home|push,true|".
        var extrasString = ""
        val extras = intent.extras?.keySet()
        if (extras != null) {
            for (key in extras) {
                extrasString += "$key,${intent.extras?.get(key)}|"
                AdLog.logDebug("callenia.pref", "notification intent[$key] : ${intent.extras?.get(key)}")
            }
        }
        // When the intent has no extras, the previously stored extra string is removed.
        if(extrasString.isNotEmpty()) {
            AdLog.logDebug("callenia.pref", "saveNotificationEventIntent : $extrasString")
            preferences.putEntry("notification_intent_event_extra", extrasString)
        } else preferences.removeEntry("notification_intent_event_extra")
    }

    fun loadNotificationEventIntent(): Intent? {
        val eventClassName = preferences.getStringValue("notification_intent_event")
        AdLog.logDebug("callenia.pref", "notification event intent : $eventClassName")

        if (eventClassName.isNullOrEmpty()) return null

        val intent = Intent()
        try {
            intent.setClassName(context.packageName, eventClassName)
            val stringExtras = preferences.getStringValue("notification_intent_event_extra")
            AdLog.logWarn("callenia.pref", "notification event stringExtras : $stringExtras")

            if (stringExtras.isNullOrEmpty()) return intent

            // Splitting on "|" leaves an empty string after the last separator; it fails the size
            // check and is skipped, as is any piece that does not split into exactly a non-empty
            // key and a non-empty value.
            stringExtras.split("|").forEach {
                val keyValue = it.split(",")
                if(keyValue.isEmpty() || keyValue.size != 2
                    || keyValue[0].isEmpty() || keyValue[1].isEmpty()) return@forEach //continue

                AdLog.logInfo("callenia.pref", "notification event extra : $it")
                // Only the literal strings "true" and "false" come back as Booleans; every other
                // value is restored as a String, so a stored "count,3" becomes the String "3".
                if(keyValue[1] == "true") intent.putExtra(keyValue[0], true)
                else if(keyValue[1] == "false") intent.putExtra(keyValue[0], false)
                else intent.putExtra(keyValue[0], keyValue[1])
            }

        } catch (e: Exception) {
            AdLog.logError("callenia.pref", "notification event intent exception : ${e.message}")
            return null
        }

        return intent
    }

    fun setUseStepService(value: Boolean) = preferences.putEntry("useStepService", value)

    /**
     * Reads the flag with false as the default and stores its negation, so the first call on a
     * fresh store sets it to true.
     */
    fun toggleDebug() {
        val enabled = preferences.getBooleanOrDefault("toggleDebug", false)
        Log.d("calleniaSDK", "toggleDebug $enabled, ${!enabled}")
        preferences.putEntry("toggleDebug", !enabled)
    }
}
