/*
 * Provides a shared base for fragments shown in the host's callenia_container. On attach it keeps
 * the activity as hostCallback, and on view creation it builds a Repository from that host.
 * Navigation helpers replace, pop or remove fragments through parentFragmentManager, using each
 * fragment's class name as both tag and back-stack name so that later pops can find it.
 * onUiItemClick turns event and banner items into a new fragment in the container, a browser
 * intent or an offerwall launch, and reports missing setup with numbered toasts. Dialog and
 * loading calls are forwarded to hostCallback and do nothing while it is null.
 */
package com.callenia.pointcu.ui.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.common.BannerAd
import com.callenia.pointcu.data.model.common.UiItemType
import com.callenia.pointcu.data.model.event.BenefitData
import com.callenia.pointcu.data.model.event.EventType
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogManager
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.event.game.ScratchLotteryFragmentFactory
import com.callenia.pointcu.ui.event.game.EventRouletteFragmentFactory
import com.callenia.pointcu.ui.home.PointTypeDialogCallback
import com.callenia.pointcu.ui.notice.NoticeFragmentFactory
import com.callenia.pointcu.util.AdLog

/**
 * Base for fragments that run inside a BaseActivity; layoutId is handed to Fragment, which
 * inflates it. onDestroy is final, so subclasses cannot override it.
 */
abstract class CalleNiaBaseFragment(layoutId: Int) : Fragment(layoutId) {

    /**
     * Uses the runtime subclass name, so each concrete fragment logs under its own name.
     */
    val logTag = javaClass.simpleName

    /**
     * Stays null until onViewCreated calls createRepository with a non-null hostCallback, and
     * stays null if that creation throws. Many Repository reads below are guarded by this field
     * being non-null.
     */
    var repository: Repository? = null
        private set

    /**
     * Set in onAttach before the cast to BaseActivity, so it is filled even when that cast fails.
     */
    var hostContext: Context? = null
    /**
     * Assigned in onViewCreated and used by onResume to request a new layout pass.
     */
    var rootView: View? = null
    /**
     * Filled in onAttach from the shared Repository value, and only while this instance already
     * holds a repository.
     */
    var primaryColor : String? = null
    /**
     * Built in onAttach with the host activity; closeFragment uses it to dismiss every open dialog
     * before popping.
     */
    var dialogHelper: DialogManager? = null
    /**
     * Null until onAttach succeeds; every host call in this class goes through ?. and is skipped
     * while it is null.
     */
    var hostCallback: BaseActivity? = null
    /**
     * Kept in a field so that onDestroyView can unregister the same listener instance.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * View 가 생성된 직후 호출됨.
     * Layout Inflate 왼료된 상태로 View 를 조작할 경우 이 메서드에서 수행함.
     *  - RecyclerView 등 countainer 에 View 추가시
     *  - View visibility 조작시
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Kept so that onResume can relayout this view later.
        rootView = view
        AdLog.logWarn(logTag,"::::onViewCreated : "+this.getCurrentFragment(R.id.callenia_container))
        super.onViewCreated(view, savedInstanceState)
        // The repository is built from the host activity, which is a Context. If onAttach failed
        // to set hostCallback, no repository is created.
        hostCallback?.let {
            createRepository(it)
        }

        // The lambda only reads width and height and keeps nothing, so it has no effect beyond
        // being called on each layout pass.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Reads the current size on every layout pass
            view.width
            view.height
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // Runs on a later turn of the main loop, after this callback returns, so the view is
        // redrawn and laid out again once it is in place.
        view.post {
            view.invalidate()
            view.requestLayout()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Set first, so it survives a failure of the cast on the next line.
            hostContext = context
            // Throws ClassCastException if the host is not a BaseActivity. The catch below then
            // leaves hostCallback and dialogHelper null, and every later host call is skipped.
            hostCallback = activity as BaseActivity
            // Tells the host which fragment currently sits in callenia_container of the parent
            // manager.
            getCurrentFragment(R.id.callenia_container)?.let { hostCallback?.setFragment(it) }

            dialogHelper = DialogManager((activity as BaseActivity))

            // repository is only assigned in onViewCreated, which runs after onAttach. A new
            // instance therefore gets null here, and only a re-attached instance that kept its
            // repository reads the shared value.
            primaryColor = if (repository != null) Repository.primaryColor else null
            AdLog.logWarn(logTag,"::::onAttach : "+getCurrentFragment(R.id.callenia_container)+", primaryColor : "+primaryColor)

        } catch (e: Exception) {
            AdLog.logError(logTag, "onAttach() exception : ${e.message}")

        }
    }

    override fun onResume() {
        super.onResume()
        AdLog.logWarn(logTag,"::onResume : "+getCurrentFragment(R.id.callenia_container))
        // The host checks for an inspection notice every time a screen built on this class resumes.
        hostCallback?.loadInspection()
        // Requests a new layout and redraw of the root view each time the fragment resumes.
        rootView?.requestLayout()
        rootView?.invalidate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view has already left the window here, so the listener is taken off the window's
        // observer, which it joined when the view was attached.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        AdLog.logWarn(logTag,"::onDestroyView : "+getCurrentFragment(R.id.callenia_container))
    }
    final override fun onDestroy() {
        super.onDestroy()
        AdLog.logWarn(logTag,"::onDestroy : "+getCurrentFragment(R.id.callenia_container))
    }
    /**
     * 액션바 타이틀 변경
     */
    fun setActionBarTitle(title: String) {
        // This is a no-op unless the host is an CalleNiaActivity.
        if (hostCallback is CalleNiaActivity) {
            (hostCallback as CalleNiaActivity).setTitleText(title)
        }
    }

    /**
     * 기본 헤더 노출/비노출
     *
     * @param visible 노출 여부
     */
    fun setHeaderVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the header layout also gives up its space. The call does
        // nothing unless the host is a CalleNiaActivity.
        if (hostCallback is CalleNiaActivity) {
            (hostCallback as CalleNiaActivity).backgroundLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
    /**
     * On a second call for the same instance, no new Repository is made; only
     * RepositoryProvider.initSources runs with the application context. Otherwise one Repository
     * is built from remote, local-preference and device-info sources that all share the given
     * context.
     */
    fun createRepository(context: Context) {
        if(repository!=null) {
            RepositoryProvider.initSources(context.applicationContext)
            return
        }
        try {
            // Any exception is logged and leaves repository null, so callers must handle a missing
            // repository.
            repository =  RepositoryProvider.createRepository(
                context = context,
                remoteDataSource = RemoteDataSource(context = context),
                localDataSource = LocalPreferences(
                    context = context,
                    preferences = LocalPrefsStore(
                        context,
                        "callenia.sharedPreferencesCache"
                    )
                ),
                resourceDataSource = DeviceInfoProvider(context = context)
            )
        } catch (e: Exception) {
            AdLog.logError(logTag, "createRepository::exception ${e.message}")
        }
    }
    /**
     * 프래그먼트 이동
     *
     * @param fragment 신규 프래그먼트
     */
    fun replaceFragmentInContainer(containerResId: Int, fragment: CalleNiaBaseFragment, isAnimation: Boolean = true, popupTo: String? = null) {
        // Always true here, so every replacement is added to the back stack and Back returns to
        // the previous fragment.
        val isAddBackStack = true
        AdLog.logWarn(logTag, "replaceFragment fragment : $fragment, backStack : $isAddBackStack, popupTo : $popupTo")
        hostCallback?.dismissLoading("replaceFragment", true)
        // popupTo must match a back-stack name, which this class sets to a fragment class name.
        // Example: passing the class name of an earlier screen pops back to and including that
        // entry before the new fragment is added.
        if (popupTo != null) {
            removeFragment(popupTo, false)
        }
        // When hostCallback is null, the ?. chain below does nothing, so no replacement takes
        // place at all.
        if (hostCallback == null || hostCallback is CalleNiaActivity) {
            // For CalleNiaActivity hosts the commit is deferred to the container's next message-queue
            // turn instead of running inside the current callback.
            hostCallback?.findViewById<FragmentContainerView>(R.id.callenia_container)?.post {

                // The owner must still be attached when this runnable runs, because
                // parentFragmentManager throws IllegalStateException otherwise.
                commitReplaceFragment(this, isAddBackStack, fragment, isAnimation, containerResId)
            }
        } else {
            val transaction = parentFragmentManager.beginTransaction()
            if (isAddBackStack) {
                // The class name is used as the back-stack name, which removeFragment and popupTo
                // later match on.
                transaction.addToBackStack(fragment::class.java.name)
            }
            if (isAnimation) {
                // Enter and exit animations for the forward move, followed by the pop-enter and
                // pop-exit animations used when Back reverses it.
                transaction.setCustomAnimations(
                    R.anim.callenia_slide_in_right,
                    R.anim.callenia_slide_out_left,
                    R.anim.callenia_slide_in_left,
                    R.anim.callenia_slide_out_right
                )
            }
            transaction.setReorderingAllowed(true)
            // Uses the class name as the tag as well, so findFragmentByTag with the class name
            // finds the fragment.
            transaction.replace(containerResId, fragment, fragment::class.java.name)
            transaction.commit()
            // Runs the commit at once, so the new fragment is in the container when this method
            // returns.
            parentFragmentManager.executePendingTransactions()
        }
    }

    fun closeFragment() {
        // Skipped when the fragment is not attached to an activity.
        if (activity != null) {
            hostCallback?.dismissLoading("finishFragment", true)
            dialogHelper?.dismissAll()
            try {
                // Pops only the top back-stack entry, and does so asynchronously. Failures such as
                // a call after state was saved are logged, not thrown.
                parentFragmentManager.popBackStack()
            } catch (e: Exception) {
                AdLog.logError(logTag, "finishFragment exception ${e.message}")
            }
        }
    }

    /**
     * Pops the back stack down to the named entry and then removes this fragment itself.
     * isAnimation sets animations only on the remove transaction.
     */
    fun removeFragment(tag: String?, isAnimation: Boolean) {
        try {
            val transaction = parentFragmentManager.beginTransaction()
            if (isAnimation) {
                transaction.setCustomAnimations(
                    R.anim.callenia_slide_in_right, R.anim.callenia_slide_out_left, R.anim.callenia_slide_in_left,
                    R.anim.callenia_slide_out_right
                )
            }
            // Popping after the state is saved would throw, so the pop is skipped then. It is also
            // skipped for a null tag, and then only the remove below runs.
            if (!isStateSaved && tag != null) {
                // INCLUSIVE pops the named entry as well as every entry above it.
                parentFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            transaction.remove(this)
            // Any exception, including one from committing after state was saved, is swallowed by
            // the empty catch.
            transaction.commit()
            AdLog.logError(logTag, "after finishFragment : ${getCurrentFragment(R.id.callenia_container)}")
        } catch (e: Exception) {
        }
    }

    fun onUiItemClick(item: Any) {
        AdLog.logDebug(logTag,"moveUiItemClick : "+item)
        // Only BenefitData and BannerAd are handled; any other item is ignored.
        when(item) {
            is BenefitData -> {
                // Roulette and lottery open their game fragment with the item's id and
                // participation counts. Other event types do nothing.
                when(item.eventType) {
                    EventType.TYPE_ROULETTE -> {
                        replaceFragmentInContainer(
                            containerResId = R.id.callenia_container,
                            fragment = EventRouletteFragmentFactory.newInstance(
                                item.id,
                                item.totalParticipate,
                                item.currentParticipate, null, 8
                            ),
                            isAnimation = true, popupTo = null
                        )
                    }
                    EventType.TYPE_LOTTERY -> {
                        replaceFragmentInContainer(
                            containerResId = R.id.callenia_container,
                            fragment = ScratchLotteryFragmentFactory
                                .newInstance(
                                    item.id,
                                    item.totalParticipate,
                                    item.currentParticipate, null, 8
                                ),
                            isAnimation = true, popupTo = null
                        )
                    }
                    else -> {}
                }
            }
            is BannerAd -> {
                // The user, advertising id and SDK data are read from shared Repository values,
                // and only while this fragment holds a repository. Otherwise they are null and the
                // S and O branches show their precondition errors.
                val userInfo = if(repository!=null) Repository.userInfo else null
                val gaId = if(repository!=null) Repository.gaId else null
                val sdkInfo = if(repository!=null) Repository.sdkInfo else null
                // U opens a URL, S launches a service, O launches an offerwall and N shows a
                // notice. Any other link type does nothing.
                when(item.linkType) {
                    "U" -> {
                        if(item.linkUrl.isNotEmpty()) {
                            // Hands the URL to whichever app handles ACTION_VIEW. An empty linkUrl
                            // is ignored.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.linkUrl)))
                        }
                    }
                    "S" -> {
                        // A user id of 0 fails this check the same way a null user does, and shows
                        // error 1006.
                        if(repository != null && userInfo!=null && userInfo.id != 0 && sdkInfo != null) {
                            AdLog.logDebug(logTag, "offerWall & Service [${item.serviceType}] : ${userInfo.id}, $sdkInfo")
                            // Takes the first offerwall entry whose type equals the banner's
                            // serviceType, so a duplicate entry later in the list is never used.
                            val offerWall = sdkInfo.offerWallCodeList.firstOrNull { it.type == item.serviceType }
                            if(offerWall!=null) {
                                AdLog.logDebug(logTag, "offerWall & Service [${item}] : selected ==> $offerWall")
                                val offerCode = offerWall.code
                                if(offerCode != null) {
                                    // A serviceType that matches none of the four codes below has
                                    // a valid offer code but launches nothing and shows no toast.
                                    if(item.serviceType  == UiItemType.UI_SERVICE_GAME_COIN_API.code) {        //게임 코인 API
                                        activity?.let {
                                            OfferWallLauncher.launchGameCoin(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString(),
                                                gaid = gaId
                                            )
                                        }
                                    } else if(item.serviceType  == UiItemType.UI_SERVICE_GAME_RPS_API.code) {        //가위바위보 API
                                        activity?.let {
                                            OfferWallLauncher.launchGameRps(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString(),
                                                gaid = gaId
                                            )
                                        }
                                    } else if(item.serviceType  == UiItemType.UI_SERVICE_MOTTO.code) {        //모또
                                        activity?.let {
                                            OfferWallLauncher.launchMotto(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString()
                                            )
                                        }
                                    } else if(item.serviceType  == UiItemType.UI_SERVICE_MOCATION.code) {        //모카션
                                        activity?.let {
                                            OfferWallLauncher.launchMocation(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString()
                                            )
                                        }
                                    }
                                }
                                else {
                                    // Numbered toasts tell the failures apart. In the S branch,
                                    // 1006 means the user or SDK data is missing, 1005 means no
                                    // matching offerwall entry, and 1004 means the entry has no
                                    // code.
                                    Toast.makeText(activity,resources.getString(R.string.callenia_text_err_unknown) + " : 1004", Toast.LENGTH_SHORT).show()
                                }
                            }
                            else {
                                Toast.makeText(activity,resources.getString(R.string.callenia_text_err_unknown) + " : 1005", Toast.LENGTH_SHORT).show()
                            }
                        }
                        else {
                            Toast.makeText(activity,resources.getString(R.string.callenia_text_err_unknown) + " : 1006", Toast.LENGTH_SHORT).show()
                        }
                    }
                    "O" -> {
                        // Same checks as the S branch, but the lookup key is offerWallType and the
                        // error codes are 1003, 1002 and 1001.
                        if (repository != null && userInfo != null && userInfo.id != 0 && sdkInfo != null) {
                            AdLog.logDebug(logTag, "offerWall & Service [${item.offerWallType}] : ${userInfo.id}, $sdkInfo")
                            val offerWall = sdkInfo.offerWallCodeList.firstOrNull { it.type == item.offerWallType }
                            if (offerWall != null) {
                                AdLog.logDebug(logTag, "offerWall & Service [${item}] : selected ==> $offerWall")
                                val offerCode = offerWall.code
                                if (offerCode != null) {
                                    if (item.offerWallType == UiItemType.UI_OFFERWALL_AD_FORUS_API.code) {        //에이드포어스 API형
                                        activity?.let {
                                            OfferWallLauncher.launchForusApi(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString(),
                                                gaid = Repository.gaId ?: ""
                                            )
                                        }
                                    } else if (item.offerWallType == UiItemType.UI_OFFERWALL_AD_FORUS_SDK.code) { //에이드포어스 SDK형
                                        activity?.let {
                                            OfferWallLauncher.launchForusSdk(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString()
                                            )
                                        }
                                    } else if (item.offerWallType == UiItemType.UI_OFFERWALL_N_STATION_API.code) { //엔스테이션 API형
                                        activity?.let {
                                            OfferWallLauncher.launchNStationApi(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString()
                                            )
                                        }
                                    } else if (item.offerWallType == UiItemType.UI_OFFERWALL_N_STATION_SDK.code) { //엔스테이션 SDK형
                                        activity?.let {
                                            OfferWallLauncher.launchNStationSdk(
                                                activity = it,
                                                sdkKey = offerCode,
                                                id = userInfo.id.toString()
                                            )
                                        }
                                    }
                                } else {
                                    Toast.makeText(
                                        activity,
                                        resources.getString(R.string.callenia_text_err_unknown) + " : 1001",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    activity,
                                    resources.getString(R.string.callenia_text_err_unknown) + " : 1002",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                activity,
                                resources.getString(R.string.callenia_text_err_unknown) + " : 1003",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    "N" -> {
                        // Builds a notice screen from the banner's own title, content and date
                        // fields; it needs no repository.
                        replaceFragmentInContainer(
                            R.id.callenia_container,
                            NoticeFragmentFactory
                                .newInstance(
                                    NoticeInfo(
                                        title = item.noticeTitle,
                                        content = item.noticeContent,
                                        date = item.noticeDate
                                    )
                                ),
                            true,
                            popupTo = null
                        )
                    }
                }
            }
        }
    }
    /**
     * 포인트 적립 다이얼로그 응답 리스너
     *
     * @param type 타입
     * @param listener 응답 리스너
     */
    fun showPointDialog(type: Int, listener: PointTypeDialogCallback) {
        // Does nothing when hostCallback is null, and the listener then is never called.
        hostCallback?.showPointDialog(type, listener)
    }
    /**
     * Returns the fragment that parentFragmentManager reports for containerId, or null if there is
     * none. The visible, first and last fragments are computed only for the log line.
     */
    fun getCurrentFragment(containerId: Int): Fragment? {
        // The manager's list may contain null entries, hence the safe call.
        val visibleFragment = parentFragmentManager.fragments.find { it?.isVisible == true }
        val first = parentFragmentManager.fragments.firstOrNull()
        val last = parentFragmentManager.fragments.lastOrNull()
        val frag = parentFragmentManager.findFragmentById(containerId)
        AdLog.logDebug(
            logTag, "getCurrentFragment() visibleFrag : ${visibleFragment?.tag}" +
                    ", firstFrag : ${first?.tag}, lastFrag : ${last?.tag}, containerFrag : ${frag?.tag}"+
                    ", supportFragmentManager : $parentFragmentManager" +
                    ", fragments : ${parentFragmentManager.fragments}"
        )
        return frag
    }
    /**
     * Both loading helpers forward to the host and are no-ops without one.
     */
    fun showHostLoading(message:String?) {
        hostCallback?.showLoading(message)
    }
    fun dismissHostLoading(message:String?) {
        // Passes false here, whereas replaceFragmentInContainer and closeFragment pass true to the
        // same host call.
        hostCallback?.dismissLoading(message, false)
    }

    /**
     * from is used only in the log line and is not passed to the host. styledMessage is passed on
     * but not logged.
     */
    fun showCommonDialog(type: DialogType,
                          title: String? = null,
                          message: String?,
                          styledMessage: SpannableString?,
                          titleSub: String?,
                          messageSub:String?,
                          leftButtonText:String?,
                          rightButtonText:String? = null,
                          listener: DialogListener, from: String? = "") {

        AdLog.logDebug(logTag, "::showCommonDialog($type, $title, $message, $titleSub, $messageSub, $leftButtonText, $rightButtonText) from : $from")
        hostCallback?.showCommonDialog(type, title, message, styledMessage, titleSub, messageSub, leftButtonText,rightButtonText, listener)
    }
    fun showConfirmDialog(message: String, listener: DialogListener? = null, from:String?) {
        try {
            // getString throws IllegalStateException when the fragment is not attached; the catch
            // below logs it instead of crashing.
            val confirmText = getString(R.string.callenia_action_confirm)
            // Only the left button gets a title. Without a listener, a DefaultConfirmListener is
            // used.
            showCommonDialog(type = DialogType.GENERAL,
                message = message,
                styledMessage = null,
                titleSub = null, messageSub = null, leftButtonText = confirmText, rightButtonText = null, listener = listener ?: DefaultConfirmListener(),
                from = from)
        } catch (e: Exception) {
            AdLog.logError(logTag, "showConfirmDialog exception : ${e.message}")
        }
    }
    fun showError(message: String?,
                  listener: DialogListener? = null,
                  from: String? = ""
    ) {
        try {
            // Error dialogs have one confirm button, as confirm dialogs do, but use
            // DialogType.ERROR and fall back to DefaultErrorListener.
            val confirmText = getString(R.string.callenia_action_confirm)
            showCommonDialog(type = DialogType.ERROR,
                message = message,
                styledMessage = null,
                titleSub = null, messageSub = null, leftButtonText = confirmText, rightButtonText = null, listener = listener ?: DefaultErrorListener(),
                from = from)

        } catch (e: Exception) {
            AdLog.logError(logTag, "showError exception : ${e.message}")
        }
    }

    companion object {
        /**
         * Does the same work as the non-posted branch of replaceFragmentInContainer, taking owner
         * so that it can use the owner's parentFragmentManager from the posted runnable.
         */
        private fun commitReplaceFragment(owner: CalleNiaBaseFragment, isAddBackStack: Boolean, fragment: Fragment, isAnimation: Boolean, containerResId: Int) {
            AdLog.logDebug(owner.logTag, "replaceFragment post")
            val transaction = owner.parentFragmentManager.beginTransaction()
            if (isAddBackStack) {
                // fragment.javaClass.name gives the same name as fragment::class.java.name in the
                // other branch, so back-stack names and tags match across both paths.
                transaction.addToBackStack(fragment.javaClass.name)
            }
            if (isAnimation) {
                transaction.setCustomAnimations(
                    R.anim.callenia_slide_in_right,
                    R.anim.callenia_slide_out_left,
                    R.anim.callenia_slide_in_left,
                    R.anim.callenia_slide_out_right
                )
            }
            transaction.setReorderingAllowed(true)
            transaction.replace(containerResId, fragment, fragment.javaClass.name)
            transaction.commit()
            // Runs the commit at once inside the posted runnable, so the replacement is finished
            // before the runnable returns.
            owner.parentFragmentManager.executePendingTransactions()
        }
    }
}
