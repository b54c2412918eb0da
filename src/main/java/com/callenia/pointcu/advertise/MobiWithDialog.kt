/*
 * Shows a non-cancelable dialog whose WebView loads an HTML ad banner and reports the outcome to
 * the parent fragment manager through fragment results. onViewCreated reads the arguments.
 * initViews then chooses the close controls, configures the WebView, attaches a JS bridge, a
 * chrome client and a MobiWithWebClient, and calls loadAdUrl. The loading and closed flags are
 * shared with that web client. loading is true from loadAdUrl until the client calls resetLoading
 * when the page finishes. closed is set before each dismissal and makes isAlive false, so late
 * WebView callbacks do nothing.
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson

internal class MobiWithDialog : BaseDialogFragment() {

    /**
     * Advertising id sent as the adid query value; null gives an empty value.
     */
    var gaId: String? = null

    /**
     * Read from the "adsType" argument; MobiWithWebClient treats navigations as landings only when
     * this is MOBIWITH_POPUP_SCRIPT.
     */
    var adsType: PopcornAdType? = null

    var zoneId: String? = null

    /**
     * When true with a non-null placement and priority, the web client writes the priority to
     * Repository after a load. It also selects the image close control unless the placement is
     * REQ_CU_AD_EAT.
     */
    var cuAdvertise = false

    var cuCaller: AdPlacement? = null

    /**
     * Parsed with Gson from the JSON "priority" argument; stays null when that argument is absent,
     * which skips the priority update.
     */
    var cuPriority: AdPriority? = null

    private var webView: WebView? = null
    private var llGuideText: LinearLayoutCompat? = null
    private var btnClose: AppCompatButton? = null
    private var ivClose: AppCompatImageView? = null
    /**
     * Hidden by MobiWithWebClient.onStable once progress reaches 100.
     */
    var progressBar: ProgressBar? = null

    /**
     * True from loadAdUrl until the page finishes; while true, load errors end the dialog and
     * navigations are not treated as landings.
     */
    private var loading: Boolean = false
    /**
     * Once true, isAlive stays false; set before each dismissal and in onDestroyView.
     */
    private var closed = false

    /**
     * Assigned in initViews. onDestroyView calls stop() on it, so that must not run before the
     * view was set up.
     */
    lateinit var renderClient: MobiWithWebClient
    /**
     * Read by MobiWithWebClient.onStable, which does nothing while this is below 100.
     */
    var progress: Int = 0

    /**
     * The WebView is stopped and its chrome client detached before the alive check, so loading
     * stops even when the dialog is already closing. It then posts a true "mobiWithClose" result,
     * sets closed and dismisses while allowing state loss; any exception from dismissal is
     * ignored.
     */
    fun onCloseButtonClick(view: View) {
        webView?.apply {
            stopLoading()
            webChromeClient = null
        }

        if (!isAlive()) return

        fragmentManager?.setFragmentResult(
            "mobiWithClose",
            Bundle().apply { putBoolean("mobiWithCloseResult", true) }
        )

        try {
            closed = true
            dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * Same steps as onCloseButtonClick, for the image close control shown in the cuAdvertise
     * layout.
     */
    fun onCloseImageClick(view: View) {
        webView?.apply {
            stopLoading()
            webChromeClient = null
        }

        if (!isAlive()) return

        fragmentManager?.setFragmentResult(
            "mobiWithClose",
            Bundle().apply { putBoolean("mobiWithCloseResult", true) }
        )

        try {
            closed = true
            dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * Throws if called before initViews has found the WebView.
     */
    fun getWebView(): WebView {
        return webView!!
    }

    /**
     * Exposes the private isAlive check to MobiWithWebClient.
     */
    fun isAliveFor(): Boolean = isAlive()

    fun isLoading(): Boolean = loading

    fun markClosed() {
        closed = true
    }

    fun resetLoading() {
        loading = false
    }

    /**
     * Null before the dialog exists or after it is gone; passed to the web client's base monitor
     * as its window supplier.
     */
    fun getDialogWindow(): Window? {
        return dialog?.window
    }

    /**
     * Builds the query from fields read in onViewCreated, so it must run after them. A null zoneId
     * prints as "zone=null" through the string template, and a null gaId leaves adid empty. Width
     * and height come from BannerType.TYPE_BANNER_NATIVE.
     */
    fun loadAdUrl() {
        this@MobiWithDialog.loading = true

        val bannerType = BannerType.TYPE_BANNER_NATIVE

        val url = buildString {
            append("https://www.mobwithad.com")
            append("/api/banner/app/callenia/v2/callenia")

            append("?zone=$zoneId")
            append("&output=html")
            append("&count=")
            append("&w=")
            append(bannerType.width)
            append("&h=")
            append(bannerType.height)
            append("&adid=")
            append(gaId ?: "")
            append("&auid=")
            append("&clientIp=")
            append("&userAdTrackingYn=Y")
        }

        AdLog.logDebug(TAG, "[ADS] MobiWith url : $url")

        webView?.loadUrl(url)
    }

    private fun isAlive(): Boolean {
        // If any one condition fails, the close handlers and web client callbacks stop before
        // acting.
        return !closed && isAdded && !isRemoving && !isDetached && view != null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.callenia_dialog_mobiwith, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Blocks back press and outside taps, so the dialog ends only through the close controls
        // or the web client.
        isCancelable = false

        // A missing arguments bundle leaves every field at its default: null ids and cuAdvertise
        // false, so initViews shows the guide text layout.
        arguments?.let {
            // On API 33 and later the typed getSerializable overload is used. Older levels cast
            // with as?, so a value of another type becomes null instead of throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                adsType =
                    it.getSerializable("adsType", PopcornAdType::class.java)
            } else {
                adsType = it.getSerializable("adsType") as? PopcornAdType
            }
            zoneId = it.getString("zoneId")
            gaId = it.getString("gaId")
            cuAdvertise = it.getBoolean("cuAdvertise")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                cuCaller = it.getSerializable("placement", AdPlacement::class.java)
            } else {
                cuCaller = it.getSerializable("placement") as? AdPlacement
            }
            val priority = it.getString("priority")
            if (priority != null) {
                cuPriority = Gson().fromJson(priority, AdPriority::class.java)
            }
        }

        AdLog.logDebug(
            TAG, "[ADS] onViewCreated() " +
                    "arguments adsType : ${adsType}, " +
                    "zoneId : $zoneId, " +
                    "gaid : $gaId, " +
                    "cuAdvertise : $cuAdvertise, " +
                    "cuCaller : $cuCaller, " +
                    "cuPriority : $cuPriority"
        )

        // Runs last because initViews reads cuAdvertise and cuCaller for the layout and starts the
        // load that needs zoneId and gaId.
        initViews(view)
    }

    override fun onDestroyView() {
        // Set first so WebView callbacks fired while it stops and is destroyed see the dialog as
        // not alive.
        closed = true

        webView?.apply {
            stopLoading()
            webChromeClient = null
            destroy()
        }

        renderClient.stop()
        super.onDestroyView()
    }

    fun initViews(view: View) {
        isCancelable = false

        webView = view.findViewById(R.id.callenia_web)
        btnClose = view.findViewById(R.id.callenia_btn_close)
        ivClose = view.findViewById(R.id.callenia_iv_close)

        progressBar = view.findViewById(R.id.callenia_progress_item_loading)
        llGuideText = view.findViewById(R.id.callenia_ll_guide)

        // Example: cuAdvertise true with any other placement hides the guide and text button and
        // shows the image. cuAdvertise false, or placement REQ_CU_AD_EAT, shows the guide and text
        // button instead.
        if (cuAdvertise && cuCaller != AdPlacement.REQ_CU_AD_EAT) {
            AdLog.logDebug(TAG, "initViews() remove guide text. llGuideText : $llGuideText")
            llGuideText?.visibility = View.GONE
            btnClose?.visibility = View.GONE
            ivClose?.visibility = View.VISIBLE
        } else {
            AdLog.logDebug(TAG, "initViews() add guide text. llGuideText : $llGuideText")
            llGuideText?.visibility = View.VISIBLE
            btnClose?.visibility = View.VISIBLE
            ivClose?.visibility = View.GONE
        }

        btnClose?.setOnClickListener { onCloseButtonClick(it) }

        ivClose?.setOnClickListener { onCloseImageClick(it) }

        webView?.let {
            it.settings.apply {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                setSupportZoom(false)
                setBuiltInZoomControls(false)
                setDisplayZoomControls(false)
                setUseWideViewPort(true)
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false

                loadsImagesAutomatically = true
                setSupportMultipleWindows(false)
                javaScriptCanOpenWindowsAutomatically = true

                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

                setCacheMode(WebSettings.LOAD_DEFAULT)
                allowFileAccess = false
                domStorageEnabled = true
                setRenderPriority(WebSettings.RenderPriority.HIGH)

                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(it, true)
            }

            // Lets the page call methods of MobiWithJsBridge through the global name
            // mobwithBridge.
            it.addJavascriptInterface(
                MobiWithJsBridge(
                    dialog = this
                ), "mobwithBridge"
            )
        }

        webView?.webChromeClient = MobiWithChromeClient(
            dialog = this
        )

        // Assigned before it becomes the webViewClient and before loadAdUrl, so callbacks from the
        // first load reach it.
        renderClient = MobiWithWebClient(
            dialog = this,
            getWindow = ::getDialogWindow,
            getWebView = ::getWebView
        )

        webView?.webViewClient = renderClient

        loadAdUrl()
    }

    override fun onAttach(context: Context) {
        AdLog.logDebug(TAG, "[ADS] ===== onAttach()")
        super.onAttach(context)
    }

    override fun onDetach() {
        AdLog.logError(TAG, "[ADS] ===== onDetach()")
        super.onDetach()
    }

    companion object {
        var instanceCount: Int = 0
    }
}
