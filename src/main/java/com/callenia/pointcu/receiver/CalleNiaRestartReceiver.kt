/*
 * Restarts the service after device boot or an app update, and after an update it also refreshes
 * the stored ad mediation config from the server. In both cases the manager is first set up with
 * the context and the service is then started with a reason label. The refresh runs in a coroutine
 * on the IO dispatcher without blocking onReceive. It maps each item's caller code and priority
 * codes to placement and ad types, clears the last shown priority, and saves the config to
 * preferences. Failures are only logged and never reported to the user.
 */
package com.callenia.pointcu.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.data.ErrorResult
import com.callenia.pointcu.data.RemoteFetcher
import com.callenia.pointcu.data.SuccessResult
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * CalleNiaRestartReceiver - 부팅 시 CalleNia 서비스 재시작 Receiver
 */
class CalleNiaRestartReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context none of the preference, manager or network work can run, so the
        // broadcast is ignored.
        if (context == null) return

        /** 사용자에게 성공/실패 여부 결과를 보내지 않는다. */
        try {
            LocalPreferences(
                context,
                LocalPrefsStore(context, "callenia.sharedPreferencesCache")
            )

            AdLog.writeFileLog(context, Log.ERROR, "CalleNiaRestartReceiver", "onReceive() ${intent?.action}")
            Log.d("calleniaSDK", "CalleNiaRestartReceiver onReceive() ${intent?.action}")

            when (intent?.action) {
                Intent.ACTION_BOOT_COMPLETED -> {
                    // Sets up the manager with this context before the service is started.
                    CalleNiaState.calleNiaManager.getInstanceWithContext(context)
                    CalleNiaState.startPointCuServiceOnly("boot complete")
                }

                Intent.ACTION_MY_PACKAGE_REPLACED -> {
                    CalleNiaState.calleNiaManager.getInstanceWithContext(context)
                    CalleNiaState.startPointCuServiceOnly("package replaced")

                    val pref = LocalPreferences(
                        context,
                        LocalPrefsStore(context, "callenia.sharedPreferencesCache")
                    )
                    val remoteDataSource = RemoteDataSource(context)

                    // A new scope is created for each broadcast, and the outer try does not cover
                    // this coroutine, so the inner try/catch is the only error handling for the
                    // fetch.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            /** ACTION_MY_PACKAGE_REPLACED 이벤트 발생 시 서버 API 요청하여 데이터를 최신화 한다. */
                            val result = RemoteFetcher.fetchFromRemote(remoteDataSource, isMember = false)
                            AdLog.logDebug("calleniaSDK.", "ACTION_MY_PACKAGE_REPLACED requestAdsMediation() response : $result")
                            // A successful response whose result flag is false, or whose listData
                            // is null, saves nothing, so the previously stored config stays in
                            // place.
                            when (result) {
                                is SuccessResult -> result.data.let { adConfig ->
                                    if (adConfig.result) {
                                        AdLog.logDebug("Repository", "requestAdsMediation response : $adConfig")

                                        adConfig.listData?.apply {

                                            items.forEach {

                                                /** 보상형 코드 값에 따라 광고 배치 유형을 설정한다. */
                                                it.adsPlacementType = AdPlacement.parse(it.adsCallerCode)
                                                // A priority item with a null code gets a null
                                                // adsType instead of being parsed.
                                                it.priorityItems.forEach { item ->
                                                    item.adsType = item.code?.run { PopcornAdType.parse(this) }
                                                }

                                                /** 마지막 노출 순위를 초기화한다. */
                                                it.lastShowPriority = null
                                            }
                                            pref.saveAdsMediation(adConfig)
                                            AdLog.logDebug("calleniaSDK.", "loadAdMobList() : ${pref.loadAdsMediation()}")
                                        }
                                    }

                                }

                                else -> {
                                    // Any non-success result is turned into an exception so that
                                    // the catch below logs it in one place; the cast expects
                                    // ErrorResult to be the only other result type.
                                    throw Exception((result as ErrorResult).exception.message)
                                }
                            }
                        } catch (e: Exception) {
                            AdLog.logError("calleniaSDK.", "ACTION_MY_PACKAGE_REPLACED requestAdsMediation() exception : ${e.message}")
                        }
                    }
                }
            }
        }
        catch(e:Exception){
        }

    }
}
