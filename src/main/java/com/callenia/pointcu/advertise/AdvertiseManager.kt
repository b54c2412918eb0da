/*
 * Runs a fallback chain of ad sources for one placement and routes what happens to each ad back to
 * CalleNiaManager. fillPriorityQueue copies the rotation-ordered priorities for the current
 * placement out of Repository's mediation data. Each startQueueAdvertise call then removes the
 * next priority and shows it by its type, either as a dialog fragment or through the AdMob
 * manager. Each dialog reports load, click and close through fragment results. A failed load calls
 * startQueueAdvertise again, so the next source is tried, and an empty queue ends in showAdError.
 * The companion fields and placement are shared state that must be set before the first show call.
 */
package com.callenia.pointcu.advertise

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.ui.dialog.CommonDialogFactory
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog
import java.net.URISyntaxException
import java.util.LinkedList

class AdvertiseManager {

    val TAG: String = AdvertiseManager::class.java.simpleName
    private var listener: AdEventHandler? = null

    /**
     * Pending ad sources in first-in, first-out order. fillPriorityQueue clears and refills it,
     * and each startQueueAdvertise call removes one entry, so the entries left are the remaining
     * fallbacks for this placement.
     */
    private val priorityQueue = LinkedList<AdPriority>()

    /**
     * Static state shared by every instance. If activity is null, the show methods return without
     * displaying anything, though showAdError still reports the failure.
     */
    companion object {
        @JvmField
        var instance: AdvertiseManager? = null

        @JvmField
        var gaId: String? = null

        @JvmField
        var activity: AppCompatActivity? = null

        @JvmField
        var repository: Repository? = null
    }

    /**
     * Chooses which mediation entry fillPriorityQueue reads and is passed to every dialog. A
     * reward or full-screen priority reaches showAdMob through placement!!, so it must be set
     * before that entry is dequeued.
     */
    var placement: AdPlacement? = null
        private set

    fun setCuAdPlacement(placement: AdPlacement) {
        this.placement = placement
    }

    /**
     * The entry most recently polled by startQueueAdvertise. The result listeners read it later,
     * so a click is credited to whatever entry was polled last.
     */
    var priority: AdPriority? = null
        private set

    /**
     * Rebuilds the queue from scratch, dropping anything left over from an earlier fill.
     */
    fun fillPriorityQueue() {
        priorityQueue.clear()
        // If the mediation data or its items are missing, origin and rotation become null and the
        // queue stays empty, so the next startQueueAdvertise goes straight to the error dialog.
        val items = Repository.adsMediation?.listData?.items
        // Takes only the first item whose placement matches; any later duplicates are ignored.
        val origin = items?.find { it.adsPlacementType == placement }
        AdLog.logWarn(TAG, ">>>>>>>>> [AdMng] setPriority origin : ${origin?.priorityItems}")
        val rotation = origin?.loadRotationPriority()
        AdLog.logWarn(TAG, ">>>>>>>>> [AdMng] loadRotationPriority rotation : $rotation")
        rotation?.let {
            it.forEach { priority ->
                if (priority.adKey.isNotEmpty()) {
                    AdLog.logWarn(TAG, ">>>>>>>>> [AdMng] priorityQueue add ${priority.adsType} [${priority.priorityIndex}]")
                    priorityQueue.offer(priority)
                }
            }
        }
    }

    /**
     * This class only reads the flag. While it is true, startQueueAdvertise refuses to start
     * another ad.
     */
    var advertiseShowing = false

    /**
     * Returns false when an ad is already showing or the queue is empty; in the empty case the
     * error dialog has already been raised. Returns true once an entry has been dequeued and
     * dispatched. The from text only labels the log line.
     */
    fun startQueueAdvertise(from: String): Boolean {
        AdLog.initLogState(activity)
        if (advertiseShowing) {
            AdLog.writeLog(Log.DEBUG, TAG, ">>>>>>>>> [AdMng] startQueueAdvertise from $from. already advertise showing!!!!")
            return false
        }
        if (priorityQueue.isEmpty()) {
            showAdError()
            return false
        }
        // poll removes the head, so a later retry after a load failure starts from the following
        // entry.
        priority = priorityQueue.poll()
        AdLog.writeLog(Log.DEBUG, TAG, ">>>>>>>>> [AdMng] startQueueAdvertise from $from. priority : $priority")
        when (priority?.adsType) {
            PopcornAdType.AD_POPCORN_REWARD, PopcornAdType.AD_POPCORN_FULL -> showAdMob(placement!!)
            PopcornAdType.AD_POPCORN_BANNER_POPUP -> showBanner()
            PopcornAdType.AD_POPCORN_REWARD_BANNER -> showRewardBanner()
            PopcornAdType.MOBIWITH_POPUP_SCRIPT -> showMobiWith()
            else -> {}
        }
        return true
    }

    fun openLanding(url: String?, from: String) {
        AdLog.logDebug(TAG, ">>>>>>>>> [ADS] landingUrl() from $from. url : $url")
        if (!url.isNullOrEmpty()) {
            activity?.apply {
                // intent 방식
                if (url.startsWith("intent://")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        // Only activities that take browser links; the URL names no component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                        CalleNiaManager.callbackAdClick(from)
                        CalleNiaManager.callbackAdClose(from)
                        return
                    } catch (e: URISyntaxException) {
                        // A malformed intent URL gives no fallback or package to open either.
                        return
                    } catch (e: ActivityNotFoundException) {
                        // fallback 방식
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        // The fallback path records a MobiWith start flag and a timestamp in
                        // Repository, instead of sending the click and close callbacks.
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        if (fallbackUrl != null) {
                            val uri = Uri.parse(fallbackUrl)
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                            Repository.setMobiwithStart(true)
                            Repository.saveMobiwithStartMillis()
                            return
                        }
                        // market 방식
                        val marketUri = intent.`package`?.let { "market://details?id=$it".toUri() }
                        if (marketUri != null) {
                            startActivity(Intent(Intent.ACTION_VIEW, marketUri))
                            CalleNiaManager.callbackAdClick(from)
                            CalleNiaManager.callbackAdClose(from)
                            return
                        }
                    }
                }
                // intent 가 아닌 경우
                else {
                    // Pins the view intent to one browser package. Any exception from that start
                    // falls through to an intent that is not pinned to a package.
                    val session = Intent(Intent.ACTION_VIEW, url.toUri()).apply {
                        setPackage("com.android.chrome")
                    }
                    try {
                        startActivity(session)
                        CalleNiaManager.callbackAdClick(from)
                        CalleNiaManager.callbackAdClose(from)
                        return
                    } catch (e: Exception) {
                        // chrome 앱이 없는 경우
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                            CalleNiaManager.callbackAdClick(from)
                            CalleNiaManager.callbackAdClose(from)
                            return
                        } catch (_: ActivityNotFoundException) {
                            // No app can view the URL, so the MobiWith start flag is cleared and
                            // the failure is shown to the user.
                            Repository.setMobiwithStart(false)
                            showAdError()
                            return
                        }
                    }
                }
            }
        } else {
            // A null or empty URL is treated as a failed ad, which fires callbackAdFail and shows
            // the error dialog.
            showAdError()
        }
    }

    /**
     * Registers the landing, load and close listeners and then adds the dialog. Setting a listener
     * again with the same request key replaces the old one, so repeated calls do not stack
     * handlers. Each listener is tied to the activity's lifecycle.
     */
    fun showRewardBanner() {
        val activity = activity ?: return

        // Throws if no priority has been polled yet. A missing gaId is passed as an empty string.
        val dialog = RewardBannerDialogFactory.newInstance(priority?.adsType!!, priority?.adKey!!, gaId ?: "", true, placement, priority)
        activity.supportFragmentManager.apply {
            setFragmentResultListener("apRBLanding", activity) { requestKey, bundle ->
                if (requestKey == "apRBLanding") {
                    // 클릭 결과 알림
                    Repository.updateAdsPriority(placement!!, priority!!)
                    val landingUrl = bundle.getString("apRBLandingUrl")
                    AdLog.logDebug(TAG, ">>>>>>>>> [ADS] CalleNiaAdPopcornRBDialog() landing url : $landingUrl, json : $landingUrl")
                    openLanding(landingUrl, "CalleNiaAdPopcornRBDialog()")
                }
            }
            setFragmentResultListener("apRBLoad", activity) { requestKey, bundle ->
                if (requestKey == "apRBLoad") {
                    // 로드 결과 알림
                    val success = bundle.getBoolean("apRBLoadResult")
                    if (success) {
                        CalleNiaManager.callbackAdShow("CalleNiaAdPopcornRBDialog.REQUEST_KEY_LOAD")
                    } else {
                        AdLog.logError(TAG, "[ADS] onLoadingFail()")
                        // A load failure moves on to the next queued source, and with an empty
                        // queue it ends in showAdError.
                        startQueueAdvertise("reward banner no ad")
                    }
                }
            }
            setFragmentResultListener("apRBClose", activity) { requestKey, bundle ->
                if (requestKey == "apRBClose") {
                    // 클로즈 결과 알림
                    val confirm = bundle.getBoolean("apRBCloseResult")
                    if (confirm) {
                        CalleNiaManager.callbackAdClose("CalleNiaAdPopcornRBDialog.REQUEST_KEY_CLOSE")
                    }
                }
            }
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, at the cost of losing it on restore.
            beginTransaction()
                .add(dialog, "AdPopcornRewardBannerDialog")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Follows the same pattern as showRewardBanner. Here the dialog reports a click as a boolean,
     * so the click and close callbacks fire directly and no landing URL is opened.
     */
    fun showBanner() {
        val activity = activity ?: return

        val dialog = AdPopcornBannerDialog.newInstance(priority?.adKey!!, gaId ?: "", placement, priority)
        activity.supportFragmentManager.apply {
            setFragmentResultListener("apBannerLoad", activity) { requestKey, result ->
                if (requestKey == "apBannerLoad") {
                    // 로드 결과 알림
                    val success = result.getBoolean("apBannerLoadResult")
                    if (success) {
                        CalleNiaManager.callbackAdShow("CalleNiaAdPopcornBannerDialog.REQUEST_KEY_LOAD")
                    } else {
                        AdLog.logError(TAG, "[ADS] onLoadingFail()")
                        startQueueAdvertise("adPopcorn no ad")
                    }
                }
            }
            setFragmentResultListener("apBannerClose", activity) { requestKey, result ->
                if (requestKey == "apBannerClose") {
                    // 클로즈 결과 알림
                    val confirm = result.getBoolean("apBannerCloseResult")
                    if (confirm) {
                        CalleNiaManager.callbackAdClose("CalleNiaAdPopcornBannerDialog.RESULT_KEY_CLOSE")
                    }
                }
            }
            setFragmentResultListener("apBannerClick", activity) { requestKey, result ->
                if (requestKey == "apBannerClick") {
                    // 클릭 결과 알림
                    val clicked = result.getBoolean("apBannerClickResult")
                    if (clicked) {
                        CalleNiaManager.callbackAdClick("CalleNiaAdPopcornBannerDialog.REQUEST_KEY_CLICK")
                        CalleNiaManager.callbackAdClose("CalleNiaAdPopcornBannerDialog.REQUEST_KEY_CLICK")
                    }
                }
            }
            beginTransaction()
                .add(dialog, "AdPopcornBannerDialog")
                .commitAllowingStateLoss()
        }
    }

    /**
     * The landing result here comes from MobiWithJsBridge, which posts a load success, the landing
     * URL and then dismisses the dialog, all from a single page message.
     */
    fun showMobiWith() {
        val activity = activity ?: return

        // 모비위드 팝업창
        val dialog = MobiWithDialogFactory.createDialog(priority?.adsType!!, priority?.adKey!!, gaId ?: "", true, placement, priority)
        activity.supportFragmentManager.apply {
            setFragmentResultListener("mobiWithLanding", activity) { requestKey, bundle ->
                if (requestKey == "mobiWithLanding") {
                    // 클릭 결과 알림
                    Repository.updateAdsPriority(placement!!, priority!!)
                    val landingUrl = bundle.getString("mobiWithLandingUrl")
                    AdLog.logDebug(TAG, ">>>>>>>>> [ADS] onMobiWithLandingResponse() url : $landingUrl, json : $landingUrl")
                    openLanding(landingUrl, "onMobiWithLandingResponse()")
                }
            }
            setFragmentResultListener("mobiWithLoad", activity) { requestKey, bundle ->
                if (requestKey == "mobiWithLoad") {
                    // 로드 결과 알림
                    val success = bundle.getBoolean("mobiWithLoadResult")
                    if (success) {
                        CalleNiaManager.callbackAdShow("CalleNiaMobiWithDialog.REQUEST_KEY_LOAD")
                    } else {
                        AdLog.logError(TAG, "[ADS] onLoadingFail()")
                        startQueueAdvertise("mobiwith no ad")
                    }
                }
            }
            setFragmentResultListener("mobiWithClose", activity) { requestKey, bundle ->
                if (requestKey == "mobiWithClose") {
                    // 클로즈 결과 알림
                    val confirm = bundle.getBoolean("mobiWithCloseResult")
                    if (confirm) {
                        CalleNiaManager.callbackAdClose("CalleNiaMobiWithDialog.REQUEST_KEY_CLOSE")
                    }
                }
            }
            beginTransaction()
                .add(dialog, "CuAdsMobiWithDialog")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Creates one AdEventHandler on first use and reuses it, attaching it both when the manager is
     * created and through setListener.
     */
    fun showAdMob(placement: AdPlacement) {
        if (listener == null) {
            listener = AdEventHandler(this)
        }
        activity?.apply host@{
            AdMobManagerProvider
                .getOrCreateInstance(this, listener!!)
                .setListener(listener!!)
                .apply {
                    try {
                        val result = showAdMob(this@host, priority!!, placement)
                        AdLog.logError(TAG, ">>>>>>>>> [AdMng] showAdMob() $result. " + if (!result) "return null...." else "")
                        // A false result means no ad was ready. The user sees a short "ad is being
                        // prepared" toast, and the queue does not advance.
                        if (!result)
                            Toast.makeText(
                                this@host,
                                "광고 준비중입니다.",
                                Toast.LENGTH_SHORT
                            ).show()
                    } catch (e: Exception) {
                        // Any exception from the AdMob call moves on to the next queued source,
                        // and the return leaves showAdMob altogether.
                        startQueueAdvertise("showAdMob exception : ${e.message}")
                        return
                    }
                }
        }
    }

    /**
     * The failure callback fires before the activity check, so it is reported even when no dialog
     * can be shown.
     */
    fun showAdError() {
        CalleNiaManager.callbackAdFail("showAdError()")
        activity?.apply {
            val dialog = CommonDialogFactory.createDialog(
                DialogType.ADVERTISE_ERROR,
                null,
                resources.getString(R.string.callenia_advertise_sorry_message),
                null,
                null,
                null,
                resources.getString(R.string.callenia_action_confirm),
                null,
                true
            )
            supportFragmentManager.apply {
                beginTransaction()
                    .add(dialog, "CuAdsCommonDialog")
                    .commitAllowingStateLoss()
            }
        }
    }

}
