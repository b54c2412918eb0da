/*
 * Shows a non-cancelable dialog whose WebView runs a bundled raw HTML script, filled with keys
 * built from the zoneId and gaId arguments. onViewCreated reads the arguments, and setupViews
 * configures the WebView and attaches the bridge and both clients. loadRewardBanner then injects
 * the script. Load outcomes reach the host as fragment results under "apRBLoad", and closes under
 * "apRBClose". The closed flag together with the lifecycle checks in canShow decides whether
 * callbacks may still post results or dismiss. onDestroyView stops the render monitor's polling
 * and frees its bitmaps.
 */
package com.callenia.pointcu.advertise

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import com.google.gson.Gson

internal class RewardBannerDialog : BaseDialogFragment() {

    var gaId: String? = null
    var adsType: PopcornAdType? = null
    var zoneId: String? = null
    /**
     * When true, a stable render also saves placement and priority, and the close path
     * additionally drops the chrome client.
     */
    var cuAdvertise: Boolean = false
    var placement: AdPlacement? = null
    var priority: AdPriority? = null

    var webView: WebView? = null
    var closeButton: AppCompatButton? = null
    var progressBar: ProgressBar? = null
    /**
     * This code sets it just before each of its dismissals. Once true, canShow stays false.
     */
    var closed: Boolean = false
    /**
     * AdWebViewClient.onStable acts only when this reaches 100; nothing in this class changes it.
     */
    var progress: Int = 0

    /**
     * Assigned in setupViews. onDestroyView reads it, so the view must have gone through
     * onViewCreated first.
     */
    lateinit var renderClient: AdWebViewClient

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.callenia_dialog_mobiwith, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turned off here and again in setupViews, so back press and outside taps do not close it.
        // This code closes it only through the close button, a no-ad page or a render timeout.
        isCancelable = false


        // From Android 13 (TIRAMISU) the type-checked getSerializable overload is used. Older
        // versions cast with as?, so a wrong type yields null instead of throwing.
        arguments?.let { args ->
            adsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable("adsType", PopcornAdType::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getSerializable("adsType") as? PopcornAdType
            }
            zoneId = args.getString("zoneId")
            gaId = args.getString("gaId")
            cuAdvertise = args.getBoolean("cuAdvertise")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                placement = args.getSerializable("placement", AdPlacement::class.java)
            } else {
                @Suppress("DEPRECATION")
                val placementVal = args.getSerializable("placement")
                placement = placementVal as? AdPlacement
            }
            // Priority arrives as a JSON string parsed by Gson. A missing key leaves priority
            // null, which skips the priority update in onStable.
            args.getString("priority")?.let { strPriority ->
                priority = Gson().fromJson<AdPriority>(
                    strPriority,
                    AdPriority::class.java
                )
            }
        }

        AdLog.logDebug(TAG, "[ADS] onViewCreated() zoneId : $zoneId, gaid : $gaId, cuCaller : $placement, cuPriority : $priority")

        setupViews(view)

    }

    fun setupViews(view: View) {
        isCancelable = false
        webView = view.findViewById(R.id.callenia_web)
        closeButton = view.findViewById(R.id.callenia_btn_close)
        progressBar = view.findViewById(R.id.callenia_progress_item_loading)

        closeButton?.setOnClickListener { onCloseClick(it) }

        webView?.apply {
            settings.apply {
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
                useWideViewPort = true
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
                setSupportMultipleWindows(true)
                javaScriptCanOpenWindowsAutomatically = true
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                cacheMode = WebSettings.LOAD_DEFAULT
                allowFileAccess = false
                javaScriptEnabled = true
                domStorageEnabled = true
                allowContentAccess = true
                // Lets the page load http resources alongside https ones without being blocked by
                // scheme.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                loadsImagesAutomatically = true
                mediaPlaybackRequiresUserGesture = false
                databaseEnabled = true
            }
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(webView, true)
            }

            // Exposes WebMessageBridge to page script as AdPopcornRBBridge. It and both clients
            // are attached before loadRewardBanner, so the first page load sees the bridge and its
            // callbacks reach them.
            addJavascriptInterface(WebMessageBridge(this@RewardBannerDialog), "AdPopcornRBBridge")
        }

        webView?.webChromeClient = AdWebChromeClient(this@RewardBannerDialog)

        // The providers are lambdas, so the monitor fetches the window and WebView when it needs
        // them. getWebView requires webView to be set.
        renderClient = AdWebViewClient(
            this@RewardBannerDialog,
            { getDialogWindow(this@RewardBannerDialog) },
            { getWebView(this@RewardBannerDialog) }
        )
        webView?.webViewClient = renderClient
        loadRewardBanner()
    }

    override fun onAttach(context: Context) {
        AdLog.logDebug(TAG, "[ADS] ===== onAttach()")
        super.onAttach(context)
    }

    override fun onDetach() {
        AdLog.logError(TAG, "[ADS] ===== onDetach()")
        super.onDetach()
    }

    /**
     * zoneId must have exactly two comma-separated parts. "123,456" gives placement "123" and zone
     * "456". Null, "", "123" or "1,2,3" post a false load result and load nothing.
     */
    fun loadRewardBanner() {
        val splitKey = zoneId?.split(",")
        if (splitKey.isNullOrEmpty() || splitKey.size != 2) {
            fragmentManager?.let {
                val bundle = BundleFactory.createBoolBundle("apRBLoadResult", false)
                it.setFragmentResult("apRBLoad", bundle)
            }
            return
        }

        val appKey = "YOUR_ADPOPCORN_APP_KEY"
        // gaId goes into the URL through the string template, so a null gaId appears as the text
        // null here, while the script's [ADID] gets an empty string.
        val mobiwithZone = "https://www.mobwithad.com/api/banner/app/adpopcorn/v2/adpopcorn?zone=${splitKey[1]}&w=300&h=250&adid=${gaId}"

        // If the fragment has no activity or the raw text is null, scriptData is null and nothing
        // loads. No load result is posted for that case.
        val htmlRawString = activity?.let { AdUtils.readRawText(it, R.raw.adpopcorn_rb_script) }
        val scriptData = htmlRawString
            ?.replace("[APP KEY]", appKey)
            ?.replace("[PLACEMENT_ID]", splitKey[0])
            ?.replace("[ADID]", gaId ?: "")
            ?.replace("[MOBIWITH ZONE]", mobiwithZone)

        webView?.let { scriptData?.let { it1 -> it.loadDataWithBaseURL(null, it1, "text/html", "UTF-8", null) } }
        AdLog.logError(TAG, "[ADS] ===== loadRewardBanner() adsType : $adsType, splitKey : $splitKey")
    }

    /**
     * Both branches post apRBCloseResult true and dismiss only while canShow holds. The
     * cuAdvertise branch also removes the chrome client and swallows any exception from the whole
     * sequence.
     */
    private fun onCloseClick(view: View) {
        if (cuAdvertise) {
            try {
                webView?.stopLoading()
                webView?.setWebChromeClient(null)
                if (!canShow(this@RewardBannerDialog)) return
                fragmentManager?.let {
                    val bundle = Bundle().apply {
                        putBoolean("apRBCloseResult", true)
                    }
                    it.setFragmentResult("apRBClose", bundle)
                }
                try {
                    closed = true
                    dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
            } catch (e: Exception){
            }
            return
        }

        webView?.let {
            it.stopLoading()
        }
        if (!canShow(this@RewardBannerDialog)) return
        fragmentManager?.let {
            val bundle = BundleFactory.createBoolBundle("apRBCloseResult", true)
            it.setFragmentResult("apRBClose", bundle)
        }

        try {
            closed = true
            dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * closed covers dismissals started by this code. isAdded, isRemoving, isDetached and view
     * cover the fragment lifecycle, so callers that check this do not post results for a leaving
     * dialog.
     */
    fun canShow(): Boolean {
        return !closed && isAdded && !isRemoving && !isDetached && view != null
    }

    override fun onDestroyView() {
        // Removes the pending poll from the monitor's handler and recycles both snapshot bitmaps
        // before the view goes away, so the pending poll is not run against the destroyed WebView.
        renderClient.pollTask?.let { renderClient.handler.removeCallbacks(it) }
        renderClient.pollTask = null
        renderClient.lastBitmap?.recycle()
        renderClient.lastBitmap = null
        renderClient.currentBitmap?.recycle()
        renderClient.currentBitmap = null
        super.onDestroyView()
    }

    companion object {
        fun getDialogWindow(dialog: RewardBannerDialog): Window? = dialog.dialog?.window
        fun getWebView(dialog: RewardBannerDialog): WebView = dialog.webView!!
        @JvmStatic
        fun markClosed(dialog: RewardBannerDialog) {
            dialog.closed = true
        }

        fun canShow(dialog: RewardBannerDialog): Boolean = dialog.canShow()
        fun notifyRenderDone(dialog: RewardBannerDialog) {
            // Currently does nothing.
        }
        @JvmStatic
        fun isShowing(dialog: RewardBannerDialog): Boolean {
            return canShow(dialog)
        }
    }

}
