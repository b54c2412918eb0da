/*
 * Opens reward offer walls and game pages from a FragmentActivity, using an offerWallCode, a user
 * id and sometimes an advertising id. Browser variants build a query URL and open it in one of
 * three ways: a WebIntentHelper intent with a slide transition, an ACTION_VIEW intent, or
 * BaseActivity.openUrl. SDK variants initialise the vendor SDK and then start its screen. Some
 * codes hold two comma-separated keys and are split on the comma. OfferWallLauncher is the entry
 * point that maps each launch call to one of these extensions.
 */
package com.callenia.pointcu.ui.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.adforus.sdk.greenp.v3.GreenpReward
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.common.WebIntentHelper
import com.callenia.pointcu.util.AdLog
import com.nasmedia.nstation.NStation
import com.nasmedia.nstation.ui.activity.NStationActivity

internal fun FragmentActivity.openMottoService(offerWallCode: String, userId: String) {
    // offerWallCode and userId go into the query as given, without URL encoding, so they must
    // already be URL-safe.
    val openUrl = "https://api.motto.kr/login?pubKey=${offerWallCode}&uid=${userId}"
    AdLog.logDebug("acme", "openMottoService : $openUrl")

    startActivity(
        WebIntentHelper.getStartMottoIntent(
            context = this,
            url = openUrl,
        ),
    )
    // Called right after startActivity, so the new screen slides in from the right while this one
    // slides out to the left.
    overridePendingTransition(R.anim.callenia_slide_in_right, R.anim.callenia_slide_out_left)
}

internal fun FragmentActivity.openMocationService(offerWallCode: String, userId: String) {
    val openUrl = "https://service.mocation.co.kr/mocation/owgoals/?pub_key=${offerWallCode}&user_id=${userId}"
    AdLog.logDebug("acme", "openMottoService : $openUrl")

    startActivity(
        WebIntentHelper.getStartMocationIntent(
            context = this,
            url = openUrl,
        ),
    )
    overridePendingTransition(R.anim.callenia_slide_in_right, R.anim.callenia_slide_out_left)
}

internal fun FragmentActivity.openOfferWallAdForusBrowser(offerWallCode: String, userId: String, gaid: String) {
    // The gaid value is inserted directly, so an empty string from fetchGaId yields an empty adid
    // parameter.
    val openUrl = "https://api.greenp.kr/quiz_offerwall.html?appcode=${offerWallCode}&app_uid=${userId}&adid=${gaid}&idfa="
    AdLog.logDebug("GreenP", "openOfferWallAdForusBrowser() : $openUrl")
    // ACTION_VIEW hands the URL to whichever app handles it, and Android throws
    // ActivityNotFoundException if no app does.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)))
}

internal fun FragmentActivity.openOfferWallAdForusSdk(offerWallCode: String, userId: String) {
    AdLog.logDebug("GreenP", "openOfferWallAdForusSDK() code : $offerWallCode, userId: $userId")

    // The init result arrives in this lambda, and the offer wall is shown only through
    // showGreenpOfferWall.
    GreenpReward.init(this, offerWallCode, userId) { result: Boolean, msg: String? ->
        showGreenpOfferWall(this, userId, result, msg)
    }
}

private fun showGreenpOfferWall(activity: Activity, userId: String, result: Boolean, msg: String?) {
    val offerwallBuilder = GreenpReward.getOfferwallBuilder()
    // Both a successful init and a non-null builder are required; otherwise the failure is only
    // logged and nothing opens.
    if (result && offerwallBuilder != null) {
        offerwallBuilder.setAppUniqKey(userId)
        offerwallBuilder.showOfferwall(activity)
    } else {
        AdLog.logError("GreenP", "show GreenP error ... result : $result, msg : $msg")
    }
}

@Suppress("SameParameterValue")
internal fun FragmentActivity.openOfferWallNasBrowser(offerWallCode: String, userId: String) {
    // For example, "123,456" gives mkey "123" and mckey "456". The parts stay strings with no
    // number check, and a code without a comma throws IndexOutOfBoundsException.
    val mkey = offerWallCode.split(",")[0]
    val mckey = offerWallCode.split(",")[1]
    val openUrl = "https://cdnet.nasmob.com/nstation/sdk/html/list.html?mkey=${mkey}&mckey=${mckey}&userid=${userId}&btype=layer"

    AdLog.logDebug("GreenP", "openOfferWallNasBrowser() : $openUrl")
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)))
}

@Suppress("SameParameterValue")
internal fun FragmentActivity.openOfferWallNasSdk(offerWallCode: String, userId: String) {
    AdLog.logDebug("GreenP", "openOfferWallNasSDK() : $offerWallCode, $userId")

    try {
        // The keys must parse as Int here. A non-numeric or missing part throws, and the catch
        // returns silently without opening anything.
        val mkey = offerWallCode.split(",")[0].toInt()
        val mckey = offerWallCode.split(",")[1].toInt()

        // The third argument joins mckey and the user id, for example "456,user1".
        NStation.init(this, mkey, mckey, "${mckey},${userId}")
        startActivity(Intent(this, NStationActivity::class.java))
    } catch (e: Exception) {
        return
    }
}

internal fun FragmentActivity.openGameCoinBrowser(offerWallCode: String, userId: String, gaid: String?) {
    // There is no catch here, so a malformed code propagates NumberFormatException or
    // IndexOutOfBoundsException to the caller. Parsing also normalises keys, so "007" is sent as
    // 7.
    val mkey = offerWallCode.split(",")[0].toInt()
    val mckey = offerWallCode.split(",")[1].toInt()

    // adid is appended only for a non-empty gaid; null or "" leaves the parameter out.
    val urlParam = if (gaid.isNullOrEmpty()) "" else "&adid=${gaid}"
    val openUrl = "https://api.nstation.co.kr/v2/contents/landing?tplcd=COIN_CD1&mkey=${mkey}&mckey=${mckey}&userid=${userId}${urlParam}"

    AdLog.logDebug("nas", "openGameCoinBrowser() : $openUrl")

    // Only a BaseActivity opens the URL; any other FragmentActivity builds it and does nothing
    // more.
    if (this is BaseActivity) {
        openUrl(openUrl)
    }
}

/**
 * Same as openGameCoinBrowser but with the RPS_CD1 template.
 */
@Suppress("unused")
internal fun FragmentActivity.openGameRpsBrowser(offerWallCode: String, userId: String, gaid: String?) {
    val mkey = offerWallCode.split(",")[0].toInt()
    val mckey = offerWallCode.split(",")[1].toInt()

    val urlParam = if (gaid.isNullOrEmpty()) "" else "&adid=${gaid}"
    val openUrl = "https://api.nstation.co.kr/v2/contents/landing?tplcd=RPS_CD1&mkey=${mkey}&mckey=${mckey}&userid=${userId}${urlParam}"

    AdLog.logDebug("nas", "openGameRPSBrowser() : $openUrl")

    if (this is BaseActivity) {
        openUrl(openUrl)
    }
}

/**
 * 홈 목록의 오퍼월·서비스 항목 실행 (CalleNiaBaseFragment.onUiItemClick)
 */
object OfferWallLauncher {
    /**
     * Each launcher delegates to one extension. launchForusApi requires a non-null gaid, while the
     * two game launchers accept null.
     */
    fun launchGameCoin(activity: FragmentActivity, sdkKey: String, id: String, gaid: String?) = activity.openGameCoinBrowser(sdkKey, id, gaid)
    fun launchGameRps(activity: FragmentActivity, sdkKey: String, id: String, gaid: String?) = activity.openGameRpsBrowser(sdkKey, id, gaid)
    fun launchMotto(activity: FragmentActivity, sdkKey: String, id: String) = activity.openMottoService(sdkKey, id)
    fun launchMocation(activity: FragmentActivity, sdkKey: String, id: String) = activity.openMocationService(sdkKey, id)
    fun launchForusApi(activity: FragmentActivity, sdkKey: String, id: String, gaid: String) = activity.openOfferWallAdForusBrowser(sdkKey, id, gaid)
    fun launchForusSdk(activity: FragmentActivity, sdkKey: String, id: String) = activity.openOfferWallAdForusSdk(sdkKey, id)
    fun launchNStationApi(activity: FragmentActivity, sdkKey: String, id: String) = activity.openOfferWallNasBrowser(sdkKey, id)
    fun launchNStationSdk(activity: FragmentActivity, sdkKey: String, id: String) = activity.openOfferWallNasSdk(sdkKey, id)
}
