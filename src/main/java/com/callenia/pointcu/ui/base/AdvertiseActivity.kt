/*
 * Runs an ad waterfall for one placement. startAdvertise resets the per-run flags and fills a
 * queue from the placement's mediation item in Repository. startQueueAdvertise takes one entry at
 * a time and hands it to the AdMob manager, a reward banner dialog or a MobiWith dialog, according
 * to its type. The dialogs answer through fragment results: a failed load takes the next entry,
 * and an empty queue shows the error dialog and ends the run through finishAds. Opening a landing
 * page saves a Repository flag and a start time, which onResume uses to decide between showAd and
 * a toast; subclasses supply showAd and notifyAdResult.
 */
package com.callenia.pointcu.ui.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.RewardBannerDialogFactory
import com.callenia.pointcu.advertise.AdMobManagerProvider
import com.callenia.pointcu.advertise.MobiWithDialogFactory
import com.callenia.pointcu.advertise.MobiWithDialog
import com.callenia.pointcu.data.model.AdConfig
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.remote.longLog
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.permission.PermissionActivity
import com.callenia.pointcu.util.AdLog
import java.net.URISyntaxException
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 광고 표시 및 관리 기능을 제공하는 기본 액티비티
 */
abstract class AdvertiseActivity : PermissionActivity() {
    /**
     * hideAdViews hides or empties these layouts when they are set, and skips any that are null.
     */
    var bannerLayout: ConstraintLayout? = null
    var rewardLayout: RelativeLayout? = null
    var popcornLayout: RelativeLayout? = null

    /**
     * Reset by startAdvertise and showAdMob, set only by markAdDone, and read through isAdDone.
     */
    var adDone: Boolean = false
    /**
     * Cleared by startAdvertise so that onResume calls showAd with success at most once per run.
     */
    var resultReceived: Boolean = false

    /**
     * Created lazily by showAdMob or requestMediation and then reused, so the manager is always
     * given the same listener instance.
     */
    private var callback: AdActivityListener? = null

    /**
     * Filled by buildPriorityQueue, with one entry consumed per startQueueAdvertise call, and
     * emptied by finishAds.
     */
    private val priorityQueue: LinkedList<AdPriority> = LinkedList<AdPriority>()

    internal var placement: AdPlacement? = null
    internal var currentAd: AdPriority? = null
    /**
     * While true, startQueueAdvertise refuses to dispatch; startAdvertise and finishAds reset it.
     */
    internal var adShowing = false

    /**
     * Holds the dialog built by startMobiWith until it is enqueued, either at once or after the
     * advertising ID lookup answers.
     */
    private var adRequest: MobiWithDialog? = null

    fun isAdDone(): Boolean = adDone

    abstract fun showAd(result: Boolean, caller: AdPlacement, adsType: PopcornAdType? = null)
    abstract fun notifyAdResult(earned: Boolean, adsType: PopcornAdType? = null)

    /**
     * Declared final, so subclasses cannot hook pause.
     */
    final override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only if showAdMob or requestMediation has already created a callback.
        callback?.let { AdMobManagerProvider.getOrCreateInstance(this, it) }
    }

    // 액티비티가 다시 보일 때 호출
    override fun onResume() {
        super.onResume()

        AdLog.logDebug(tag, "::onResume() isMobiWith : ${Repository.isMobiwithStart()}")
        
        // 모비위드 시작되었는지 확인
        if (Repository.isMobiwithStart()) {
            // The flag was set by openLandingUrl when a landing page opened, so this block runs on
            // the return from that page; loading is dismissed and failure is reported before the
            // timing check.
            dismissLoading("MobiWith result", true)
            // 일단 광고 진행 실패 처리..
            notifyAdResult(false, null)

            // 5초 이상 진행했는지 확인하기 위해 시간 체크
            Repository.setMobiwithStart(false)
            // The flag is cleared first, so later resumes skip this block even if the checks below
            // return early.
            val mobiwithTimeDiff = System.currentTimeMillis() - Repository.getMobiwithStartMillis()

            // 5초 이상 재생됐는지 확인
            if (mobiwithTimeDiff > 5000) {
                // Without a placement nothing is granted, and no toast is shown either.
                if (placement != null) {
                    if (!resultReceived) {
                        resultReceived = true
                        showAd(true, placement!!, PopcornAdType.MOBIWITH_POPUP_SCRIPT)
                    }
                }
            } else {
                // 시청 시간이 부족하다는 메시지 알려주기
                val topToast: Toast = Toast.makeText(
                    this,
                    resources.getString(R.string.callenia_event_mobiwith_advertise_time),
                    Toast.LENGTH_LONG
                )
                topToast.setGravity(Gravity.CENTER, 0, 0)
                topToast.show()
            }
        }
    }

    /**
     * Flags are reset and placement is set before the queue is built, because buildPriorityQueue
     * filters by placement. Returns false when the queue is empty or an ad is marked as showing.
     */
    fun startAdvertise(caller: AdPlacement): Boolean {
        AdLog.logWarn(tag, ">>>>>>>>> [AdAct] startAdvertise() placement : $caller")
        adDone = false
        resultReceived = false
        adShowing = false
        placement = caller
        buildPriorityQueue()
        return startQueueAdvertise("startAdvertise")
    }

    private fun buildPriorityQueue() {
        priorityQueue.clear()

        val p = placement
        val list = Repository.adsMediation

        // Only the first item whose placement type matches is used; if none matches, the queue
        // stays empty and the first dispatch shows the error.
        val item = list?.listData?.items?.firstOrNull { it.adsPlacementType == p }
        ">>>>>>>>> [AdAct] setPriority origin : ${item?.priorityItems}".longLog()
        val rotation = item?.loadRotationPriority()
        ">>>>>>>>> [AdAct] loadRotationPriority rotation : $rotation".longLog()
        // The order from loadRotationPriority is kept, and entries with an empty adKey are
        // dropped.
        rotation?.forEach { priority ->
            if (priority.adKey.isNotEmpty()) {
                AdLog.logWarn(tag, ">>>>>>>>> [AdAct] priorityQueue add ${priority.adsType} [${priority.priorityIndex}]")
                priorityQueue.offer(priority)
            }
        }
    }

    /**
     * AdLog.initLogState runs on every call, including retries after a failed load.
     */
    internal fun startQueueAdvertise(from: String?): Boolean {
        AdLog.initLogState(this)

        if (adShowing) {
            AdLog.writeLog(Log.DEBUG, tag, ">>>>>>>>> [AdAct] startQueueAdvertise from $from. already advertise showing!!!!")
            return false
        }

        // poll removes the head, so a retry after a failed load gets the next entry. For example,
        // with a queue of [reward banner, MobiWith], a failed banner load dispatches MobiWith, and
        // a second failure reaches the empty branch.
        if (priorityQueue.isNotEmpty()) {
            currentAd = priorityQueue.poll()
            AdLog.writeLog(Log.DEBUG, tag, ">>>>>>>>> [AdAct] startQueueAdvertise from $from. priority : $currentAd")
        } else {
            showAdError()
            finishAds(from = "priority queue is empty")
            return false
        }

        // Types other than these three do nothing, yet the call still returns true.
        when(currentAd?.adsType) {
            PopcornAdType.AD_POPCORN_REWARD, PopcornAdType.AD_POPCORN_FULL -> {
                showLoading(purpose = "show adPopcorn")
                // The non-null assertions rely on startAdvertise having set placement before the
                // first dispatch.
                showAdMob(placement!!, currentAd!!)
            }

            PopcornAdType.AD_POPCORN_REWARD_BANNER -> {
                startAdPopcornReward(placement!!, currentAd?.adsType!!, currentAd!!.adKey)
            }

            PopcornAdType.MOBIWITH_POPUP_SCRIPT -> {
                startMobiWith(placement!!, currentAd?.adsType!!, currentAd!!.adKey)
            }

            else -> {}
        }

        return true
    }

    /**
     * Also reached when the queue runs out; clearing the queue means any later retry goes straight
     * to the error path.
     */
    fun finishAds(from: String) {
        
        AdLog.logError(tag, ">>>>>>>>> [AdAct] finishAds() from $from")

        dismissLoading("finishAds", true)

        priorityQueue.clear()
        adShowing = false

        hideAdViews()
    }

    private fun openLandingUrl(url: String?, from: String?) {
        
        AdLog.logDebug(tag, ">>>>>>>>> [ADS] landingUrl() from $from. url : $url")

        // With no URL the error dialog is shown and the start flag stays untouched.
        if (url.isNullOrEmpty()) {
            showAdError()
            return
        }
        
        // intent:// URL 처리
        if (url.startsWith("intent://")) {
            try {
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing the component and selector means the parsed URL cannot name a target
                // activity directly; the activity is resolved from the intent's action, data and
                // categories alone.
                intent.component = null
                intent.selector = null
                startActivity(intent)
                // 실행 성공 시 모비위드 실행 flag on
                Repository.setMobiwithStart(true)
                Repository.saveMobiwithStartMillis()
            } catch (e: URISyntaxException) {
                // A malformed intent URL opens nothing.
                showAdError()
            } catch (e: ActivityNotFoundException) {
                // The URL is parsed again here to read browser_fallback_url; without one, the
                // store page of the intent's package is tried, and if there is no package either,
                // nothing opens and no error is shown.
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                try {
                    if (fallbackUrl != null) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)))
                        Repository.setMobiwithStart(true)
                        Repository.saveMobiwithStartMillis()
                    } else {
                        val pkg = intent.getPackage()
                        if (pkg != null) {
                            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$pkg".toUri()))
                            Repository.setMobiwithStart(true)
                            Repository.saveMobiwithStartMillis()
                        }
                    }
                } catch (e: ActivityNotFoundException) {
                    // Neither the fallback page nor the store opens: the same end as a plain URL
                    // that no browser opens.
                    Repository.setMobiwithStart(false)
                    showAdError()
                }
            }
        } else {
            // 일반 URL 처리
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            // Chrome is tried first; any exception falls back to a view intent without a package.
            intent.setPackage("com.android.chrome")

            try {
                startActivity(intent)
                // 실행 성공 시 모비위드 실행 flag on
                Repository.setMobiwithStart(true)
                Repository.saveMobiwithStartMillis()
                // Only this Chrome path reports success at once; the onResume check that follows
                // still calls notifyAdResult(false) first.
                notifyAdResult(
                    true,
                    PopcornAdType.MOBIWITH_POPUP_SCRIPT
                )
            } catch (e: Exception) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                    // 실행 성공 시 모비위드 실행 flag on
                    Repository.setMobiwithStart(true)
                    Repository.saveMobiwithStartMillis()
                } catch (e: ActivityNotFoundException) {
                    // 실행 실패 시 변수 클리어
                    Repository.setMobiwithStart(false)
                    showAdError()
                }
            }
        }
    }

    fun startMobiWith(caller: AdPlacement, adsType: PopcornAdType, zoneId: String) {
        // The three listeners are tied to this activity's lifecycle and are registered before the
        // dialog is shown, so no result arrives unheard.
        placement = caller

        // Without a stored ID, the dialog is built with an empty one and shown once the lookup
        // below has answered.
        val gaId: String? = Repository.gaId

        // A missing ID is passed as an empty string.
        adRequest = MobiWithDialogFactory.createDialog(adsType, zoneId, gaId ?: "", false, null, null)

        supportFragmentManager.setFragmentResultListener("mobiWithLanding", this) { requestKey, bundle ->
            onMobiWithLandingResponse(caller, requestKey, bundle)
        }
        supportFragmentManager.setFragmentResultListener("mobiWithLoad", this) { requestKey, bundle ->
            onMobiWithLoadResponse(requestKey, bundle)
        }
        supportFragmentManager.setFragmentResultListener("mobiWithClose", this) { requestKey, bundle ->
            onMobiWithCloseResponse(caller, requestKey, bundle)
        }

        // 광고 ID가 없으면 비동기로 조회한 뒤 다이얼로그를 띄운다
        if (gaId == null) {
            // The lookup runs on the IO dispatcher, and GaIdLoader delivers the result to
            // onGaidReceived.
            CoroutineScope(Dispatchers.IO).launch {
                GaIdLoader(this@AdvertiseActivity, ::onGaidReceived).load()
            }
        } else {
            // enqueue returns the manager, so the dialog is queued and then advanced in a single
            // chain.
            adRequest?.let { dialogManager?.enqueue(it)?.advance() }
        }

    }

    private fun onGaidReceived(gaid: String) {
        // Storing the ID lets later runs of startMobiWith enqueue the dialog without a lookup.
        Repository.setGaId(gaid)
        adRequest?.let { dialogManager?.enqueue(it)?.advance() }
    }

    private fun onMobiWithLandingResponse(caller: AdPlacement, requestKey: String, bundle: Bundle) {
        if (requestKey == "mobiWithLanding") {
            val url = bundle.getString("mobiWithLandingUrl")
            // currentAd is set by startQueueAdvertise, and the priority is updated before the
            // landing page is opened.
            Repository.updateAdsPriority(caller, currentAd!!)
            AdLog.logDebug(tag, ">>>>>>>>> [ADS] onMobiWithLandingResponse() url : $url, json : $url")
            openLandingUrl(url, null)
        }
    }

    private fun onMobiWithLoadResponse(requestKey: String, bundle: Bundle) {
        // Only a failed load moves the waterfall on; a successful load needs no action here.
        if (requestKey == "mobiWithLoad" && !bundle.getBoolean("mobiWithLoadResult")) {
            AdLog.logError(tag, "[ADS] onLoadingFail()")
            startQueueAdvertise("mobiwith banner no ad")
        }
    }

    private fun onMobiWithCloseResponse(caller: AdPlacement, requestKey: String, bundle: Bundle) {
        // Only a close reported as true updates the priority.
        if (requestKey == "mobiWithClose" && bundle.getBoolean("mobiWithCloseResult")) {
            Repository.updateAdsPriority(caller, currentAd!!)
        }
    }

    fun startAdPopcornReward(caller: AdPlacement, adsType: PopcornAdType, zoneId: String) {
        placement = caller

        // Without a stored ID, a nanoTime string is used instead and is not saved.
        val gaId = Repository.gaId ?: System.nanoTime().toString()

        val rb = RewardBannerDialogFactory.newInstance(
            adsType = adsType,
            zoneId = zoneId,
            gaId = gaId,
            cuAdvertise = false,
            placement = null,
            priority = null
        )

        supportFragmentManager.setFragmentResultListener(
            "apRBLanding",
            this
        ) { requestKey, bundle ->
            onApRBLandingResponse(caller, requestKey, bundle)
        }
        supportFragmentManager.setFragmentResultListener(
            "apRBLoad",
            this
        ) { requestKey, bundle ->
            onApRBLoadResponse(requestKey, bundle)
        }
        supportFragmentManager.setFragmentResultListener(
            "apRBClose",
            this
        ) { requestKey, bundle ->
            onApRBCloseResponse(requestKey, bundle)
        }

        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, at the cost of possibly losing it on restore.
        supportFragmentManager.beginTransaction()
            .add(rb, "AdPopcornRewardBannerDialog")
            .commitAllowingStateLoss()
    }

    private fun onApRBLandingResponse(caller: AdPlacement, requestKey: String, bundle: Bundle) {
        if (requestKey == "apRBLanding") {
            Repository.updateAdsPriority(caller, currentAd!!)
            val url = bundle.getString("apRBLandingUrl")
            AdLog.logDebug(tag, ">>>>>>>>> [ADS] CalleNiaAdPopcornRBDialog() landing url : $url, json : $url")
            openLandingUrl(url, "CalleNiaAdPopcornRBDialog()")
        }
    }

    private fun onApRBLoadResponse(requestKey: String, bundle: Bundle) {
        if (requestKey == "apRBLoad") {
            // A successful load is reported to CalleNiaManager; a failed load dispatches the next
            // queue entry.
            if (bundle.getBoolean("apRBLoadResult")) {
                CalleNiaManager.callbackAdShow("CalleNiaAdPopcornRBDialog.REQUEST_KEY_LOAD")
            } else {
                AdLog.logError(tag, "[ADS] onLoadingFail()")
                startQueueAdvertise("reward banner no ad")
            }
        }
    }

    private fun onApRBCloseResponse(requestKey: String, bundle: Bundle) {
        if (requestKey == "apRBClose" && bundle.getBoolean("apRBCloseResult")) {
            CalleNiaManager.callbackAdClose("CalleNiaAdPopcornRBDialog.REQUEST_KEY_CLOSE")
        }
    }

    private fun showAdError() {
        // The listener overrides nothing, so confirming only closes the dialog.
        showCommonDialog(
            type = DialogType.ADVERTISE_ERROR,
            content = resources.getString(R.string.callenia_advertise_sorry_message),
            leftButtonText = resources.getString(R.string.callenia_action_confirm),
            listener = object : AbstractDialogListener() {
            }
        )
    }

    private fun showAdMob(placement: AdPlacement, priority: AdPriority) {
        adDone = false

        if (callback == null) {
            callback = AdActivityListener(this)
        }
        // getOrCreateInstance receives the stored callback, and setListener attaches it again
        // before the request.
        val manager = AdMobManagerProvider.getOrCreateInstance(this, callback!!).setListener(callback!!)

        try {
            val requestResult = manager.showAdMob(this, priority, placement)
            AdLog.logError(tag, ">>>>>>>>> [AdAct] showAdMob() $requestResult. "
                    + (if (!requestResult) "return null...." else ""))

            // A false result shows a toast but does not move the waterfall on; only an exception
            // tries the next entry.
            if (!requestResult) {
                Toast.makeText(this, "광고 준비중입니다.", Toast.LENGTH_SHORT).show()
            }

            showSnackbar(R.string.callenia_advertise_loading)
        } catch (e: Exception) {
            startQueueAdvertise(from = "showAdMob exception : ${e.message}")
        }
    }

    fun hideAdViews() {
        
        AdLog.logWarn(tag, ">>>>>>>>> [AdAct] setAdvertiseVisible : ${false}")

        // The banner layout is only hidden, the reward layout is hidden and emptied, and the
        // popcorn layout is emptied but keeps its visibility.
        bannerLayout?.visibility = View.GONE

        rewardLayout?.let {
            it.visibility = View.GONE
            it.removeAllViews()
        }

        popcornLayout?.removeAllViews()
    }

    fun markAdDone() {
        adDone = true
    }

    /**
     * 광고 '준비'만 수행한다.
     */
    fun requestMediation(config: AdConfig) {
        // Only preloads through the manager; the queue and the run flags are left unchanged.
        val from = "home request mediation"

        if (callback == null) {
            callback = AdActivityListener(this)
        }

        AdMobManagerProvider.getOrCreateInstance(this, callback!!).loadAdMobList(config, from)
    }

}
