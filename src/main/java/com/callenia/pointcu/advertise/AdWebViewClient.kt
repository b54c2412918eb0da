/*
 * Watches the reward banner WebView for one RewardBannerDialog and reports the load outcome to the
 * host. It posts a fragment result under "apRBLoad" with a Boolean "apRBLoadResult", and dismisses
 * the dialog when no ad is served or rendering times out. Page and error callbacks come from
 * WebView. onStable, onTimeout and onDiffPercent override WebViewSnapshotMonitor, which reaches
 * the dialog window and WebView through the two provider lambdas. Several paths first ask the
 * dialog whether it can still show, so work stops once its closed flag is set or the fragment is
 * leaving.
 */
package com.callenia.pointcu.advertise

import android.graphics.Bitmap
import android.net.http.SslError
import android.view.View
import android.view.Window
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.WebViewSnapshotMonitor

/**
 * Reads the dialog's public fields (progress, placement, priority, fragmentManager) directly.
 * RewardBannerDialog.onDestroyView clears this client's poll task and bitmaps.
 */
internal class AdWebViewClient(
    val dialog: RewardBannerDialog,
    windowProvider: () -> Window?,
    webViewProvider: () -> WebView
) : WebViewSnapshotMonitor(windowProvider, webViewProvider) {

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        AdLog.logInfo(dialog.TAG, "[ADS] ===== onLoadResource. AdPopcornRB url : $url")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        AdLog.logInfo(dialog.TAG, "[ADS] ===== onPageStarted. AdPopcornRB : $url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A dialog that is already closed or leaving gets no DOM check, so a late page finish
        // starts no result handling.
        if (!dialog.canShow()) return

        // Reads the whole rendered document. The callback runs after this method returns and
        // receives the value as a JSON string literal.
        view?.evaluateJavascript("document.documentElement.outerHTML") { raw ->
            handlePageResult(dialog, raw)
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, response)
        // This fires for HTTP errors on any resource, not only the main page, so it only logs and
        // notifies; the dialog stays open and no load result is posted.
        AdLog.logError(dialog.TAG, "[ADS] ===== onReceivedHttpError. AdPopcornRB error : ${response?.statusCode}")
        if (!RewardBannerDialog.isShowing(dialog)){
            return
        }
        RewardBannerDialog.notifyRenderDone(dialog)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        RewardBannerDialog.notifyRenderDone(dialog)
        AdLog.logError(dialog.TAG, "[ADS] ===== onReceivedError. AdPopcornRB error : ${error?.errorCode} / ${error?.description}. isLoading : false")
        // As with HTTP errors, no load result is posted here and the dialog is not dismissed.
        if (!RewardBannerDialog.isShowing(dialog)){
            return
        }
        RewardBannerDialog.notifyRenderDone(dialog)
    }
    
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        AdLog.logError(dialog.TAG, "[ADS] ===== onReceivedSslError. AdPopcornRB error : $error")
    }

    /**
     * The monitor calls this when the page looks settled. It acts only once dialog.progress has
     * reached 100, so an earlier stable signal is ignored.
     */
    override fun onStable() {
        AdLog.logDebug(dialog.TAG, "[ADS] ===== onRenderComplete")
        if (dialog.progress < 100){
            return
        }
        dialog.progressBar?.visibility = View.GONE
        val adPlacement = dialog.placement
        val adPriority = dialog.priority
        val context = dialog.activity?.applicationContext
        // The priority is saved only when the dialog is a cuAdvertise one with placement, priority
        // and an activity all present, and CalleNiaState.repository is non-null after
        // getInstanceWithContext runs.
        if (dialog.cuAdvertise && adPlacement != null && adPriority != null && context != null) {
            CalleNiaState.calleNiaManager.getInstanceWithContext(context)
            CalleNiaState.repository?.let { repo ->
                Repository.updateAdsPriority(adPlacement, adPriority)
            }
        }
        // Posts the success result. Unlike onTimeout, this path does not check canShow first.
        dialog.fragmentManager?.let {
            val bundle = BundleFactory.createBoolBundle("apRBLoadResult", true)
            it.setFragmentResult("apRBLoad", bundle)
        }
    }

    override fun onTimeout() {
        AdLog.logError(dialog.TAG, "[ADS] ===== onRenderTimeout")
        if (!dialog.canShow()) return
        dialog.fragmentManager?.let {
            val bundle = BundleFactory.createBoolBundle("apRBLoadResult", false)
            it.setFragmentResult("apRBLoad", bundle)
        }
        try {
            // closed is set before dismissing, so canShow turns false at once and later callbacks
            // return early even if dismissal throws.
            dialog.closed = true
            dialog.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun onDiffPercent(diff: Double) {
        AdLog.logInfo(dialog.TAG, "[ADS] ===== onRenderProgress. diff : $diff")
    }

    companion object {

        // The page HTML arrives JSON-encoded, so quotes in it are escaped.
        fun handlePageResult(dialog: RewardBannerDialog, raw: String) {
            val decoded = raw.replace("\\u003C", "<")
            AdLog.logDebug(dialog.TAG, "[ADS] ===== onPageFinished. AdPopcornRB : $decoded")

            // Matches the escaped form of "type":"noad", for example raw text {\"type\":\"noad\"}.
            // The replace above leaves quotes alone, so the backslashes must stay in the pattern.
            if (decoded.contains("\\\"type\\\":\\\"noad\\\"")) {
                AdLog.logError(dialog.TAG, "[ADS] ===== onPageFinished. NO AD")
                dialog.fragmentManager?.let {
                    val bundle = BundleFactory.createBoolBundle("apRBLoadResult", false)
                    it.setFragmentResult("apRBLoad", bundle)
                }
                try {
                    RewardBannerDialog.markClosed(dialog)
                    dialog.dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
            }

            // This check runs independently of the first one and applies only to
            // MOBIWITH_POPUP_SCRIPT ads. It matches the quoted text "no ad" in escaped form.
            if (dialog.adsType == PopcornAdType.MOBIWITH_POPUP_SCRIPT && decoded.contains("\\\"no ad\\\"")) {
                AdLog.logError(dialog.TAG, "[ADS] ===== onPageFinished. NO AD")
                dialog.fragmentManager?.let {
                    val bundle = BundleFactory.createBoolBundle("apRBLoadResult", false)
                    it.setFragmentResult("apRBLoad", bundle)
                }
                try {
                    RewardBannerDialog.markClosed(dialog)
                    dialog.dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
            }
        }

    }

}
