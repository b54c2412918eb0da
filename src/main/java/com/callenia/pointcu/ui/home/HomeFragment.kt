/*
 * Runs the home screen of the step-reward service: it shows today's steps, distance and kcal, a
 * horizontal strip of step missions, a money box, a banner list, and a switch that turns the step
 * service on or off. onViewCreated reads the stored service flag first, because setupViews,
 * initSteps and the animation and progress helpers all branch on serviceEnabled. Home data comes
 * from requestHomeInfo, which either starts a login or runs RequestHomeInfoJob and then redraws
 * the earnings, mission strip, progress bar and money box in that order. Step updates arrive
 * through a HomeStepListener that is registered on StepManager in onStart and removed in onStop. A
 * hidden tap counter unlocks a debug toggle, and the debug toggle reveals test buttons that post
 * fixed step counts.
 */
package com.callenia.pointcu.ui.home

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Permissions
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.model.common.PlaceType
import com.callenia.pointcu.data.model.home.HomeData
import com.callenia.pointcu.data.model.home.MissionData
import com.callenia.pointcu.data.model.home.MissionSchedule
import com.callenia.pointcu.data.model.home.MoneyBoxData
import com.callenia.pointcu.step.StepListener
import com.callenia.pointcu.step.StepManager
import com.callenia.pointcu.step.StepPreferences
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.ui.base.AdvertiseBaseFragment
import com.callenia.pointcu.ui.base.loadImage
import com.callenia.pointcu.ui.common.UiListLoader
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.info.ChartFragment
import com.callenia.pointcu.ui.info.FaqFragment
import com.callenia.pointcu.ui.info.InfoListFragment
import com.callenia.pointcu.ui.permission.PermissionActivity
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as the HomeDataCallback for its own StepTargetView items, so tapping a mission reaches
 * onDataLoaded. Helper job classes such as RequestHomeInfoJob and ConfirmMoneyBox receive this
 * fragment and work on its public and internal state.
 */
class HomeFragment : AdvertiseBaseFragment(R.layout.callenia_fragment_home), HomeDataCallback {

    /**
     * Local copy of Repository.serviceUse. The switch, the animations, the guide banner and
     * initSteps all read it, so it must be updated before any of them are refreshed.
     */
    var serviceEnabled: Boolean = true

    /**
     * Taps left before the hidden debug button acts. Every tap decrements it, and a 10-second
     * timer resets it to 4.
     */
    internal var retryCount: Int = 4

    /**
     * Current step total used by updateEarningsUi and updateUiProgress; loadStepDataOnce and the
     * test buttons overwrite it.
     */
    var stepCount: Int = 0

    /**
     * Activity-recognition permission as first seen in onResume. It stays null until then, and
     * onResume only fills it while it is null, so later resumes compare against this first value.
     */
    private var healthPermission: Boolean? = null

    private var homeList: RecyclerView? = null
    private var mainScroll: NestedScrollView? = null
    private var stepScroll: HorizontalScrollView? = null
    private var stepSectionLayout: LinearLayoutCompat? = null
    private var guideServiceLayout: LinearLayoutCompat? = null

    private var slideLayout1: ConstraintLayout? = null
    private var slideLayout2: ConstraintLayout? = null
    private var slideLayout3: ConstraintLayout? = null

    private var infoStepLayout: ConstraintLayout? = null

    private var slideAnim1: Animation? = null
    private var slideAnim2: Animation? = null
    private var slideAnim3: Animation? = null

    private var bearImage: AppCompatImageView? = null
    private var bearAnimation: AnimationDrawable? = null

    private var stepText: AppCompatTextView? = null
    private var distanceText: AppCompatTextView? = null
    private var kcalText: AppCompatTextView? = null

    var serviceSwitch: Switch? = null
        private set
    private var infoButton: AppCompatButton? = null
    private var faqButton: AppCompatButton? = null
    private var moneyBoxText: AppCompatTextView? = null
    private var moneyBoxImage: AppCompatImageView? = null
    private var moneyBoxButton: AppCompatButton? = null

    private var stepProgress: ProgressBar? = null

    /**
     * StepTargetView items currently in stepSectionLayout, in schedule order. Indexes match the
     * layout's children because both are cleared and filled together.
     */
    private val stepViews = ArrayList<StepTargetView>()
    private var stepManager: StepManager? = null
    private var stepListener: StepListener? = null

    /**
     * Pending reset timer of the hidden debug button. It is cancelled and replaced on every
     * counting tap, so only the last tap's 10-second window counts.
     */
    private var refreshJob: Job? = null

    var homeData: HomeData? = null
    private var missionData: MissionData? = null
    var moneyBoxData: MoneyBoxData? = null

    /**
     * Kept as a field so stopFromHealthPermissionDenied can detach it while changing the switch
     * programmatically and attach the same instance again afterwards.
     */
    var switchListener: CompoundButton.OnCheckedChangeListener? = null
        private set

    /**
     * Rebuilt by each updateHomeBannerList call; only the latest instance is held.
     */
    var bannerAdapter: UiListLoader? = null
        private set

    /**
     * Looks up views, wires their click handlers, and builds the switch logic. The animation,
     * progress and mission helpers run before the text views are looked up, and they find their
     * own views themselves.
     */
    fun setupViews() {
        mainScroll = rootView?.findViewById(R.id.callenia_main_scroll)

        rootView?.findViewById<SwipeRefreshLayout>(R.id.callenia_swipe)?.apply {
            // A swipe starts a home reload. The spinner is hidden at once instead of waiting for
            // the reload to finish.
            setOnRefreshListener {
                requestHomeInfo(HomeEvent.SWIPE, "swipe")
                isRefreshing = false
            }
            setProgressViewEndTarget(false, 0)  // offset = 0
        }

        updateMainAnimation()
        updateUiProgress("initViews")
        updateStepMissionUi()

        stepText = rootView?.findViewById(R.id.callenia_tv_step)
        distanceText = rootView?.findViewById(R.id.callenia_tv_distance)
        kcalText = rootView?.findViewById(R.id.callenia_tv_kcal)

        // Leaves for the inventory by finishing the host activity. The manager is first bound to
        // that activity, and then the finish listener is told to move on.
        rootView?.findViewById<ConstraintLayout>(R.id.callenia_bg_inventory)?.setOnClickListener {
            (hostCallback as CalleNiaActivity?)?.apply {
                finish()
                CalleNiaState.calleNiaManager.getInstanceWithActivity(this).let {
                    CalleNiaState.finishListener?.onMoveInventory()
                }
            }
        }

        rootView?.findViewById<ConstraintLayout>(R.id.callenia_bg_chart)?.setOnClickListener {
            AdLog.logDebug(logTag, "moveChart()")
            replaceFragmentInContainer(R.id.callenia_container, ChartFragment(), true, null)
        }

        serviceSwitch = rootView?.findViewById(R.id.switch_service)
        // The switch starts from the stored state. At this point its listener is not attached, so
        // this assignment triggers no dialog.
        serviceSwitch?.isChecked = serviceEnabled

        // Turning the switch off only asks for confirmation. serviceEnabled is not changed here,
        // and the dialog listener gets the fragment and the new value. Turning it on updates the
        // flag at once and then either starts the service or asks for the permission.
        switchListener = CompoundButton.OnCheckedChangeListener { _, checked ->
            fun offDialog() {
                hostCallback?.showCommonDialog(
                    DialogType.ALERT_SERVICE_OFF,
                    content = getString(R.string.callenia_home_pop_service_off_alert_meesage),
                    leftButtonText = getString(R.string.callenia_action_cancel),
                    rightButtonText = getString(R.string.callenia_action_confirm),
                    listener = SwitchDialogListener(this, checked))
            }
            AdLog.logError(logTag, "service switch change : $checked")
            if (!checked) {
                offDialog()
            } else {
                hostCallback?.let { hostActivity ->
                    // serviceEnabled is set before updateMainAnimation and updateUiProgress,
                    // because both read it. Without the permission, the grant asked for below
                    // starts the service; a denial turns it off again.
                    this.serviceEnabled = checked
                    Repository.serviceUse = serviceEnabled
                    // Activity recognition became a runtime permission in Android 10 (Q), so older
                    // versions count as granted.
                    val hasPermission = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AdUtils.hasPermissions(hostActivity, Permissions.activityRecognitionPermissions)
                    } else {
                        true
                    }
                    if (hasPermission) {
                        AdLog.logDebug(logTag, "switch start")
                        updateMainAnimation()
                        updateUiProgress("switch true")
                        registerStepListener("switch start")
                        // The manager is bound to the host activity before the service is started.
                        CalleNiaState.calleNiaManager.getInstanceWithActivity(hostActivity); CalleNiaState.startPointCuServiceOnly("service switch on")
                        hostActivity.showCommonDialog(
                            DialogType.ALERT_SERVICE_OFF,
                            content = getString(R.string.callenia_home_pop_service_on_message),
                            leftButtonText = getString(R.string.callenia_action_confirm),
                            listener = DialogLogListener(this))
                    } else {
                        (hostCallback as PermissionActivity?)?.showPermissionDialog()
                    }
                }
            }
        }
        serviceSwitch?.setOnCheckedChangeListener(switchListener)

        infoButton = rootView?.findViewById(R.id.callenia_btn_info)
        faqButton = rootView?.findViewById(R.id.callenia_btn_faq)

        infoButton?.apply {
            setOnClickListener {
                // 서비스 안내 화면 이동
                AdLog.logDebug(logTag, "moveServiceInfo()")
                replaceFragmentInContainer(R.id.callenia_container, InfoListFragment().apply { arguments = Bundle() }, true, null)
            }
        }

        faqButton?.apply {
            setOnClickListener {
                // FAQ 화면 이동
                AdLog.logDebug(logTag, "moveFAQ()")
                replaceFragmentInContainer(R.id.callenia_container, FaqFragment().apply { arguments = Bundle() }, true, null)
            }
        }

        homeList = rootView?.findViewById(R.id.callenia_home_list)
        initEasterEgg()
    }

    /**
     * Reads the debug flag once and colours the step-start guide text to match it. The button
     * handler then updates that local copy after every toggle.
     */
    fun initEasterEgg() {
        var debugEnabled = Repository.toggleDebug ?: false
        Log.d("calleniaSDK", "easterEgg-enableDebug : $debugEnabled")

        //debug mode
        rootView?.findViewById<AppCompatTextView>(R.id.callenia_tv_step_start_guide)?.apply {
            setTextColor(ContextCompat.getColor(hostCallback!!, if(debugEnabled) R.color.callenia_cu_green_dark else R.color.callenia_color_black_22))
        }
        rootView?.findViewById<AppCompatButton>(R.id.callenia_btn_easter_eggs)?.apply {
            setOnClickListener {
                // Trace from retryCount = 4: taps 1 to 4 bring it to 0, and each tap restarts the
                // 10-second reset. Tap 5 reaches this branch. With debug already on, the flag is
                // toggled straight away. With debug off, the counter goes back to 4 and a password
                // dialog opens.
                if (retryCount <= 0) {
                    if (debugEnabled) {
                        // debugEnabled is read back from the repository after toggleDebugFlag instead
                        // of being flipped locally, so the stored value decides the new state.
                        Repository.toggleDebugFlag()
                        debugEnabled = Repository.toggleDebug ?: false
                        Log.d("calleniaSDK", "enableDebug : $debugEnabled")
                        rootView?.findViewById<AppCompatTextView>(R.id.callenia_tv_step_start_guide)?.apply {
                            setTextColor(ContextCompat.getColor(hostCallback!!, if(debugEnabled) R.color.callenia_cu_green_dark else R.color.callenia_color_black_22))
                        }
                        Repository.setDebugLog(debugEnabled)
                        // The debug flag drives both the repository's debug logging and AdLog
                        // output, so both are updated together.
                        AdLog.setLogEnabled(hostCallback, debugEnabled)
                    } else {
                        // The counter is reset before the dialog opens, so a cancelled or failed
                        // attempt needs the full tap sequence again.
                        retryCount = 4
                        hostCallback?.let { ctx ->
                            val builder = AlertDialog.Builder(ctx)
                            builder.setTitle("Password")
                            builder.setMessage("Input password")

                            val input = EditText(ctx)
                            builder.setView(input)
                            builder.setPositiveButton("Confirm") { dialog, _ ->
                                // the password is today's date
                                val password = input.text.toString()
                                // The entered text must exactly match the device's local date in
                                // this pattern, so leading zeros are required.
                                val dateFormat = SimpleDateFormat("yyyyMMdd")
                                val calendar = Calendar.getInstance()
                                val todayDate = dateFormat.format(Date(calendar.timeInMillis))
                                if (password == todayDate) {
                                    Repository.toggleDebugFlag()
                                    debugEnabled = Repository.toggleDebug ?: false
                                    Log.d("calleniaSDK", "enableDebug : $debugEnabled")
                                    rootView?.findViewById<AppCompatTextView>(R.id.callenia_tv_step_start_guide)?.apply {
                                        setTextColor(ContextCompat.getColor(hostCallback!!, if(debugEnabled) R.color.callenia_cu_green_dark else R.color.callenia_color_black_22))
                                    }
                                    Repository.setDebugLog(debugEnabled)
                                    AdLog.setLogEnabled(hostCallback, debugEnabled)
                                } else {
                                    Toast.makeText(hostCallback, "Error. Invalid password", Toast.LENGTH_SHORT).show()
                                }
                                dialog.dismiss()
                            }
                            builder.setNegativeButton("Cancel") { dialog, _ ->
                                dialog.dismiss()
                            }
                            builder.show()
                        }
                    }
                } else {
                    // Counting branch. The previous timer is cancelled so an older window cannot
                    // reset the counter while a new sequence is under way. The decrement runs
                    // inside the new coroutine on the main dispatcher.
                    refreshJob?.cancel()
                    refreshJob = CoroutineScope(Dispatchers.Main).launch {
                        retryCount--
                        repeat(10) {
                            delay(1000)
                        }
                        retryCount = 4
                    }
                }
            }
        }
    }

    /**
     * Order matters: serviceEnabled is loaded before setupViews and initSteps because both read
     * it. The permission check runs only for a registered member. The home request follows setup,
     * so its UI updates find the views already looked up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null stored value counts as off.
        serviceEnabled = Repository.serviceUse == true

        AdLog.logDebug(logTag, "initViews() enableStepService : $serviceEnabled")
        hostCallback?.let { CalleNiaState.calleNiaManager.getInstanceWithActivity(it); CalleNiaState.startPointCuServiceOnly("home create") }
        setHeaderVisible(false)
        setActionBarTitle(getString(R.string.callenia_title_home))

        setupViews()
        initSteps()

        if(repository != null && Repository.isMemberRegistered) {
            checkPermission()
        }

        requestHomeInfo(HomeEvent.INIT, "onViewCreated()")
        initTestActions()
        // Posted so the reset to the top runs after layout, when the content height is known.
        mainScroll?.post {
            mainScroll?.scrollTo(0,0)
        }
    }

    /**
     * Fills a missing primaryColor with the orange resource as a "#"-prefixed hex string.
     * Integer.toHexString of an opaque ARGB int gives eight digits, for example 0xFFFF8800 becomes
     * "#ffff8800".
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (primaryColor.isNullOrEmpty()) {
            primaryColor = "#${Integer.toHexString(ContextCompat.getColor(context, R.color.callenia_orange))}"
        }
    }

    /**
     * Registration is attempted again on every start because onStop removes the listener.
     * registerStepListener itself checks whether the service may run.
     */
    override fun onStart() {
        super.onStart()
        AdLog.logDebug(logTag, "onStart()")
        registerStepListener("onStart")
    }

    override fun onStop() {
        super.onStop()
        AdLog.logDebug(logTag, "onStop()")
        // Only the listener is removed. The same HomeStepListener instance is kept so onStart can
        // register it again.
        stepListener?.let { listener ->
            activity?.let {
                StepManager.getOrCreateInstance(it.applicationContext, null).let { stepManager ->
                    AdLog.logDebug(logTag, "unregisterStepListener()")
                    stepManager.removeListener(listener)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Only an CalleNiaBaseAct host can load the notice popup. For any other host the cast fails and
            // the exception is ignored.
            if(repository != null && Repository.isMemberRegistered) {
                (hostCallback as BaseActivity).loadNoticePopup()
            }
        } catch (e: Exception) {}
        // Same version rule as the switch: below Q the permission counts as granted. A null host
        // gives null.
        val newHealthPermission = hostCallback?.let {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AdUtils.hasPermissions(it, Permissions.activityRecognitionPermissions)
            } else {
                true
            }
        }
        AdLog.logDebug(logTag, "oldHealthPermission : $healthPermission, hasPermission : $newHealthPermission")
        if(healthPermission == null) {
            healthPermission = newHealthPermission
        } else if(healthPermission == false) {
            if(newHealthPermission == true) {
                //권한이 없는 상태에서 권한을 획득하고 들어온 경우
            }
        }
    }

    /**
     * Only a rewarded money-box ad has any effect. The box is confirmed first, then the button is
     * disabled and home is reloaded, both inside the same coroutine.
     */
    override fun showAd(rewarded : Boolean, caller: AdPlacement, adType: PopcornAdType?) {
        AdLog.logError(logTag, "onEarnedReward $rewarded / $caller / $adType")
        if (rewarded && caller == AdPlacement.REQ_MONEY_BOX && hostContext != null) {
            lifecycleScope.launch {
                ConfirmMoneyBox(this@HomeFragment).execute()
                updateMoneyBoxState()
            }
        }
    }

    override fun onAdFinished(showAd: Boolean) {
        AdLog.logError(logTag, "onShowAdvertise() $showAd")
    }

    /**
     * Handles a tap on a mission item. A mission that is not enabled only shows a snackbar
     * anchored to the step area. An advertised mission ("Y") refreshes the banner order and opens
     * its mission screen, and any other mission goes straight to ticket confirmation.
     */
    override fun onDataLoaded(mission: MissionSchedule) {
        AdLog.logDebug(logTag, "onClickMission() $mission")
        if (mission.enableFirst) {
            //mission 클릭
            if (mission.advertiseYn == "Y") {
                lifecycleScope.launch { RequestUiOrderList(this@HomeFragment).execute() }
                replaceFragmentInContainer(R.id.callenia_container, HomeMissionFactory.createMissionFragment(mission.id))
            } else {
                lifecycleScope.launch { requestMissionTicketConfirm() }
            }
        } else {
            hostCallback?.showSnackbar(R.string.callenia_home_warning_mission_first, R.id.callenia_bg_step)
        }
    }

    /**
     * Builds the banner loader bound to the home list for the home placement, then asks for the
     * order list that fills it.
     */
    internal fun updateHomeBannerList() {
        AdLog.logDebug(logTag, "updateHomeBannerList() called start")
        // Each call builds a new UiListLoader and replaces the previous bannerAdapter.
        // onClickMission refreshes whichever one is current.
        bannerAdapter = UiListLoader(
            activity as BaseActivity,
            PlaceType.PLACE_HOME,
            homeList,
            repository,
            BannerListCallbacks(this))
        lifecycleScope.launch {
            RequestUiOrderList(this@HomeFragment).execute()
        }
    }

    fun initTestActions() {
        // Only an explicit false stops here; a null flag lets the test buttons appear.
        if(Repository.toggleDebug == false) return
        rootView?.findViewById<AppCompatButton>(R.id.callenia_test_action_1)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                Repository.toggleDebug == false
                lifecycleScope.launch { InsertOrUpdateStep(this@HomeFragment).execute() }
            }
        }
        lifecycleScope.launch {
            initTestStepButtons()
        }
    }

    /**
     * Test buttons post fixed step totals and then show them locally. Each click checks the flag
     * again, because debug can be switched off after the buttons became visible. The buttons
     * themselves stay visible.
     */
    private fun initTestStepButtons() {
        AdLog.logDebug(logTag, "debug : ${Repository.toggleDebug}, log : ${Repository.debugLog}")
        if(Repository.toggleDebug == false) return
        val testSteps = 4500
        // Distance uses 0.76 per step: 4500 steps gives 3420, and 10000 steps gives 7600 below.
        val testDistance = (4500 * 0.76).toLong()
        rootView?.findViewById<AppCompatButton>(R.id.callenia_test_step_4500)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                if(Repository.toggleDebug == false) return@setOnClickListener
                AdLog.logDebug(logTag, "testStepPost()")
                lifecycleScope.launch {
                    SaveStepRequest(testSteps, testDistance, this@HomeFragment).execute()
                    stepCount = testSteps
                    updateEarningsUi()
                }
            }
        }
        val testSteps2 = 10000
        val testDistance2 = (10000 * 0.76).toLong()
        rootView?.findViewById<AppCompatButton>(R.id.callenia_test_action_2)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                if(Repository.toggleDebug == false) return@setOnClickListener
                AdLog.logDebug(logTag, "testStepPost()")
                lifecycleScope.launch {
                    UpdateStepRequest(testSteps2, testDistance2, this@HomeFragment).execute()
                    stepCount = testSteps2
                    updateEarningsUi()
                }
            }
        }
    }

    /**
     * Checks run in sequence. A missing health permission opens the permission dialog. With it
     * granted, Android 12 (S) and later also need the BLE permission. Only when both are present
     * is battery-optimization exemption requested, and only if it is not already granted.
     */
    fun checkPermission() {
        AdLog.logError(logTag, "checkPermission()")
        try {
            // A host that is not an CalleNiaActivity throws here and the exception is swallowed, so
            // no dialog is shown.
            val calleNiaActivity = hostCallback as CalleNiaActivity
            if(calleNiaActivity.hasHealthPermission()) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !calleNiaActivity.hasBlePermission()) {
                    calleNiaActivity.showPermissionDialog()
                } else {
                    if (!calleNiaActivity.isBatteryIgnored()) {
                        calleNiaActivity.requestIgnoreBattery()
                    }
                }
            } else {
                calleNiaActivity.showPermissionDialog()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called when the health permission is refused: it stores the service as off, updates the
     * switch, then refreshes the UI and stops the service.
     */
    fun stopFromHealthPermissionDenied() {
        AdLog.logDebug(logTag, "stopFromHealthPermissionDenied()")
        serviceEnabled = false
        Repository.serviceUse = false
        // The listener is detached while the switch is unchecked. Otherwise switchListener would
        // run and show the service-off confirmation for a change the user did not make.
        serviceSwitch?.setOnCheckedChangeListener(null)
        serviceSwitch?.isChecked = false
        serviceSwitch?.setOnCheckedChangeListener(switchListener)

        // Any exception from the UI refresh or from stopping the service is only logged. The
        // stored flag and the switch have already been changed by then.
        try {
            AdLog.logDebug(logTag, "stopFromHealthPermissionDenied() 111")
            updateUiProgress("stopFromHealthPermissionDenied()")
            AdLog.logDebug(logTag, "stopFromHealthPermissionDenied() 222")
            updateMainAnimation()
            AdLog.logDebug(logTag, "stopFromHealthPermissionDenied() 333")
            hostCallback?.let {
                AdLog.logDebug(logTag, "stopFromHealthPermissionDenied() CalleNiaManger : ${CalleNiaState.calleNiaManager.getInstanceWithActivity(it)}")
                CalleNiaState.stopPointCuServiceOnly("permission denied")
            }
            AdLog.logDebug(logTag, "stopFromHealthPermissionDenied() 444")
        } catch (e: Exception) {
            AdLog.logError(logTag, "stopFromHealthPermissionDenied() exception : ${e.message}")
        }
    }

    /**
     * Unlike onResume, this overwrites the cached permission even when a value is already stored.
     * Without a host nothing changes.
     */
    fun updateHealthPermission() {
        hostCallback?.let {
            val hasPermissions = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AdUtils.hasPermissions(it, Permissions.activityRecognitionPermissions)
            } else {
                true
            }
            healthPermission = hasPermissions
        }
    }

    /**
     * Only stores the data. Callers must run updateStepMissionUi and updateUiProgress afterwards
     * to redraw.
     */
    fun setMissionData(data: MissionData?) {
        missionData = data
    }

    /**
     * Looks up the slide layouts and the bear image again and reloads the three slide animations
     * on every call, so it works after the view is recreated. The disabled branch stops motion but
     * leaves infoStepLayout at whatever visibility it had, so once shown it stays visible.
     */
    fun updateMainAnimation() {
        infoStepLayout = rootView?.findViewById(R.id.callenia_bg_info_step)

        slideLayout1 = rootView?.findViewById(R.id.callenia_bg_slide_1)
        slideLayout2 = rootView?.findViewById(R.id.callenia_bg_slide_2)
        slideLayout3 = rootView?.findViewById(R.id.callenia_bg_slide_3)

        slideAnim1 = AnimationUtils.loadAnimation(hostContext, R.anim.callenia_anim_slide_left_1st).apply {
            interpolator = LinearInterpolator()
        }

        slideAnim2 = AnimationUtils.loadAnimation(hostContext, R.anim.callenia_anim_slide_left_2nd).apply {
            interpolator = LinearInterpolator()
        }

        slideAnim3 = AnimationUtils.loadAnimation(hostContext, R.anim.callenia_anim_slide_left_3rd).apply {
            interpolator = LinearInterpolator()
        }

        bearImage = rootView?.findViewById(R.id.callenia_bear)
        // The animation-list drawable is set as the background so that the background can be
        // driven as an AnimationDrawable.
        bearImage?.setBackgroundResource(R.drawable.callenia_anim_bear_x3)
        // Non-null cast: this throws if callenia_bear is not in rootView, because the null background
        // cannot be cast.
        bearAnimation = bearImage?.background as AnimationDrawable

        AdLog.logDebug(logTag, "updateMainAnimation() enable : ${serviceEnabled}, bgSlide1 : $slideLayout1, animSlide1 : $slideAnim1")
        if (serviceEnabled) {
            slideLayout1?.startAnimation(slideAnim1)
            slideLayout2?.startAnimation(slideAnim2)
            slideLayout3?.startAnimation(slideAnim3)
            bearAnimation?.start()
            infoStepLayout?.visibility = View.VISIBLE
        } else {
            slideLayout1?.clearAnimation()
            slideLayout2?.clearAnimation()
            slideLayout3?.clearAnimation()
            bearAnimation?.stop()
        }
    }

    /**
     * Shows the "turn service on" guide only while the service is off. Tapping the guide scrolls
     * the main scroll view to the bottom of its content.
     */
    internal fun updateUiProgress(reason: String) {
        AdLog.logDebug(logTag, "updateUiProgress() from $reason")
        guideServiceLayout = rootView?.findViewById(R.id.callenia_bg_guide_service_on)
        val stepBack = rootView?.findViewById<ConstraintLayout>(R.id.callenia_bg_step)
        if(serviceEnabled) {
            guideServiceLayout?.visibility = View.GONE
        } else {
            guideServiceLayout?.visibility = View.VISIBLE
            guideServiceLayout?.setOnClickListener {
                mainScroll?.let { scroll ->
                    scroll.post {
                        scroll.smoothScrollTo(0, (scroll.getChildAt(0).height))
                    }
                }
            }
        }
        stepProgress = rootView?.findViewById(R.id.callenia_progress_step)
        // The bar is sized only when mission data exists; without it the bar keeps its previous
        // max and progress.
        missionData?.let { mission ->
            stepProgress?.max = mission.targetStep!!
            // Progress never goes below 93: with 50 steps the bar shows 93, and with 4500 steps it
            // shows 4500, measured against targetStep as the max.
            stepProgress?.progress = if(stepCount > 93) stepCount else 93
        }
    }

    /**
     * Rebuilds the mission strip from missionData.scheduleList: one StepTargetView per schedule
     * entry, wired back to this fragment. Afterwards it scrolls near the enabled mission. With no
     * mission data the existing views are left as they are. The repository's mission count is
     * re-initialised on every call either way.
     */
    internal fun updateStepMissionUi() {
        Repository.initStepMissionCount()
        stepSectionLayout = rootView?.findViewById(R.id.callenia_linear_bg_step_section)
        stepScroll = rootView?.findViewById(R.id.callenia_step_horizontal_scroll)
        AdLog.logDebug(logTag, "updateStepMissionUi() start child StepTargetView count : ${stepSectionLayout?.childCount}, missionId : ${missionData?.id}")
        if(missionData != null) {
            // The strip is cleared first because this runs several times per home load; without
            // clearing, views would pile up.
            stepSectionLayout!!.removeAllViews()
            stepViews.clear()
            AdLog.logWarn(logTag, "updateStepMissionUi() remove all child. StepTargetView count : ${stepSectionLayout?.childCount}")
            var scrollIndex = 0
            val maxIndex = missionData?.scheduleList?.size ?: 2
            hostCallback?.let { ctx ->
                missionData?.let { mission ->
                    mission.scheduleList?.let { schedule ->
                        schedule.forEachIndexed { index, data ->
                            val stepView = StepTargetView(ctx)
                            // The first item gets the left thumb, the last gets the right thumb,
                            // and the rest get the centre thumb. With a single entry, index 0 is
                            // both first and last and gets the left thumb.
                            if (index == 0) {
                                stepView.showThumbLeft()
                            } else if (index == maxIndex -1) {
                                stepView.showThumbRight()
                            } else {
                                stepView.showThumbCenter()
                            }
                            stepView.setMission(data)
                            stepView.setListener(this)
                            stepViews.add(stepView)
                            stepSectionLayout?.addView(stepViews[index])
                            stepSectionLayout?.refreshDrawableState()
                            // Overwritten on each match, so the last enabled schedule wins.
                            if(data.enableFirst) {
                                scrollIndex = index
                            }
                        }
                    }
                }
            }
            stepScroll?.let { scrollView ->
                if (stepSectionLayout != null) {
                    scrollView.post {
                        // scroll to the step before the first enabled one
                        if(scrollIndex > 1) {
                            scrollIndex--
                        }
                        val scroll = stepScroll!!
                        scrollToChildAt(
                            parent = stepSectionLayout!!,
                            index = scrollIndex,
                            smoothScroll = true,
                            scroll = scroll)
                    }
                }
            }
        }
        AdLog.logWarn(logTag, "updateStepMissionUi() end targetView count : ${stepSectionLayout?.childCount}")
    }

    /**
     * Shows the money box only when it has uses left. An empty box hides its image and text, but
     * leaves the button's enabled state and click handler as they were. With no money-box data
     * nothing is changed.
     */
    internal fun updateUiMoneyBox() {
        AdLog.logDebug(logTag, "updateUiMoneyBox() $moneyBoxData")
        moneyBoxButton = rootView?.findViewById(R.id.callenia_btn_money_box)
        moneyBoxImage = rootView?.findViewById(R.id.callenia_iv_money_box)
        moneyBoxText = rootView?.findViewById(R.id.callenia_tv_money_box)

        moneyBoxData?.let { data ->
            if(data.enableCount > 0) {
                moneyBoxImage?.visibility = View.VISIBLE
                moneyBoxText?.visibility = View.VISIBLE
                moneyBoxImage?.let {
                    it.loadImage(data.imgUrl, "money box")
                }
                moneyBoxButton?.isEnabled = true
                moneyBoxButton?.setOnClickListener {
                    // The reward is handled later in showAd, after the ad reports a result for
                    // this placement.
                    startAdvertise(AdPlacement.REQ_MONEY_BOX)
                }
                moneyBoxText?.text = data.desc
            } else {
                moneyBoxImage?.visibility = View.GONE
                moneyBoxText?.visibility = View.GONE
            }
        }
    }

    /**
     * Disabling the button right away blocks a second claim until the reloaded home data redraws
     * the box.
     */
    private fun updateMoneyBoxState() {
        moneyBoxButton?.isEnabled = false
        if (hostContext != null) {
            lifecycleScope.launch {
                requestHomeInfoFrom("afterMoneyBox")
            }
        }
    }

    /** 스텝 수를 받아서 화면의 각종 값들 업데이트 */
    internal fun updateEarningsUi() {
        // Distance is 0.00076 per step, the test buttons' 0.76 scaled by 1/1000, and kcal is 0.04
        // per step. For example, 4500 steps gives 3.42 and 180.
        stepText?.text = AdUtils.formatNumber(stepCount)
        distanceText?.text = AdUtils.formatFloat(stepCount *0.00076f)
        kcalText?.text = AdUtils.formatNumber(stepCount *0.04f)
    }

    /**
     * Loads the step data into the screen once: the stored step total, then the mission with the
     * tickets those steps have earned. Once, because the mission's login retry is skipped: the
     * login that it would start loads home, which comes here again.
     */
    internal suspend fun loadStepDataOnce() {
        val context = hostContext ?: return
        stepCount = StepPreferences(context).getTotalSteps()
        updateEarningsUi()
        requestMissionTicket(context, true)
    }

    /**
     * isClick is not read. When the repository is absent or the member is registered, and a host
     * exists, the mission strip is rebuilt in a new coroutine.
     */
    private fun getMissionTicket(isClick: Boolean = false) {
        val ctx = hostContext
        if ((repository == null || Repository.isMemberRegistered) && ctx != null) {
            lifecycleScope.launch {
                updateStepMissionUi()
            }
        }
    }

    internal fun requestHomeInfoFrom(event: String) {
        requestHomeInfo(HomeEvent.INIT, event)
    }

    /**
     * An unregistered member gets no home data. Any event except REFRESH starts a login, but only
     * when a member id exists, and every case returns here. A registered member gets the home job;
     * the UI updates that follow run after execute() returns in the same coroutine.
     */
    fun requestHomeInfo(type: HomeEvent, from: String) {
        AdLog.logDebug(logTag, "requestHomeInfo from $from. type : $type")
        if (repository != null && !Repository.isMemberRegistered) {
            if (type != HomeEvent.REFRESH) {
                val memberId = Repository.appMemberId
                if (memberId.isNullOrEmpty()) {
                    AdLog.logError(logTag, "requestHomeInfo error. id is null")
                    return
                }
                lifecycleScope.launch { requestLogin() }
            }
            return
        }
        AdLog.logDebug(logTag, "load LoginInfo : ${RepositoryProvider.localSource?.loadLoginInfo()}")
        AdLog.logDebug(logTag, "requestHome homeData : $homeData")
        if (hostContext != null) {
            lifecycleScope.launch {
                RequestHomeInfoJob(this@HomeFragment, type, hostContext!!).execute()
                updateEarningsUi()
                // The mission strip is rebuilt both here, through getMissionTicket's own
                // coroutine, and on the next line. The clearing in updateStepMissionUi keeps the
                // two rebuilds from adding duplicate items.
                getMissionTicket()
                updateStepMissionUi()
                updateUiProgress("updateHomeData")
                updateUiMoneyBox()
            }
        }
    }

    /**
     * Creates the StepManager and the HomeStepListener at most once each, and only while the
     * service is enabled. A disabled service leaves both null.
     */
    fun initSteps() {
        if (!serviceEnabled) {
            AdLog.logError(logTag, "initSteps() $serviceEnabled")
            return
        }
        if (stepManager == null) {
            AdLog.logDebug(logTag, "onViewCreated() create stepManager")
            stepManager = hostContext?.let {
                StepManager.getOrCreateInstance(it.applicationContext, "CalleNiaHomeFragment")
            }
        }
        if (stepListener == null) {
            stepListener = HomeStepListener(this)
        }
    }

    /** 스텝 정보 업데이트 */
    internal fun registerStepListener(from: String) {
        // The listener is registered only when all three hold: the app state flag, a registered
        // member, and the service in use either in storage or locally. Otherwise the reason is
        // logged.
        val calleNiaState = Repository.calleniaState
        val registered = repository != null && Repository.isMemberRegistered
        val useService = Repository.serviceUse || serviceEnabled
        if (calleNiaState && registered && useService) {
            // Creates the listener on demand when onStart comes before any initSteps call that
            // succeeded.
            if(stepListener == null) {
                initSteps()
            }
            activity?.let {
                StepManager.getOrCreateInstance(it.applicationContext).let { stepManager ->
                    AdLog.logDebug(logTag, "registerStepListener()")
                    stepManager.setListener(stepListener!!, "CalleNiaHomeFragment")
                }
            }
            return
        }
        AdLog.logError(logTag, "registerStepListener() from $from. incorrect state : state:$calleNiaState, registered:$registered, useService:$useService")
    }

    companion object {
        var sharedCounter = 0

        /**
         * Out-of-range indexes, such as any index on an empty strip, are ignored. The scroll is
         * posted so that it reads the child's position after the pending layout pass.
         */
        fun scrollToChildAt(parent: LinearLayoutCompat, index: Int, smoothScroll: Boolean, scroll: HorizontalScrollView) {
            if (index < 0 || index >= parent.childCount) {
                return
            }
            scroll.post { smoothScrollToChild(parent, index, smoothScroll, scroll) }
        }

        /**
         * Scrolls horizontally to the child's left edge, so the chosen item lines up with the
         * start of the view.
         */
        private fun smoothScrollToChild(parent: LinearLayoutCompat, index: Int, smoothScroll: Boolean, scroll: HorizontalScrollView) {
            val childView: View = parent.getChildAt(index)
            if (smoothScroll) {
                scroll.smoothScrollTo(childView.left, 0)
            } else {
                scroll.scrollTo(childView.left, 0)
            }
        }
    }
}
