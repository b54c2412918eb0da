/*
 * Shared base for the app's screens. On creation it sets up the Repository and a DialogManager,
 * and on each resume it fetches an ad id on an IO coroutine and stores it through Repository.
 * Subclasses call it to swap fragments behind a time-based guard, to queue common and point
 * dialogs through the DialogManager, and to get those dialogs' button results back as fragment
 * results sent to the caller's listener. It also keeps a reference-counted loading dialog and
 * shows styled snackbars. Notice, inspection and URL work is handed to helper objects launched in
 * lifecycleScope, which is cancelled when the activity is destroyed.
 */
package com.callenia.pointcu.ui.base

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.GoogleAdIdFetcher
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.ui.dialog.CommonDialog
import com.callenia.pointcu.ui.dialog.CommonDialogFactory
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogManager
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.dialog.PointDialogFragment
import com.callenia.pointcu.ui.dialog.SimpleDialogCallback
import com.callenia.pointcu.util.AdLog
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Simple name of the concrete subclass, so log lines from any screen name the actual activity.
     */
    internal val tag: String = this::class.java.simpleName

    /**
     * Stays null if createRepository throws in initRepository, so every caller must handle null.
     */
    internal var repository: Repository? = null
    internal var dialogManager: DialogManager? = null

    private var fragment: Fragment? = null

    /**
     * Number of showLoading calls not yet matched by dismissLoading; the dialog is hidden only
     * when this drops to zero or a forced dismiss resets it.
     */
    private var loadingCount: Int = 0
    private var loadingDialog: LoadingDialog? = null

    /**
     * An existing repository is kept, and only its sources are re-initialised with the application
     * context. Otherwise a new one is built, and any exception is logged and leaves repository
     * null.
     */
    fun initRepository() {
        if (repository != null) {
            RepositoryProvider.initSources(applicationContext)
        } else {
            try {
                repository = RepositoryProvider.createRepository(
                    this,
                    RemoteDataSource(this),
                    LocalPreferences(this, LocalPrefsStore(this, "callenia.sharedPreferencesCache")),
                    DeviceInfoProvider(this)
                )
            } catch (e: Exception) {
                AdLog.logError(this::class.java.simpleName, "createRepository::exception ${e.message}")
            }
        }
    }

    fun getTag(): String = this.tag

    fun getRepository(): Repository? = this.repository

    fun getDialogManager(): DialogManager? = this.dialogManager

    fun getFragment(): Fragment? = this.fragment

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    /**
     * super.onCreate runs first, and the repository is set up before the DialogManager, so both
     * exist before subclass code after super.onCreate uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        AdLog.logWarn(tag, "::onCreate()")

        initRepository()

        dialogManager = DialogManager(this)

        AdLog.logDebug("base", "base test  [fragManager : ${supportFragmentManager.hashCode()}]")

    }

    override fun onResume() {
        super.onResume()

        AdLog.logWarn(tag, "::onResume()")

        // Runs on every resume, so the ad id is fetched again each time the screen returns to the
        // foreground. The callback stores it only when an id came back and this activity has a
        // repository.
        lifecycleScope.launch(Dispatchers.IO) {
            GoogleAdIdFetcher(CalleNiaState()) { gaId ->
                AdLog.logDebug(tag, "callback determineGaId : $gaId")
                if (repository != null && gaId != null) {
                    Repository.setGaId(gaId)
                }
            }.determineGaId()
        }
    }

    /**
     * The visible, first and last fragments are computed only for the log line; the result is just
     * the fragment currently held in containerViewId.
     */
    fun getCurrentFragment(containerViewId: Int): Fragment? {

        val visibleFrag = supportFragmentManager.fragments.firstOrNull { it.isVisible }
        val firstFrag = supportFragmentManager.fragments.firstOrNull()
        val lastFrag = supportFragmentManager.fragments.lastOrNull()
        val containerFrag = supportFragmentManager.findFragmentById(containerViewId)

        AdLog.logDebug(
            tag,
            "getCurrentFragment() visibleFrag : ${visibleFrag?.tag}, firstFrag : ${firstFrag?.tag}, lastFrag : ${lastFrag?.tag}, containerFrag : ${containerFrag?.tag}, supportFragmentManager : $supportFragmentManager, fragments : ${supportFragmentManager.fragments}"
        )

        return containerFrag
    }

    /**
     * Starts at 0, so the first replaceFragment call always passes the delay check.
     */
    private var lastReplaceTime: Long = 0
    private var job: Job? = null

    @SuppressLint("CommitTransaction")
    fun replaceFragment(containerId: Int,
                        fragment: CalleNiaBaseFragment,
                        delayMsec: Int = 0,
                        animate: Boolean = false,
                        popupTo: String? = null) {
        AdLog.logWarn(tag, "replaceFragment fragment : $fragment, backStack : false, popupTo : $popupTo, tag : ${fragment::class.java.name}")

        val replacer = FragmentReplacer(this, fragment, animate, containerId)
        // Example with delayMsec 500 and the last accepted call at t=1000: a call at 1300 gives
        // 300 < 500 and is dropped, while a call at 1600 is accepted. Dropped calls do not move
        // lastReplaceTime, and with delayMsec 0 every call is accepted.
        val currentTime = System.currentTimeMillis()
        // Requests arriving within delayMsec of the previous one are ignored
        if (currentTime - lastReplaceTime >= delayMsec) {
            lastReplaceTime = currentTime
            // Cancels a replacement launched earlier that has not finished, so only the newest
            // accepted request gets to run.
            job?.cancel()
            job = lifecycleScope.launch(Dispatchers.Main) {
                ReplaceFragmentAction(replacer).perform()
            }
        }
    }

    /**
     * Builds the dialog, queues it in the DialogManager and advances the queue, then listens for
     * its button results. Registering a listener for a request key that already has one replaces
     * the old one, so only the most recent common dialog's listener receives clicks.
     */
    fun showCommonDialog(
        type: DialogType,
        title: String? = null,
        content: String?,
        span: SpannableString? = null,
        titleSub: String? = null,
        messageSub: String? = null,
        leftButtonText: String?,
        rightButtonText: String? = null,
        listener: DialogListener,
        autoDismiss: Boolean = true
    ): CommonDialog {
        AdLog.logDebug(
            tag,
            "::showCommonDialog($type, $title, $content, $titleSub, $messageSub, $leftButtonText, $rightButtonText, listener : $listener"
        )

        return CommonDialogFactory.createDialog(type, title, content, span, titleSub, messageSub, leftButtonText, rightButtonText, autoDismiss).also {
            dialogManager?.enqueue(it)?.advance()
        }.apply {

            supportFragmentManager.setFragmentResultListener("commonDialogKeyLeft", this@BaseActivity) { requestKey, bundle ->

                var btnType: DialogType? = null

                // The DialogType read from the bundle is only logged; the listener is always
                // called with the type the dialog was created with.
                if (requestKey == "commonDialogKeyLeft") {

                    // On API 33 and later the typed getSerializable overload is used, and older
                    // versions fall back to the untyped call with a safe cast. Either way a
                    // missing value leaves btnType null.
                    btnType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getSerializable("commDialogClickLeft", DialogType::class.java)
                    } else {
                        (bundle.getSerializable("commDialogClickLeft") as? DialogType)
                    } ?: btnType
                }
                AdLog.logDebug(this@BaseActivity.tag, "setFragmentResultListener commonDialog click left : $btnType")
                // A left-button result is reported as onDialogShown and a right-button result as
                // onDialogDismissed.
                listener.onDialogShown(type)
            }

            supportFragmentManager.setFragmentResultListener(
                "commonDialogKeyRight",
                this@BaseActivity
            ) { requestKey, bundle ->

                var btnType: DialogType? = null

                if (requestKey == "commonDialogKeyRight") {

                    btnType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getSerializable("commDialogClickRight", DialogType::class.java)
                    } else {
                        (bundle.getSerializable("commDialogClickRight") as? DialogType)
                    } ?: btnType
                }
                AdLog.logDebug(this@BaseActivity.tag, "setFragmentResultListener commonDialog click right : $btnType")
                listener.onDialogDismissed(type)
            }
        }
    }

    fun loadNoticePopup() {

        lifecycleScope.launch {

            NoticePopupLoader(this@BaseActivity).load()

        }
    }

    /**
     * autoDismiss is false, so the dialog does not close by itself on a button press. The right
     * button leads to the QnA flow through QnaClickListener.
     */
    fun showBlackUserDialog(message: String?) {
        showCommonDialog(
            DialogType.BLACK_USER,
            content = message,
            leftButtonText = getString(R.string.callenia_action_close),
            rightButtonText = getString(R.string.callenia_action_qna),
            listener = QnaClickListener(this@BaseActivity),
            autoDismiss = false
        )
    }

    fun loadInspection() {

        lifecycleScope.launch {
            InspectionLoader(this@BaseActivity).load()
        }
    }

    fun showPointDialog(
        point: Int,
        listener: SimpleDialogCallback
    ) {
        // The dialog reads its type and point amount from these argument keys, and it cannot be
        // cancelled, so closing it depends on its own buttons.
        val dialog = PointDialogFragment()
        val bundle = Bundle().apply {
            putSerializable("dialogType", DialogType.POINT)
            putInt("dialogPoint", point)
        }
        dialog.arguments = bundle

        dialog.isCancelable = false
        dialogManager?.enqueue(dialog)?.advance()

        // Each call replaces the confirm listener for this key, so only the latest caller's
        // onConfirm runs.
        supportFragmentManager.setFragmentResultListener("pointDialogKeyConfirm", this@BaseActivity) { requestKey, bundle ->

            var btnType: DialogType? = null

            if (requestKey == "pointDialogKeyConfirm") {

                btnType = DialogType.POINT
                AdLog.logDebug(this@BaseActivity.tag, "setFragmentResultListener pointDialog click confirm : $btnType")
                listener.onConfirm()
            }
        }
    }

    fun sendQnaEmail() {
        val userId = Repository.userInfo?.id
        val appId = Repository.sdkInfo?.sdkId
        // Example: sdkId 12 and user id 345 give the subject token "p4u-0012-00000345".
        val appIdString = String.format("%04d", appId)
        val userIdString = String.format("%08d", userId)
        val title = "p4u-$appIdString-$userIdString"

        val intentEmail = Intent(Intent.ACTION_SEND)
        intentEmail.putExtra(
            Intent.EXTRA_EMAIL, arrayOf(
                getString(R.string.callenia_setting_qna_email)
            )
        )
        intentEmail.putExtra(
            Intent.EXTRA_SUBJECT, getString(R.string.callenia_setting_cs_title)
        )
        val format = getString(R.string.callenia_black_cs_message)
        // The format string receives the padded title and the raw sdkId, in that order.
        val message = String.format(format, title, appId)

        intentEmail.putExtra(
            Intent.EXTRA_TEXT, message
        )
        intentEmail.type = "plain/Text"
        startActivity(intentEmail)
    }

    fun openUrl(url: String) {
        lifecycleScope.launch {
            UrlOpenTask(this@BaseActivity, url).open()
        }
    }

    /**
     * The count is incremented even while the activity is finishing, and one LoadingDialog is
     * created lazily and reused. Example: two showLoading calls and one dismissLoading leave the
     * count at 1, so the dialog stays up.
     */
    fun showLoading(purpose: String?) {
        AdLog.logDebug(tag, "====================  showLoading from $purpose  ==================== ")
        loadingCount++
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (!isDestroyed && !isFinishing) {
            loadingDialog?.let { h ->
                if (!h.isShowing) {
                    try {
                        // A failure to show is logged rather than thrown.
                        h.show()

                    } catch (e: java.lang.Exception) {
                        AdLog.logError(tag, "loading show exception2 : ${e.message}")

                    }
                }
            }
        }
    }

    fun dismissLoading(purpose: String?, force: Boolean = false) {
        AdLog.logDebug(tag, "====================  dismissLoading from $purpose  ==================== ")
        // An unmatched dismiss would drive the count below zero, so it is clamped back to 0.
        if (!force) {
            loadingCount--
            if (loadingCount <= 0) {
                loadingCount = 0
                loadingDialog?.run {
                    if (!isDestroyed && !isFinishing) {
                        if (isShowing) {
                            try {
                                dismiss()
                            } catch (e: java.lang.Exception) {
                                AdLog.logError(tag, "dismiss exception : ${e.message}")
                            }
                        }
                    }
                }
            }
        } else {
            // A forced dismiss ignores pending showLoading calls and resets the count, but only
            // when a dialog has been created.
            loadingDialog?.run {
                loadingCount = 0
                if (!isDestroyed && !isFinishing) {
                    if (isShowing) {
                        try {
                            dismiss()
                        } catch (e: java.lang.Exception) {
                            AdLog.logError(tag, "dismiss exception : ${e.message}")
                        }
                    }
                }
            }
        }
    }

    fun showSnackbar(msgId: Int, anchorId: Int? = null) {
        // The layout must contain a ConstraintLayout with id callenia_main as the snackbar root.
        val rootView = findViewById<ConstraintLayout>(R.id.callenia_main)!!
        val message = getText(msgId)
        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).apply {
            val snackbarView = this.view
            snackbarView.setBackgroundResource(R.drawable.callenia_bg_r28_fill_black)

            // The cast assumes the snackbar view's parent gives it FrameLayout.LayoutParams.
            // Wrap-content width plus centred-bottom gravity stops it from spanning the full
            // screen width.
            val params = snackbarView.layoutParams as FrameLayout.LayoutParams
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            snackbarView.layoutParams = params
            // The tint recolours the background set above black, while the drawable's own shape
            // stays.
            setBackgroundTint(Color.BLACK)
            setTextColor(Color.WHITE)
            // Without an explicit anchor, the snackbar sits above callenia_toast_anchor.
            val anchor = findViewById<View>(anchorId ?: R.id.callenia_toast_anchor)
            // The anchor lifts the snackbar above that view instead of the bottom edge of
            // rootView.
            setAnchorView(anchor)
            show()
        }
    }
}
