/*
 * Builds the single activity screen: onCreate inflates the layout, pads it for system bars, lays
 * an ad overlay over the window and picks the first fragment from the launch extras. Later, ad
 * callbacks from AdvertiseActivity go to the current fragment in callenia_container, but only when
 * it is an AdvertiseBaseFragment. onResume refreshes the home screen whenever it is showing.
 * onDestroy tells CalleNiaState.gameListener when the instance was opened for a game. A permission
 * flow that does not finish offers a dialog leading to the app settings.
 */
package com.callenia.pointcu.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.ui.base.AdvertiseActivity
import com.callenia.pointcu.ui.base.AdvertiseBaseFragment
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.event.game.ScratchLotteryFragmentFactory
import com.callenia.pointcu.ui.event.game.EventRouletteFragmentFactory
import com.callenia.pointcu.ui.home.HomeEvent
import com.callenia.pointcu.ui.home.HomeFragment
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.appLabel

/**
 * Hosts every screen in callenia_container. The "test" extra wins over "gameType", and with neither
 * set the home screen is shown.
 */
class CalleNiaActivity : AdvertiseActivity() {
    /**
     * Stays null if callenia_tv_title is absent, and then setTitleText does nothing.
     */
    private var titleView: AppCompatTextView? = null
    /**
     * Left public for other classes to reach; bindViews makes a click on it call sendQnaEmail.
     */
    var backgroundLayout: LinearLayoutCompat? = null
    /**
     * Kept so onDestroy can tell that this instance was opened for a game; it is null when the
     * extra is missing or empty.
     */
    private var gameType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.callenia_activity_main)

        // The non-null assertion throws if the layout has no callenia_main view.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.callenia_main)!!) { view, insets ->
            applyWindowInsets(view, insets)
        }

        // Runs before any fragment is chosen, so the inherited ad layout fields are set by the
        // time a screen can ask for an ad.
        initAdvertise()
        bindViews()

        val isTest = intent.getBooleanExtra("test", false)
        // takeIf turns an empty string into null, so "gameType" = "" falls through to the home
        // screen.
        val gameType = intent.getStringExtra("gameType")?.takeIf { it.isNotEmpty() }
        this.gameType = gameType

        if (isTest) {
            AdLog.logDebug(tag, "moveTest()")
            // A recreated activity keeps the screen the fragment manager restored.
            if (savedInstanceState == null) replaceFragment(R.id.callenia_container, CalleNiaTestFragment(), animate = false)
        } else if (!gameType.isNullOrEmpty()){
            // Only "R" and "L" map to a game screen, and both pass gameCode "CG". A recreated
            // activity keeps the game screen the fragment manager restored.
            if(savedInstanceState == null && gameType == "R"){
                // Any other non-empty gameType, for example "X", adds no fragment, so the
                // container stays empty on a fresh start.
                replaceFragment(R.id.callenia_container, EventRouletteFragmentFactory.newInstance(null, 0, 0, "CG", 7), animate = true)
            }else if(savedInstanceState == null && gameType == "L"){
                replaceFragment(R.id.callenia_container, ScratchLotteryFragmentFactory.newInstance(null, 0, 0, "CG", 7), animate = true)
            }
        } else {
            AdLog.logDebug(tag, "moveHome()")

            // A HomeFragment restored after recreation is kept as it is, with its back stack.
            val current = getCurrentFragment(R.id.callenia_container)
            if (current !is HomeFragment) {
                // Otherwise every back stack entry is popped first, so pressing back cannot return
                // to an earlier screen.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                replaceFragment(R.id.callenia_container, HomeFragment(), animate = false)
            }
        }
    }

    /**
     * Pads the root by the system bar insets, e.g. top 24 and bottom 48. It returns CONSUMED so
     * the child views do not apply the same insets again.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    /** 광고 뷰를 화면 최상단에 붙이고 광고 영역을 연결 */
    private fun initAdvertise() {
        AdLog.logDebug(tag, "::initAdvertise()")
        // Inflated without a parent and added last to the decor root view, so it sits above the
        // activity content instead of inside callenia_main.
        val view = LayoutInflater.from(this).inflate(R.layout.callenia_view_advertise, null, false)
        (window.decorView.rootView as ViewGroup).addView(view)
        // The overlay's three containers become the base class's banner, reward and popcorn ad
        // targets.
        bannerLayout = view.findViewById(R.id.callenia_advertise)
        rewardLayout = view.findViewById(R.id.callenia_advertise_player)
        popcornLayout = view.findViewById(R.id.callenia_advertise_v_mezzo)
        // Throws if the overlay layout lacks the guide text view.
        view.findViewById<AppCompatTextView>(R.id.callenia_advertise_guide)!!.text = getString(R.string.callenia_event_ad_warning)
    }

    override fun onResume() {
        super.onResume()
        val current = getCurrentFragment(R.id.callenia_container)

        // With an empty container the safe cast gives null and nothing is requested; only a
        // HomeFragment gets the REFRESH request.
        if (current == null || current is HomeFragment) {
            // HomeFragment 가 보일 때마다 새로고침
            (current as? HomeFragment)?.requestHomeInfo(HomeEvent.REFRESH, "refresh")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Copied to locals so the null checks can smart-cast both values.
        val gameType = this.gameType
        val gameListener = CalleNiaState.gameListener
        if(!gameType.isNullOrEmpty() && gameListener != null) gameListener.onGameClose()
    }

    fun setTitleText(title: String) {
        titleView?.text = title
    }

    override fun showAd(earned: Boolean, caller: AdPlacement, adsType: PopcornAdType?) {
        val current = getCurrentFragment(R.id.callenia_container)
        AdLog.logError(tag, "onEarnedReward $earned, type : $caller, frag : ${current?.tag}, mActivity.fragment : ${getFragment().toString()}")
        // Ad callbacks are forwarded only to a current fragment that is an AdvertiseBaseFragment;
        // any other fragment gets nothing.
        if (current is AdvertiseBaseFragment) {
            current.showAd(earned, caller, adsType)
        }
    }

    /**
     * Only the earned flag reaches the fragment's onAdFinished; adsType appears only in the log.
     */
    override fun notifyAdResult(earned: Boolean, adsType: PopcornAdType?) {
        val current = getCurrentFragment(R.id.callenia_container)
        AdLog.logError(tag, "onShowAdvertise() ${earned}, adsType : ${adsType}, frag : ${current?.tag}, mActivity.fragment : ${getFragment().toString()}")
        if (current is AdvertiseBaseFragment) {
            current.onAdFinished(earned)
        }
    }

    override fun onPermissionFlowFinished(isAllDone: Boolean) {
        AdLog.logDebug(tag, "onBatteryOptimization($isAllDone)")
        // Nothing happens when the whole flow succeeded. Otherwise the denial is recorded only if
        // a repository exists, and the dialog appears only while battery optimization is still not
        // ignored.
        if (!isAllDone) {
            if (getRepository() != null) {
                Repository.setBatteryIgnoreDenied()
            }
            if (!isBatteryIgnored()) {
                // The dialog gets just a left button, which AppSettingsDialogListener turns into
                // opening this app's settings page.
                showCommonDialog(
                    DialogType.BATTERY_IGNORE,
                    title = getString(R.string.callenia_permission_battery_ignore_title),
                    content = String.format(getString(R.string.callenia_permission_battery_ignore), appLabel),
                    leftButtonText = getString(R.string.callenia_action_permission),
                    listener = AppSettingsDialogListener(this)
                )
            }
        }
    }

    /**
     * No further work follows a full grant; it only logs.
     */
    override fun onAllPermissionsGranted() {
        AdLog.logDebug(tag, "onPermissionCheckComplete()")
    }

    private fun bindViews() {
        titleView = findViewById(R.id.callenia_tv_title)
        // The click listener is attached only when callenia_bg_cs exists in the layout.
        backgroundLayout = findViewById<LinearLayoutCompat>(R.id.callenia_bg_cs)?.apply {
            setOnClickListener { onBgClicked() }
        }

        findViewById<AppCompatButton>(R.id.callenia_btn_back)?.setOnClickListener {
            onBackPressed()
        }
    }

    /** UI 이벤트: 배경 클릭 */
    private fun onBgClicked() {
        sendQnaEmail()
    }
}
