/*
 * Base fragment for ad-driven screens: it builds the repository once its view exists, runs a queue
 * of ad sources for one placement, and shows loading and message dialogs. startAdvertise fills
 * priorityQueue from the repository's mediation data and calls startQueueAdvertise, which takes
 * one entry and either shows an AdMob-managed ad behind the loading dialog or adds a MobiWith
 * dialog. Results from the MobiWith and common dialogs come back through fragment result listeners
 * registered with this fragment as lifecycle owner. A MobiWith landing URL is opened outside the
 * app and a start flag plus timestamp are stored in Repository, which onResume reads to choose
 * between a reward popup and a toast. placement, currentPriority and adShowing are shared by these
 * paths, and finishAds resets the queue and the showing flag.
 */
package com.callenia.pointcu.ui.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.AdEventListener
import com.callenia.pointcu.advertise.AdMobManagerProvider
import com.callenia.pointcu.advertise.MobiWithDialogFactory
import com.callenia.pointcu.advertise.MobiWithDialog
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.ui.dialog.CommonDialog
import com.callenia.pointcu.ui.dialog.CommonDialogFactory
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.dialog.PointDialogFragment
import com.callenia.pointcu.ui.dialog.SimpleDialogCallback
import com.callenia.pointcu.util.AdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.URISyntaxException
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base Fragment for in-app advertise.
 */
@Suppress("DEPRECATION")
abstract class BaseAdFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {

    /**
     * Set only by createRepository and stays null if creation throws; onMobiWithLandingResponse
     * checks it before updating the ad priority.
     */
    var repository: Repository? = null
        private set

    /**
     * Holds the view given to onViewCreated for subclasses; it is null before then.
     */
    var rootView: View? = null
        private set

    /**
     * Counts showLoading calls not yet matched by dismissLoading. dismissLoading clamps it at
     * zero, and a forced dismiss resets it. It does not gate hiding.
     */
    private var loadingCount = 0
    /**
     * Created lazily by the first showLoading that finds an attached activity, then reused for
     * every later call.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Set to true only by markAdDone. It is reset to false by startAdvertise and by showAdMob.
     */
    private var adDone: Boolean = false
    /**
     * Ad sources for the current placement, in the order loadRotationPriority returned them. Each
     * startQueueAdvertise call removes the head, so calling it again moves on to the next source.
     */
    private val priorityQueue = LinkedList<AdPriority>()
    /**
     * Created once by showAdMob as an AdFragmentListener bound to this fragment and reused for
     * later ads; onDestroy also reads it.
     */
    private var adCallback: AdEventListener? = null

    /**
     * Read with !! by startQueueAdvertise, so it must be set before the queue runs; startAdvertise
     * sets it first.
     */
    internal var placement: AdPlacement? = null
    /**
     * The queue entry being shown. showAdMob reads it with !!, and the MobiWith landing path
     * passes it to Repository.updateAdsPriority.
     */
    internal var currentPriority: AdPriority? = null

    /**
     * While true, startQueueAdvertise returns false without touching the queue. Only
     * startAdvertise and finishAds write it here, and both set it to false.
     */
    internal var adShowing: Boolean = false

    private var mobiWithDialog: MobiWithDialog? = null

    /**
     * The runtime class's simple name, so each subclass logs under its own name.
     */
    val logTag: String = javaClass.simpleName

    /**
     * Called with true after a landing URL opens in the pinned browser package, and with false
     * when onResume handles a MobiWith return.
     */
    abstract fun setAdVisible(isVisible: Boolean)

    /**
     * Called from onResume with earned set to true once the user has been away more than five
     * seconds after a MobiWith landing.
     */
    abstract fun showAdPopup(earned: Boolean, placement: AdPlacement, type: PopcornAdType? = null)

    /**
     * rootView is stored before the superclass call. The repository is built only if an activity
     * is attached at this point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.rootView = view
        super.onViewCreated(view, savedInstanceState)
        activity?.let { createRepository(it) }
    }

    /**
     * Force-dismisses the loading dialog before popping. popBackStack can throw once state is
     * saved, so the exception is caught and logged.
     */
    fun finishFragment() {
        if (activity != null) {
            dismissLoading("finishFragment", true)
            try {
                parentFragmentManager.popBackStack()
            } catch (e: Exception) {
                AdLog.logError(logTag, "finishFragment exception ${e.message}")
            }
        }
    }

    /** Show loading */
    fun showLoading(method: String) {
        // Example: the first call with an attached activity creates the dialog, raises the count
        // to 1 and shows it. A second call raises the count to 2 but does not show it again. With
        // no activity attached, nothing is created and the count stays unchanged.
        AdLog.logDebug(logTag, "====================  showLoading from $method  ==================== ")
        if (loadingDialog == null) {
            activity?.let {
                loadingDialog = LoadingDialog(it)
            }
        }
        loadingDialog?.let {
            loadingCount++
            if (activity?.isDestroyed == false && activity?.isFinishing == false) {
                if (!it.isShowing) {
                    try {
                        it.show()
                    } catch (e: Exception) {
                        AdLog.logError(logTag, "loading show exception1 : ${e.message}")
                    }
                }
            }
        }

    }

    /** Confirm Dialog */
    fun showConfirmDialog(message: String, listener: DialogListener? = null, method: String? = "") {
        // The catch also covers getString, which throws when the fragment is not attached to a
        // context.
        try {
            showCommonDialog(
                DialogType.GENERAL,
                message = message,
                leftButtonText = getString(R.string.callenia_action_confirm),
                listener = listener ?: NoOpDialogListener(),
                method = method
            )
        } catch (exception: Exception) {
            AdLog.logError(logTag, "showConfirmDialog exception : ${exception.message}")
        }


    }

    /**
     * Point Dialog
     * @param dialogPoint - point
     * @param dialogListener - click confirm
     */
    fun showPointDialog(dialogPoint: Int, dialogListener: SimpleDialogCallback) {
        // The point value and dialog type travel to PointDialogFragment as arguments under the
        // keys it reads.
        val pointDialogFragment = PointDialogFragment()
        val args = Bundle().apply {
            putSerializable("dialogType", DialogType.POINT)
            putInt("dialogPoint", dialogPoint)
        }
        pointDialogFragment.arguments = args
        // commitAllowingStateLoss lets the add go through after state is saved, at the cost of the
        // dialog not being restored with that state.
        activity?.supportFragmentManager?.beginTransaction()?.add(pointDialogFragment, "CuPointDialog")?.commitAllowingStateLoss()
        // Registering under a fixed key replaces any earlier listener for that key. This fragment
        // is the lifecycle owner, so the listener is removed when this fragment is destroyed.
        activity?.supportFragmentManager?.setFragmentResultListener("pointDialogKeyConfirm", this) { key, bundle ->
            if (key == "pointDialogKeyConfirm") {
                AdLog.logDebug(logTag, "setFragmentResultListener pointDialog click confirm : ${DialogType.POINT}")
                dialogListener.onConfirm()
            }
        }
    }

    /**
     * Black User Dialog
     * @param userMessage - message
     */
    fun showBlackUserDialog(userMessage: String) {
        // The left button closes and the right button opens QnA; BlackUserListener receives both
        // clicks.
        showCommonDialog(
            DialogType.BLACK_USER,
            message = userMessage,
            leftButtonText = getString(R.string.callenia_action_close),
            rightButtonText = getString(R.string.callenia_action_qna),
            listener = BlackUserListener(this),
            // Each button closes the dialog: it sits on the host's screen, which outlives the
            // game, and its button listeners end with the game once close has ended it.
            autoDismiss = true,
            method = "black user"
        )
    }

    /**
     * Display error messages with confirm button only
     * @param errorMessage - message
     */
    fun showError(errorMessage: String?, listener: DialogListener? = null, method: String? = "") {
        // With no listener given, an AdFragmentErrorListener handles the confirm click. Failures
        // such as getString on a detached fragment are logged, not thrown.
        try {
            showCommonDialog(
                DialogType.ERROR,
                message = errorMessage,
                leftButtonText = getString(R.string.callenia_action_confirm),
                listener = listener ?: AdFragmentErrorListener(),
                method = method
            )
        } catch (exception: Exception) {
            AdLog.logError(logTag, "showError exception : ${exception.message}")
        }
    }

    /**
     * Display error messages with confirm button only
     */
    private fun showAdvertiseError() {
        // Used when the ad queue cannot show anything. It reads resources without a try, so it
        // needs an attached fragment.
        showCommonDialog(
            DialogType.ADVERTISE_ERROR,
            message = resources.getString(R.string.callenia_advertise_sorry_message),
            leftButtonText = resources.getString(R.string.callenia_action_confirm),
            listener = AdvertiseErrorListener()
        )
    }

    /**
     * Send QnA email to support
     */
    fun sendQnaEmail() {
        val userId = Repository.userInfo?.id
        val sdkId = Repository.sdkInfo?.sdkId
        // Zero-padded ids. For example, sdkId 12 and userId 345 give the sender tag
        // "p4u-0012-00000345".
        val strSdk = String.format("%04d", sdkId)
        val strUser = String.format("%08d", userId)
        val senderInfo = "p4u-$strSdk-$strUser"

        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.callenia_setting_qna_email)))
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.callenia_setting_cs_title))
            // The localized template takes the sender tag first and the raw sdkId second.
            val emailContent = String.format(getString(R.string.callenia_black_cs_message), senderInfo, sdkId)
            putExtra(Intent.EXTRA_TEXT, emailContent)
            type = "plain/Text"
        }
        startActivity(emailIntent)
    }

    // Common Dialog
    fun showCommonDialog(type: DialogType, title: String? = null, message: String? = null, titleSub: String? = null, messageSub: String? = null, leftButtonText: String? = null, rightButtonText: String? = null, listener: DialogListener, autoDismiss: Boolean = true, method: String? = null): CommonDialog {
        // Each call registers both result listeners again, replacing those of any earlier common
        // dialog, so only the newest listener receives clicks. A left click calls
        // onDialogDismissed and a right click calls onDialogShown, each with the type passed here;
        // the DialogType read from the bundle is only logged.
        AdLog.logDebug(logTag, "::showCommonDialog($type, $title, $message, $titleSub, $messageSub, $leftButtonText, $rightButtonText, listener : $listener) from $method")
        val dialog = CommonDialogFactory.createDialog(type, title, message, null, titleSub, messageSub, leftButtonText, rightButtonText, autoDismiss)
        activity?.supportFragmentManager?.beginTransaction()?.add(dialog, "CuCommonDialog")?.commitAllowingStateLoss()
        activity?.supportFragmentManager?.setFragmentResultListener("commonDialogKeyLeft", this) { key, bundle ->
            var dialogType: DialogType? = null
            if (key == "commonDialogKeyLeft") {
                // The typed getSerializable exists from API 33. Older versions use the untyped
                // call with a safe cast, which gives null for a value that is not a DialogType.
                dialogType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getSerializable("commDialogClickLeft", DialogType::class.java)
                } else {
                    bundle.getSerializable("commDialogClickLeft") as? DialogType
                }
            }
            AdLog.logDebug(logTag, "setFragmentResultListener commonDialog click left : $dialogType")
            listener.onDialogDismissed(type)
        }
        activity?.supportFragmentManager?.setFragmentResultListener("commonDialogKeyRight", this) { key, bundle ->
            var dialogType: DialogType? = null
            if (key == "commonDialogKeyRight") {
                dialogType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getSerializable("commDialogClickRight", DialogType::class.java)
                } else {
                    bundle.getSerializable("commDialogClickRight") as? DialogType
                }
            }
            AdLog.logDebug(logTag, "setFragmentResultListener commonDialog click right : $dialogType")
            listener.onDialogShown(type)
        }
        // The dialog is returned even when no activity was attached, in which case it was never
        // added.
        return dialog
    }

    /**
     * Dismiss loading dialog
     */
    fun dismissLoading(method: String, force: Boolean = false) {
        // The dialog is hidden whenever it is showing, whatever the count. Example: two
        // showLoading calls and then one dismissLoading leave the count at 1 with the dialog
        // already hidden.
        AdLog.logDebug(logTag,"====================  dismissLoading from $method  ==================== ")
        loadingDialog?.let { dialog ->
            loadingCount--
            if (loadingCount <= 0) loadingCount = 0
            // A forced dismiss drops all pending counts, so a later single showLoading starts
            // again from 1.
            if (force) loadingCount = 0

            if (activity?.isDestroyed == false && activity?.isFinishing == false) {
                if (dialog.isShowing) {
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                        AdLog.logError(logTag, "dismiss exception : ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Returns false when an ad is already showing, or when the queue is empty; in that case it
     * first shows the ad error and finishes. Otherwise it returns true after polling one entry,
     * even for types it has no branch for.
     */
    internal fun startQueueAdvertise(method: String): Boolean {
        AdLog.initLogState(activity)
        if (adShowing) {
            AdLog.writeLog(Log.DEBUG, logTag, ">>>>>>>>> [AdAct] startQueueAdvertise from $method. already advertise showing!!!!")
            return false
        }

        if (priorityQueue.isEmpty()) {
            showAdvertiseError()
            finishAds("priority queue is empty")
            return false
        }
        currentPriority = priorityQueue.poll()
        AdLog.writeLog(Log.DEBUG, logTag, ">>>>>>>>> [AdAct] startQueueAdvertise from $method. priority : $currentPriority")
        // Reward and full-screen entries show the loading dialog, then hand off to showAdMob.
        // MobiWith entries pass their adKey to setupMobiWith. Any other type does nothing.
        when (currentPriority?.adsType) {
            PopcornAdType.AD_POPCORN_REWARD, PopcornAdType.AD_POPCORN_FULL -> {
                showLoading("show adPopcorn")
                showAdMob(placement!!)
            }
            PopcornAdType.MOBIWITH_POPUP_SCRIPT -> {
                setupMobiWith(placement!!, currentPriority?.adsType!!, currentPriority!!.adKey)
            }
            else -> {}
        }

        return true
    }

    /**
     * Stop advertise and clear the priority queue
     */
    fun finishAds(method: String) {
        // Forces the loading dialog away and empties the queue. placement and currentPriority keep
        // their last values.
        AdLog.logError(logTag, ">>>>>>>>> [AdAct] finishAds() from $method")
        dismissLoading("finishAds", true)
        priorityQueue.clear()
        adShowing = false
    }

    /**
     * Takes the first mediation item whose adsPlacementType equals placement and queues its
     * rotation entries that have a non-empty adKey. For example, entries A with key "x", B with
     * key "" and C with key "y" queue A then C. With no matching item the queue stays empty, so
     * startQueueAdvertise shows the ad error.
     */
    private fun loadPriorityQueue() {
        priorityQueue.clear()

        val originRotation = Repository.adsMediation?.listData?.items?.find { (it.adsPlacementType == placement) }
        AdLog.logWarn(logTag, ">>>>>>>>> [AdAct] setPriority origin : ${originRotation?.priorityItems}")
        val rotationPriority = originRotation?.loadRotationPriority()
        AdLog.logWarn(logTag, ">>>>>>>>> [AdAct] loadRotationPriority rotation : $rotationPriority")
        rotationPriority?.forEach { item ->
            if (item.adKey.isNotEmpty()) {
                AdLog.logWarn(logTag, ">>>>>>>>> [AdAct] priorityQueue add ${item.adsType} [${item.priorityIndex}]")
                priorityQueue.offer(item)
            }
        }
    }

    // region - AdMob
    override fun onDestroy() {
        // After the superclass call, if a callback was ever created and an activity is still
        // attached, the AdMob manager is fetched or created again with that callback.
        super.onDestroy()
        val activity = activity
        if (adCallback != null && activity != null) {
            AdMobManagerProvider.getOrCreateInstance(activity, adCallback!!)
        }
    }

    /**
     * Resets both flags, stores the placement, rebuilds the queue and returns
     * startQueueAdvertise's result.
     */
    fun startAdvertise(placement: AdPlacement): Boolean {
        AdLog.logWarn(logTag, ">>>>>>>>> [AdAct] startAdvertise() placement : $placement")
        adDone = false
        adShowing = false
        this.placement = placement
        loadPriorityQueue()

        return startQueueAdvertise("startAdvertise")
    }

    /**
     * The three result listeners are registered before the dialog is added, so results it sends
     * after being added reach them. A load result of false shows the ad error and finishes the
     * ads, and a landing result goes to onMobiWithLandingResponse.
     */
    fun setupMobiWith(placement: AdPlacement, adType: PopcornAdType, adKey: String) {
        this.placement = placement
        val gaid = Repository.gaId ?: ""

        // Dialog
        mobiWithDialog = MobiWithDialogFactory.createDialog(
            adType,
            adKey,
            gaid,
            false,
            null,
            null
        )

        // Receive results from Dialog
        activity?.supportFragmentManager?.setFragmentResultListener("mobiWithLanding", this) { key, bundle ->
            if (key == "mobiWithLanding") {
                val landingUrl = bundle.getString("mobiWithLandingUrl")
                onMobiWithLandingResponse(landingUrl, placement)
            }
        }
        activity?.supportFragmentManager?.setFragmentResultListener("mobiWithLoad", this) { key, bundle ->
            if (key == "mobiWithLoad") {
                val isLoaded = bundle.getBoolean("mobiWithLoadResult")
                if (!isLoaded) {
                    AdLog.logError(logTag, "[ADS] onLoadingFail()")
                    showAdvertiseError()
                    finishAds("MobiWith loading fail")
                }
            }
        }
        activity?.supportFragmentManager?.setFragmentResultListener("mobiWithClose", this) { key, bundle ->
            if (key == "mobiWithClose") {
                bundle.getBoolean("mobiWithCloseResult")
            }
        }

        // The dialog was already created with the id read above. An id fetched here is only saved
        // to Repository, and the dialog is added whether or not the fetch found one.
        if (gaid.isEmpty()) {
            loadGaId { id ->
                if (id.isNotEmpty()) {
                    Repository.setGaId(id)
                }
                mobiWithDialog?.let {
                    activity?.supportFragmentManager?.beginTransaction()?.add(it, "CuMobiWithDialog")?.commitAllowingStateLoss()
                }
            }
        } else {
            mobiWithDialog?.let {
                activity?.supportFragmentManager?.beginTransaction()?.add(it, "CuMobiWithDialog")?.commitAllowingStateLoss()
            }
        }
    }

    // Reads the advertising id off the main thread and hands it back on the main thread
    private fun loadGaId(response: (String) -> Unit) {
        // The scope is not tied to the fragment's lifecycle. Any failure, including requireContext
        // on a detached fragment, yields an empty id, and the callback still runs on the main
        // dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val id = try {
                AdvertisingIdClient.getAdvertisingIdInfo(requireContext()).id ?: ""
            } catch (e: Exception) {
                ""
            }
            withContext(Dispatchers.Main) {
                response(id)
            }
        }
    }

    private fun onMobiWithLandingResponse(url: String?, placement: AdPlacement) {
        // The priority update only runs when this fragment holds a repository. An empty or null
        // URL goes straight to the ad error.
        if (repository != null) currentPriority?.let { Repository.updateAdsPriority(placement, it) }

        AdLog.logDebug(logTag, ">>>>>>>>> [ADS] onMobiWithLandingResponse() url : $url, json : $url")
        if (url.isNullOrEmpty()) {
            showAdvertiseError()
        } else {
            when {
                // intent:// redirect url
                url.startsWith("intent://") -> {
                    try {
                        // Each successful launch in this method sets the MobiWith start flag and
                        // saves the start time, which onResume reads when the user returns.
                        startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                            // only let the url reach activities that accept browser links
                            addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing component and selector keeps the parsed URL from naming a
                            // specific component to launch.
                            component = null
                            selector = null
                        })
                        Repository.setMobiwithStart(true)
                        Repository.saveMobiwithStartMillis()
                    } catch (e: URISyntaxException) {
                        // A malformed intent URL opens nothing.
                        showAdvertiseError()
                    } catch (e: ActivityNotFoundException) {
                        // Parsing again cannot fail here, because the same URL parsed above. The
                        // browser_fallback_url extra is tried first, then a market details page
                        // for the intent's package. With neither, nothing opens and no error is
                        // shown.
                        val uri: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        val fallbackUrl = uri.getStringExtra("browser_fallback_url")
                        try {
                            if (fallbackUrl != null) {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)))
                                Repository.setMobiwithStart(true)
                                Repository.saveMobiwithStartMillis()
                            } else {
                                val packageName = uri.getPackage()
                                if (packageName != null) {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                                    Repository.setMobiwithStart(true)
                                    Repository.saveMobiwithStartMillis()
                                }
                            }
                        } catch (e2: ActivityNotFoundException) {
                            // Nothing opens the fallback page or the store either.
                            Repository.setMobiwithStart(false)
                            showAdvertiseError()
                        }
                    }
                }
                else -> {
                    // Non-intent URLs go first to the browser package pinned by setPackage. If
                    // that launch throws, any app that can view the URL is tried.
                    // setAdVisible(true) runs only on the first path.
                    val mobiIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        setPackage("com.android.chrome")
                    }

                    try {
                        startActivity(mobiIntent) // open chrome
                        setAdVisible(true)
                        Repository.setMobiwithStart(true)
                        Repository.saveMobiwithStartMillis()
                    } catch (e: Exception) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            Repository.setMobiwithStart(true)
                            Repository.saveMobiwithStartMillis()
                        } catch (e2: ActivityNotFoundException) {
                            Repository.setMobiwithStart(false)
                            showAdvertiseError()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared here, so later resumes do nothing until another landing sets it.
        // Example: a start time of 10,000 ms and a resume at 16,500 ms give 6,500 ms, above 5,000,
        // so the reward popup shows. A resume at 13,000 ms gives 3,000 ms and only the toast.
        if (Repository.isMobiwithStart()) {
            dismissLoading("MobiWith result", true)
            setAdVisible(false)
            Repository.setMobiwithStart(false)

            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - Repository.getMobiwithStartMillis() > 5000) {
                placement?.let { showAdPopup(true, it, PopcornAdType.MOBIWITH_POPUP_SCRIPT) }
           } else {
                activity?.let { a ->
                    Toast.makeText(a, resources.getString(R.string.callenia_event_mobiwith_advertise_time), Toast.LENGTH_LONG).apply {
                        setGravity(Gravity.CENTER, 0, 0)
                        show()
                    }
                }
            }
        }
    }

    /**
     * currentPriority must already be set; startQueueAdvertise polls it before calling here. A
     * false render shows a short toast. An exception moves to the next queued source, and if none
     * is left, that call shows the ad error and finishes.
     */
    fun showAdMob(placement: AdPlacement) {
        adDone = false
        if (adCallback == null) {
            adCallback = AdFragmentListener(this)
        }
        activity?.let { a ->
            val adMob = AdMobManagerProvider.getOrCreateInstance(a, adCallback!!).setListener(adCallback!!)
            try {
                val render = adMob.showAdMob(a, currentPriority!!, placement)
                AdLog.logError(logTag, ">>>>>>>>> [AdAct] showAdMob() $render. ${if (!render) "return null...." else ""}")
                if (!render) {
                    Toast.makeText(a, "광고 준비중입니다.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                startQueueAdvertise("showAdMob exception : ${e.message}")
            }
        }
    }

    /**
     * The sources are built with the activity itself. If construction throws, the error is logged
     * and repository stays null, so the next call tries again.
     */
    fun createRepository(context: FragmentActivity) {
        // An existing repository is kept; only the repository sources are refreshed with the application
        // context.
        if (repository != null) {
            RepositoryProvider.initSources(context.applicationContext)
            return
        }
        try {
            repository = RepositoryProvider.createRepository(
                context,
                RemoteDataSource(context),
                LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache")),
                DeviceInfoProvider(context)
            )
        } catch (e: Exception) {
            AdLog.logError(logTag, "createRepository::exception ${e.message}")
        }
    }

    /**
     * The flag read by isAdDone; startAdvertise and showAdMob clear it again.
     */
    fun markAdDone() {
        adDone = true
    }

    fun isAdDone() = adDone
    // endregion
}
