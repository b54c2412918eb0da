package com.callenia.pointcu.advertise

import android.util.Log
import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

/**
 * 광고 이벤트 핸들러
 * 이벤트를 로그로 남기고 AdvertiseManager 와 CalleNiaManager 에 전달
 */
class AdEventHandler(
    private val controller: AdvertiseManager
) : AdEventListener {

    override fun onAdClosed(admobType: BaseAd) {
        // Log state is re-initialised from whatever activity is currently registered, which may be
        // null.
        AdLog.initLogState(AdvertiseManagerProvider.activity)
        AdLog.writeLog(
            Log.DEBUG, controller.TAG, ">>>>>>>>> [AdAct] onAdDismissed [" + admobType.placement
                    + "], type : " + admobType + ", caller : " + controller.placement
        )
        // A close without a reward clears the showing flag too, so the next request can show.
        controller.advertiseShowing = false
        CalleNiaManager.callbackAdClose("onAdDismissed()")
    }

    override fun onAdOpened(admobType: BaseAd) {
        AdLog.initLogState(AdvertiseManagerProvider.activity)
        AdLog.writeLog(
            Log.DEBUG, controller.TAG, ">>>>>>>>> [AdAct] onAdShowed [" + admobType.placement
                    + "], type : " + admobType
        )

        // The priority update needs a repository registered through AdvertiseManagerProvider.getInstance.
        if ( AdvertiseManagerProvider.repository != null)
            Repository.updateAdsPriority(
            controller.placement!!, controller.priority!!
        )

        // The priority is recorded before the manager is marked showing and before the show
        // callback fires.
        controller.advertiseShowing = true
        CalleNiaManager.callbackAdShow("onAdShowed()")
    }

    override fun onAdCompleted(admobType: BaseAd) {
        AdLog.initLogState(AdvertiseManagerProvider.activity)

        AdLog.writeLog(
            Log.DEBUG, controller.TAG,
            ">>>>>>>>> [AdAct] onUserEarnedReward earned : " + true + ", [" + admobType.placement
                    + "], type : " + admobType
        )
        // The reward callback fires before the controller's showing flag is cleared.
        CalleNiaManager.callbackAdEarned()

        controller.advertiseShowing = false
    }

    override fun onAdFailed(admobType: BaseAd, error: String?) {
        AdLog.initLogState(AdvertiseManagerProvider.activity)

        AdLog.writeLog(
            Log.DEBUG,
            controller.TAG,
            ">>>>>>>>> [AdAct] onLoadFail [" + admobType.placement + "] from " + error
        )

        // A null error appears as "null" in both the log line and the reason passed to the queue.
        controller.startQueueAdvertise("onLoadFail from $error")
    }
}
