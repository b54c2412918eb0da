/*
 * Turns WebView load and navigation events for MobiWithDialog into fragment results and
 * dismissals. A failure while the dialog is loading posts "mobiWithLoad" false and closes it.
 * onPageFinished clears loading and scans the rendered HTML for a no-ad response. onStable from
 * the snapshot monitor posts "mobiWithLoad" true once progress reaches 100. A navigation after
 * loading in a popup-script ad posts "mobiWithLanding" with its URL. The error, navigation and
 * page-finished handlers check isAliveFor before acting, and each dismissal first calls markClosed
 * so later callbacks are ignored.
 */
package com.callenia.pointcu.advertise

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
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
 * The window and WebView are passed as functions, so the base monitor reads them when it needs
 * them rather than at construction.
 */
internal class MobiWithWebClient(
    private val dialog: MobiWithDialog,
    getWindow: () -> Window?,
    getWebView: () -> WebView,
) : WebViewSnapshotMonitor(getWindow, getWebView) {

    /**
     * Android calls this for any resource that answers with status 400 or higher. During loading,
     * even a failing subresource therefore posts a false "mobiWithLoad" result and closes the
     * dialog; after loading it is only logged.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, error: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, error)
        AdLog.logError(dialog.TAG, "[ADS] ===== onReceivedHttpError. MobiWith error : ${error?.statusCode}")

        if (!dialog.isAliveFor()) {
            return
        }

        if (dialog.isLoading()) {
            dialog.fragmentManager?.setFragmentResult(
                "mobiWithLoad",
                Bundle().apply { putBoolean("mobiWithLoadResult", false) }
            )
            try {
                dialog.markClosed()
                dialog.dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Handles network-level failures the same way onReceivedHttpError handles HTTP status errors.
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        AdLog.logError(dialog.TAG, "[ADS] ===== onReceivedError. MobiWith error : $error")

        if (!dialog.isAliveFor()) {
            return
        }

        if (dialog.isLoading()) {
            dialog.fragmentManager?.setFragmentResult(
                "mobiWithLoad",
                Bundle().apply { putBoolean("mobiWithLoadResult", false) }
            )
            try {
                dialog.markClosed()
                dialog.dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The super call keeps WebViewClient's default handling, which cancels the request; this
        // override adds only logging.
        super.onReceivedSslError(view, handler, error)
        AdLog.logError(dialog.TAG, "[ADS] ===== onReceivedSslError. MobiWith error : ${error}")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        AdLog.logInfo(dialog.TAG, "[ADS] ===== onPageStarted. MobiWith : $url")
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        AdLog.logInfo(dialog.TAG, "[ADS] ===== onLoadResource. MobiWith url : $url")
    }

    /**
     * Deprecated string overload that follows the same rules as the request overload. Returning
     * true for a dialog that is no longer alive blocks the navigation.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        AdLog.logInfo(dialog.TAG, "[ADS] ===== shouldOverrideUrlLoading. MobiWith : $url")

        if (!dialog.isAliveFor()) {
            return true
        }

        // Example: during the first load, loading is true, so a redirect returns false and the
        // WebView follows it in place. After onPageFinished, a tap on a MOBIWITH_POPUP_SCRIPT ad
        // posts the URL as "mobiWithLanding", closes the dialog, and the WebView does not open it.
        if (!dialog.isLoading() && url != null &&
            (dialog.adsType == PopcornAdType.MOBIWITH_POPUP_SCRIPT)
        ) {
            dialog.fragmentManager?.setFragmentResult(
                "mobiWithLanding",
                Bundle().apply { putString("mobiWithLandingUrl", url) }
            )
            try {
                dialog.markClosed()
                dialog.dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
            return true
        }
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        AdLog.logInfo(
            dialog.TAG,
            "[ADS] ===== shouldOverrideUrlLoading. MobiWith : ${request?.url}"
        )

        if (!dialog.isAliveFor()) {
            return true
        }

        // Mirrors the string overload, sending the request URL in its string form.
        if (!dialog.isLoading() && request?.url != null && dialog.adsType == PopcornAdType.MOBIWITH_POPUP_SCRIPT) {
            dialog.fragmentManager?.setFragmentResult(
                "mobiWithLanding",
                Bundle().apply {
                    putString(
                        "mobiWithLandingUrl",
                        request.url.toString()
                    )
                }
            )
            try {
                dialog.markClosed()
                dialog.dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        AdLog.logDebug(dialog.TAG, "[ADS] ===== onPageFinished. MobiWith : $url")

        if (!dialog.isAliveFor()) {
            return
        }

        // Cleared before the HTML check, so later navigations count as landings and later errors
        // no longer close the dialog.
        dialog.resetLoading()

        // The callback receives the page HTML as a JSON string literal, so its quotes arrive
        // backslash-escaped. The checks match the escaped forms of "type":"noad" and "no ad".
        view?.evaluateJavascript("document.documentElement.outerHTML") { result ->
            // The result is JSON-encoded, so '<' arrives escaped
            val html = result.replace("\\u003C", "<")
            AdLog.logDebug(dialog.TAG, "[ADS] ===== onPageFinished. MobiWith : $html")
            // A match posts a false "mobiWithLoad" result and closes the dialog; without a match,
            // success is reported only by onStable.
            if (html.contains("\\\"type\\\":\\\"noad\\\"") || html.contains("\\\"no ad\\\"")) {
                AdLog.logError(dialog.TAG, "[ADS] ===== onPageFinished. NO AD")
                dialog.fragmentManager?.setFragmentResult(
                    "mobiWithLoad",
                    Bundle().apply { putBoolean("mobiWithLoadResult", false) }
                )
                try {
                    dialog.markClosed()
                    dialog.dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
            }
        }

        // The priority update needs a placement, a priority and a live context. If the repository
        // is still null after init, nothing is updated. The same update can also run from
        // onStable for one load.
        if (dialog.cuAdvertise && dialog.cuCaller != null && dialog.cuPriority != null
            && dialog.activity?.applicationContext != null
        ) {
            CalleNiaState.calleNiaManager.getInstanceWithContext(dialog.activity?.applicationContext!!)
            if (CalleNiaState.repository != null) {
                Repository.updateAdsPriority(dialog.cuCaller!!, dialog.cuPriority!!)
            }
        }
    }

    /**
     * Does nothing until dialog.progress is at least 100. It then hides the progress bar, runs the
     * same priority update as onPageFinished and posts a true "mobiWithLoad" result without
     * closing the dialog.
     */
    override fun onStable() {
        AdLog.logInfo(dialog.TAG, "[ADS] ===== onRenderComplete")
        if (dialog.progress >= 100) {
            dialog.progressBar?.setVisibility(View.GONE)
            if (dialog.cuAdvertise && dialog.cuCaller != null && dialog.cuPriority != null && dialog.activity?.applicationContext != null) {
                CalleNiaState.calleNiaManager.getInstanceWithContext(dialog.activity?.applicationContext!!)
                if (CalleNiaState.repository != null) {
                    Repository.updateAdsPriority(
                        dialog.cuCaller!!,
                        dialog.cuPriority!!
                    )
                }
            }

            dialog.fragmentManager?.setFragmentResult(
                "mobiWithLoad",
                Bundle().apply { putBoolean("mobiWithLoadResult", true) }
            )
        }
    }

    /**
     * Only logged; the value takes no part in any decision here.
     */
    override fun onDiffPercent(diffPerCent: Double) {
        AdLog.logInfo(dialog.TAG, "[ADS] ===== onRenderProgress. diff : $diffPerCent")
    }

    /**
     * Unlike the error handlers, this checks neither isAliveFor nor isLoading, so it posts a false
     * result and dismisses the dialog whenever the base monitor calls it.
     */
    override fun onTimeout() {
        AdLog.logError(dialog.TAG, "[ADS] ===== onRenderTimeout")

        dialog.fragmentManager?.setFragmentResult(
            "mobiWithLoad",
            Bundle().apply { putBoolean("mobiWithLoadResult", false) }
        )
        try {
            dialog.markClosed()
            dialog.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }
}
