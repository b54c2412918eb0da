/*
 * Serves as the SDK's public entry point. initialize stores a Point4UConfig and copies its member
 * data into CalleNiaState, and most calls hand the given activity to
 * calleNiaManager.getInstanceWithActivity before acting. startPointCU needs a repository and a
 * stored appMemberId, and the four game launchers need isRegistered to be true; each throws
 * Point4uException otherwise. clearUserData resets the repository state, services and step data,
 * and it clears the stored preference entries. The nested interfaces are the callbacks through
 * which callers receive results.
 */
package com.callenia.pointcu

import android.annotation.SuppressLint
import android.util.Log
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.service.ServiceManager
import com.callenia.pointcu.step.StepManagerProvider
import com.callenia.pointcu.step.StepPreferences
import java.util.Calendar

object Point4u {
    /**
     * The stored config holds an AppCompatActivity for as long as this object keeps it, and the
     * annotation silences the lint check for that.
     */
    @SuppressLint("StaticFieldLeak")
    private var config: Point4UConfig? = null

    /**
     * SDK 초기화
     * @param config 회원 정보
     */
    fun initialize(config: Point4UConfig) {
        // This is assigned before the try block, so the config is kept even if a later step
        // throws.
        this.config = config

        // Any Exception below is only logged, so a failure leaves CalleNiaState partly filled and
        // is not reported to the caller.
        try {
            CalleNiaState.calleNiaManager.getInstanceWithActivity(config.activity)
            // build() rejects a blank memberId, so these !! hold for configs made through Builder.
            CalleNiaState.setMemberId(this.config!!.memberId!!)

            if (config.age != null) {
                CalleNiaState.setMemberAge(this.config!!.age!!)
            } else {
                // Age is the calendar year minus the first four characters of birth, ignoring
                // month and day, so a birth in year Y gives currentYear - Y. If that parse fails,
                // no age is set.
                try {
                    val birthYear = config.birth?.substring(0, 4)
                    val calendar = Calendar.getInstance()
                    calendar.get(Calendar.YEAR).minus(birthYear!!.toInt()).let { age ->
                        CalleNiaState.setMemberAge(age)
                    }
                } catch (_: Exception) {
                }
            }

            config.birth?.let { CalleNiaState.setMemberBirth(it) }
            CalleNiaState.setMemberGender(config.gender.value)
            // build() never sets null here, but the field is a var and can be set to null later,
            // so the fallback is false.
            CalleNiaState.setUseTestServer(config.useTestServer ?: false)
            config.mainIntent?.run { CalleNiaState.processIntent(this) }
            config.eventIntent?.run { CalleNiaState.handleIntent(this) }

            Log.d("DemoSDK", "SDK initialized")
        } catch (e: Exception) {
            Log.d("DemoSDK", "SDK initialized exception occur ${e.message}")
        }
    }

    /**
     * SDK 시작
     * @param activity  AppCompatActivity 사용
     * @param listener 아이템 인벤토리 표시 이벤트 받기 위한 콜백 인터페이스
     */
    fun startPointCU(activity: AppCompatActivity, listener: OnPoint4UFinishListener) {
        // The repository is created before the check. Without a repository or a non-empty
        // appMemberId, the call falls through to the NOT_INITIALIZED exception.
        CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
        CalleNiaManager.createRepository()
        if (CalleNiaState.repository != null) {
            val memberId = Repository.appMemberId
            if (!memberId.isNullOrEmpty()) {
                CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
                CalleNiaState.startCalleNia(listener)
                return
            }
        }
        throw Point4uException(Point4uErrorCode.NOT_INITIALIZED, "Initialization is required before the call.")
    }

    /**
     * 룰렛 게임을 시작 콜백 인터페이스 전달
     * @param listener  제공된 콜백 핸들러를 통해 이벤트를 받을 수 있음
     */
    fun startGameRouletteActivity(activity: AppCompatActivity, listener: OnPoint4UGameListener) {
        // Unregistered users get NOT_REGISTERED. Passing null as the container here differs from
        // the fragment variant, which passes containerId.
        if (isRegistered(activity)) {
            CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
            CalleNiaState.showRoulette(null, listener)
        } else {
            throw Point4uException(Point4uErrorCode.NOT_REGISTERED, "Calling startGameRouletteActivity is not available to unregistered users.")
        }
    }

    /**
     * 복권 게임을 시작 콜백 인터페이스 전달
     * @param listener  제공된 콜백 핸들러를 통해 이벤트를 받을 수 있음
     */
    fun startGameLotteryActivity(activity: AppCompatActivity, listener: OnPoint4UGameListener) {
        if (isRegistered(activity)) {
            CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
            CalleNiaState.showLottery(null, listener)
        } else {
            throw Point4uException(Point4uErrorCode.NOT_REGISTERED, "Calling startGameLotteryActivity is not available to unregistered users.")
        }
    }

    /**
     * 룰렛 게임을 시작 콜백 인터페이스 전달
     * @param containerId 액티비티 내 적용할 프레그먼트 container layout resource id 전달
     * @param listener  제공된 콜백 핸들러를 통해 이벤트를 받을 수 있음
     */
    fun startGameRouletteFragment(activity: AppCompatActivity, @LayoutRes containerId: Int, listener: OnPoint4UGameListener) {
        // This uses the same registration check as the activity variant but passes containerId
        // instead of null.
        if (isRegistered(activity)) {
            CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
            CalleNiaState.showRoulette(containerId, listener)
        } else {
            throw Point4uException(Point4uErrorCode.NOT_REGISTERED, "Calling startGameRouletteFragment is not available to unregistered users.")
        }
    }

    /**
     * 복권 게임을 시작 콜백 인터페이스 전달
     * @param containerId 액티비티 내 적용할 프레그먼트 container layout resource id 전달
     * @param listener  제공된 콜백 핸들러를 통해 이벤트를 받을 수 있음
     */
    fun startGameLotteryFragment(activity: AppCompatActivity, @LayoutRes containerId: Int, listener: OnPoint4UGameListener) {
        if (isRegistered(activity)) {
            CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
            CalleNiaState.showLottery(containerId, listener)
        } else {
            throw Point4uException(Point4uErrorCode.NOT_REGISTERED, "Calling startGameLotteryFragment is not available to unregistered users.")
        }
    }

    /**
     * SDK 로그아웃
     */
    fun clearUserData(activity: AppCompatActivity) {
        // Step data and the preference entries are still cleared when the app context is null;
        // only the repository flag and the service reset need the context.
        CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
        Log.e("CalleNiaManager", "===== clearTestUser =====")
        val context = CalleNiaState.appContext
        if (context == null) {
            Log.e("DemoSDK", "stopCalleNia() app context is null")
        } else {
            CalleNiaManager.createRepository()
            if (CalleNiaState.repository != null) {
                Repository.calleniaState = false
            }
            ServiceManager.provider.getInstance(context)
            ServiceManager.resetService()
        }
        StepManagerProvider.clear(true)
        val local = Repository.localDataSource
        // Entries are cleared only when both a repository and a local data source exist.
        // adsMediationLastRequest is set back to 0L rather than removed.
        if (CalleNiaState.repository != null && local != null) {
            local.preferences.putEntry("isRegistered", false)
            local.preferences.putEntry("adsMediationLastRequest", 0L)
            local.preferences.removeEntry("adsMediation")
            local.preferences.removeEntry("authToken")
            local.preferences.removeEntry("popNotToday")
            local.preferences.removeEntry("homePopNotToday")
        }
    }

    /**
     * 등록 여부 확인
     */
    fun isRegistered(activity: AppCompatActivity): Boolean {
        CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
        return CalleNiaState.isRegistered()
    }

    /**
     * 포인투 서비스를 기반으로 하는 홍보 광고 시작
     */
    fun startPoint4uAdvertise(activity: AppCompatActivity, type: Point4uAd, listener: OnPoint4UAdListener) {
        // Only P4U_AD_EAT is accepted; the other three Point4uAd values throw UNSUPPORTED_TYPE
        // before the activity is passed on.
        if (type != Point4uAd.P4U_AD_EAT) throw Point4uException(Point4uErrorCode.UNSUPPORTED_TYPE, "Unsupported types")
        CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
        CalleNiaState.requestAd(type, listener)
    }

    /**
     * 걸음 횟수 얻기
     */
    fun getStepCount(activity: AppCompatActivity): Int {
        CalleNiaState.calleNiaManager.getInstanceWithActivity(activity)
        // Returns 0 when there is no app context or current activity; otherwise it reads the total
        // from StepPreferences.
        val context = CalleNiaState.appContext ?: return 0
        if (CalleNiaState.currentActivity == null) return 0

        return StepPreferences(context).getTotalSteps()
    }

    /**
     * Passed to startPointCU and handed on to CalleNiaState.startCalleNia.
     */
    interface OnPoint4UFinishListener {
        fun onMoveInventory()
    }

    /**
     * Passed to the four game launchers and handed on to showRoulette or showLottery.
     */
    interface OnPoint4UGameListener {
        fun onGameLoadFail(errorCode: Int, errorMessage: String)
        fun onGameComplete(winPoint: Int)
        fun onGameClose()
    }

    /**
     * Each callback receives the ad type, which may be null.
     */
    interface OnPoint4UAdListener {
        fun onPoint4uAdShow(type: Point4uAd?)
        fun onPoint4uAdFail(type: Point4uAd?)
        fun onPoint4uAdClose(type: Point4uAd?)
        fun onPoint4uAdEarned(type: Point4uAd?)
        fun onPoint4uAdClick(type: Point4uAd?)
    }

    interface OnPoint4UStepListener {
        fun onPoint4UStepCountListResponse(stepCountList: java.util.ArrayList<Pair<String, Int>>?)
    }
}
