/*
 * Holds the SDK's shared state in companion fields: current activity, application context,
 * repository, beacon, listeners and the requested ad type. It also exposes the static calls that
 * the host app and the SDK use on that state. Most calls first refresh the repository through
 * CalleNiaManager and then read or write values through Repository's companion. CalleNiaManager's
 * getInstance methods must therefore have set appContext or currentActivity beforehand, and the
 * ad, start and screen calls also need currentActivity. Ad requests store the type and listener,
 * make sure mediation settings exist, and then run the ad queue on the UI thread. Game screens
 * either replace a fragment in a given container or start a new activity.
 */
package com.callenia.pointcu

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import com.callenia.pointcu.advertise.AdvertiseManagerProvider
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.service.ServiceManager
import com.callenia.pointcu.ui.CalleNiaIntentFactory
import com.callenia.pointcu.ui.event.game.LotteryFragment
import com.callenia.pointcu.ui.event.game.RouletteFragment
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import com.pci.beacon.PCI

/**
 * callenia SDK state
 *
 **/
class CalleNiaState {

	companion object {
		/**
		 * The one manager instance, created with the companion; its getInstance methods fill the
		 * fields below.
		 */
		@JvmField
		val calleNiaManager = CalleNiaManager()
		/**
		 * Assigned only inside CalleNiaManager's synchronized block.
		 */
		@JvmField
		internal var instance: CalleNiaState? = null

		/**
		 * Strong reference to the last non-BaseActivity given to
		 * CalleNiaManager.getInstanceWithActivity. The service calls here and createRepository
		 * prefer it over appContext when choosing a Context.
		 */
		@JvmField
		internal var currentActivity: AppCompatActivity? = null
		@JvmField
		internal var appContext: Context? = null
		@JvmField
		internal var repository: Repository? = null
		/**
		 * Created on first use by sendBeacon and reused afterwards; if it stays null, the next
		 * call tries again.
		 */
		@JvmField
		internal var beacon: PCI? = null
		@JvmField
		var finishListener: Point4u.OnPoint4UFinishListener? = null
		@JvmField
		var gameListener: Point4u.OnPoint4UGameListener? = null
		@JvmField
		var adListener: Point4u.OnPoint4UAdListener? = null
		/**
		 * Stored by requestAd and handed back in every ad callback.
		 */
		@JvmField
		var adType: Point4uAd? = null

		@get:JvmStatic
		val mRepository: Repository? get() = repository

		/**
		 * Passes a null tag, which appears as null in the stop log.
		 */
		@JvmStatic
		fun stopCalleNia() {
			stopPointCuServiceOnly(null)
		}

		/**
		 * Maps the public ad type to its placement; because the when is used as an expression, it
		 * must cover every Point4uAd value. The advertise manager then fills its priority queue
		 * and starts it. currentActivity, repository and the provider's result must all be
		 * non-null, or the !! throws.
		 */
		@JvmStatic
		fun showAd(ad: Point4uAd): Unit {
			val cuAdPlacement = when(ad) {
				Point4uAd.P4U_AD_EAT -> AdPlacement.REQ_CU_AD_EAT
				Point4uAd.P4U_AD_INVENTORY -> AdPlacement.REQ_CU_AD_INVENTORY
				Point4uAd.P4U_AD_NEW_PRODUCT -> AdPlacement.REQ_CU_AD_NEW_PRODUCT
				Point4uAd.P4U_AD_PRE_ORDER -> AdPlacement.REQ_CU_AD_PRE_ORDER
			}

			val advertiseManager = AdvertiseManagerProvider.getInstance(currentActivity!!, repository!!)!!
			advertiseManager.setCuAdPlacement(cuAdPlacement)
			advertiseManager.fillPriorityQueue()
			advertiseManager.startQueueAdvertise("startAdvertise")
		}

		/**
		 * Posts showAd to the activity's UI thread, since the mediation callback that calls this
		 * may run on a background thread.
		 */
		@JvmStatic
		fun showAdOnUiThread(ad: Point4uAd, setup: Boolean): Unit {
			currentActivity!!.runOnUiThread { showAd(ad) }
		}

		/**
		 *
		 * @param tag caller tag
		 */
		@JvmStatic
		internal fun sendBeacon(tag: String): Unit {
			// 이미 생성됐으면 그대로 사용
			CalleNiaManager.refreshRepository()

			// adid 생성
			val adId = "000000ad-0000-0000-"

			// memberId
			val memberId = Repository.userInfo?.id

			// sdkId
			val sdkId = Repository.sdkInfo?.sdkId

			// 4자리 만들기
			val sdkIdStr = String.format("%04d",sdkId)

			// 12자리 만들기
			val memberIdStr = String.format("%012d",memberId)

			// adsId
			val fullAdId = adId + sdkIdStr + "-" + memberIdStr

			// A missing or zero ID stops before any beacon is created. The formatting above still
			// runs, so fullAdId can be logged.
			if ((sdkId ?: 0) == 0 || (memberId ?: 0) == 0) {
				// Example: sdkId 12 and memberId 345 give 000000ad-0000-0000-0012-000000000345,
				// with 12 padded to four digits and 345 to twelve.
				AdLog.writeLog(Log.ERROR, "CalleNiaManager", "beaconPlay($fullAdId) error : sdkId or memberId is zero")
				return
			}

			// 비콘 뿌려준다.
			try {
				// PCI 초기화
				if (beacon == null) {
					// currentActivity may be null when passed here. Any exception from creating or
					// playing the beacon is caught below and only logged.
					beacon = PCI.with(currentActivity)
				}

				if (beacon != null) {
					AdLog.initLogState(appContext)
					AdLog.writeLog(Log.DEBUG, "CalleNiaManager", "beaconPlay($fullAdId) from $tag")

					beacon!!.beaconPlay(fullAdId, "2003")
				}
				else {
					AdLog.writeLog(Log.ERROR, "CalleNiaManager", "beaconPlay($fullAdId) PIC is null")
				}
			} catch (e: Exception) {
				AdLog.initLogState(appContext)
				AdLog.writeLog(Log.ERROR, "CalleNiaManager", "beaconPlay($fullAdId) exception : ${e.message}")
			}
		}

		/**
		 * CalleNia 시작
		 */
		@JvmStatic
		internal fun startCalleNia(listener: Point4u.OnPoint4UFinishListener): Unit {
			// The finish listener and the stored calleNiaState flag are set before the launch. A
			// failed launch leaves both in place and is only logged.
			try {
				// add listener to callenia state
				CalleNiaManager.setFinishListener(listener)

				Repository.calleniaState = true

				// Throws when no activity is set; the catch below turns that into a log line, and
				// the call returns normally.
				currentActivity!!.startActivity(
					CalleNiaIntentFactory.createIntent(currentActivity!!)
				)
			}
			catch (e: Exception) {
				Log.e("calleniaSDK", "startCalleNia exception occur ${e.message}")
			}
		}

		/**
		 * activity 또는 context가 없으면 종료,
		 * isRegistered && calleniaState && useService 이면 서비스 시작
		 * @param tag caller tag
		 */
		@JvmStatic
		internal fun startPointCuServiceOnly(tag: String): Unit {
			run {
				if (currentActivity == null && appContext == null) {
					Log.e("calleniaSDK", "startPointCuServiceOnly() from $tag activity and context is null")
					return@run
				}

				// The repository is refreshed before the three flags are read, so the values come
				// from a built repository.
				CalleNiaManager.refreshRepository()

				val isRegistered = Repository.isMemberRegistered
				val calleNiaState = Repository.calleniaState
				val useStepService = Repository.serviceUse

				if (!isRegistered || !calleNiaState || !useStepService) {
					Log.e("calleniaSDK", "startPointCuServiceOnly() from $tag. Incorrect state. isRegistered : $isRegistered, calleniaState : $calleNiaState, useService : $useStepService")
					return@run
				}

				// The null check at the top guarantees at least one of the two is set, so the !!
				// holds.
				val context = currentActivity ?: appContext
				ServiceManager.startForegroundService(
					ServiceManager.provider.getInstance(context!!),
					true,
					"startPointCuServiceOnly($tag)"
				)
			}
		}

		/**
		 * activity 또는 context가 없으면 종료, 있으면 서비스 초기화
		 * @param tag caller tag
		 */
		@JvmStatic
		internal fun stopPointCuServiceOnly(tag: String?): Unit {
			run {
				// 아무것도 없으면 리턴
				if (currentActivity == null && appContext == null) {
					Log.e("calleniaSDK", "stopCalleNia() activity and context is null")
					return@run
				}

				Log.e("calleniaSDK", "stopPointCuServiceOnly() from $tag")
				CalleNiaManager.refreshRepository()

				val context = currentActivity ?: appContext

				// stopPointCuServiceOnly
				ServiceManager.provider.getInstance(context!!)
				// getInstance is called with the context before resetService, and its result is
				// not kept.
				ServiceManager.resetService()
			}
		}

		/**
		 * activity 또는 context가 없는 상태값은 false,
		 * activity 또는 context가 있고 등록된 상태 값은 true
		 * @return Boolean
		 */
		@JvmStatic
		internal fun isRegistered(): Boolean {
			// activity 또는 context가 없는 상태값은 false
			if (currentActivity == null && appContext == null) {
				Log.e("calleniaSDK", "isRegistered() activity and context is null")
				return false
			}

			// activity 또는 context가 있으면 현재 등록 여부 리턴
			CalleNiaManager.createRepository()
			// createRepository runs the same code as refreshRepository, so the registration flag
			// comes from a refreshed repository.
			return Repository.isMemberRegistered
		}

		/**
		 * SDK 사용 테스트 서버 설정
 		 */
		@JvmStatic
		internal fun setUseTestServer(useTestServer: Boolean): Unit {
			AdLog.logDebug("CalleNiaManager", "useTestServer : $useTestServer")
			Repository.setTestServer(useTestServer)
		}

		/**
		 * KT BLE 기능의 Beacon 전송
 		 */
		@JvmStatic
		internal fun sendKtBle(tag: String): Unit {
			// 현재시간(밀리세컨드)
			val now: Long = System.currentTimeMillis()

			// 로컬 저장소 가져온다.
			val store = if (repository != null) {
				Repository.localDataSource
			}
			else {
				null
			}

			// 로컬DB에 저장된 마지막 전송시간 확인
			val lastSendTimeMillis = if (repository != null && store != null) {
				// With no repository or local store, the last send time counts as 0, so the
				// elapsed time is huge and the five-minute wait never blocks.
				store.preferences.getLongValue("ktLastSendTimeMillis")
			}
			else {
				0L
			}

			val timeLapse = now - lastSendTimeMillis
			// 60 * 5 * 1000 = 300000 ms. For example, a last send stored at 1000000 and now at
			// 1200000 give 200000, which is under 300000, so the call stops.
			val millis5minute = 60L * 5 * 1000

			if (timeLapse < millis5minute) {
				AdLog.logWarn("CalleNiaManager", "sendKtBle() is rest time")
				return
			}

			// 레포지토리 확인해서 가입자 판단
			// 레포지토리가 null이면 그냥 통과
			val isAllAgree = if (repository != null) Repository.isMemberRegistered else true

			// 가입자가 아니면 종료
			if (!isAllAgree) {
				AdLog.logWarn("CalleNiaManager", "sendKtBle() is not registered user")
				return
			}

			// 전송시간
			Repository.localDataSource?.preferences?.putEntry("ktLastSendTimeMillis", System.currentTimeMillis())

			// 가입자면서 5분 지났으면, 비콘뿌려준다.
			// 안드로이드12 이상은 권한확인
			if (currentActivity != null) {
				// On Android 12 (API 31) and later, the Bluetooth advertise permissions must be
				// granted, or the call returns without sending. With no currentActivity nothing is
				// sent on any version.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					val hasPermissions = AdUtils.hasPermissions(currentActivity!!, Permissions.bluetoothAdvertisePermissions)

					if (!hasPermissions) return

					sendBeacon(tag)
				} else {
					sendBeacon(tag)
				}
			}
		}

		@JvmStatic
		fun showRoulette(containerId: Int? = null, listener: Point4u.OnPoint4UGameListener): Boolean {
			// The result is isRegistered(), not whether the screen opened; only an exception gives
			// false. With a container but no currentActivity, nothing is shown and the result is
			// still isRegistered().
			try {
				gameListener = listener
				if (containerId != null) {
					val activity = currentActivity
					if (activity != null) {
						val eventId = "CG"
						val ticketCurrent = 0
						val ticketUsed = 0
						val tag = "CalleNiaRoulette"

						// The fragment always receives counts of 0 and location CG from the fixed
						// values above.
						val currentFragment = RouletteFragment().apply {
							arguments = Bundle().apply {
								putInt("totalCount", ticketCurrent)
								putInt("currentCount", ticketUsed)
								putString("location", eventId)
							}
						}

						activity.supportFragmentManager.commit {
							addToBackStack(tag)

							// The order is enter and exit for this transaction, then popEnter and
							// popExit for when the back-stack entry is popped.
							setCustomAnimations(
								R.anim.callenia_slide_in_right,
								R.anim.callenia_slide_out_left,
								R.anim.callenia_slide_in_left,
								R.anim.callenia_slide_out_right,
							)

							setReorderingAllowed(true)

							replace(
								containerId,
								currentFragment,
								tag
							)
						}
					}
				}
				else {
					// With no container, the SDK activity is started with event type R; the !!
					// throws when no activity is set, and the catch then returns false.
					currentActivity!!.startActivity(
						CalleNiaIntentFactory.createIntent(
							currentActivity!!,
							eventType = "R"
						)
					)
					currentActivity!!.overridePendingTransition(R.anim.callenia_slide_in_right, R.anim.callenia_slide_out_left)
				}
			}
			catch (e: java.lang.Exception) {
				return false
			}

			return isRegistered()
		}

		@JvmStatic
		fun showLottery(containerId: Int? = null, listener: Point4u.OnPoint4UGameListener): Boolean {
			// Same flow and return rule as showRoulette, with LotteryFragment, tag CalleNiaLottery
			// and event type L.
			try {
				gameListener = listener
				if (containerId != null) {
					val activity = currentActivity
					if (activity != null) {
						val eventId = "CG"
						val ticketCurrent = 0
						val ticketUsed = 0
						val tag = "CalleNiaLottery"

						val currentFragment = LotteryFragment().apply {
							arguments = Bundle().apply {
								putInt("totalCount", ticketCurrent)
								putInt("currentCount", ticketUsed)
								putString("location", eventId)
							}
						}

						activity.supportFragmentManager.commit {
							addToBackStack(tag)

							setCustomAnimations(
								R.anim.callenia_slide_in_right,
								R.anim.callenia_slide_out_left,
								R.anim.callenia_slide_in_left,
								R.anim.callenia_slide_out_right,
							)

							setReorderingAllowed(true)

							replace(
								containerId,
								currentFragment,
								tag
							)
						}
					}
				}
				else {
					currentActivity!!.startActivity(
						CalleNiaIntentFactory.createIntent(
							currentActivity!!,
							eventType = "L"
						)
					)
					currentActivity!!.overridePendingTransition(R.anim.callenia_slide_in_right, R.anim.callenia_slide_out_left)
				}
			}
			catch (e: java.lang.Exception) {
				return false
			}

			return isRegistered()
		}

		/**
		 * 광고 요청
		 * - activity 또는 repository가 null 이면 종료
		 * - 미디에이션 정보 확인 후 UI 스레드에서 광고 표시
		 */
		@JvmStatic
		fun requestAd(type: Point4uAd,
					  listener: Point4u.OnPoint4UAdListener): Unit {
			// adType and adListener are stored even when the request stops for a missing activity
			// or repository.
			adType = type
			adListener = listener

			if (currentActivity != null && repository != null) {
				// 저장된 미디에이션 정보 조회
				Repository.adsMediation

				// result only reaches showAdOnUiThread's setup argument, so showAd runs whenever
				// the callback fires, whether result is true or false.
				CalleNiaManager.requestAdsMediationIfMissing { result ->
					showAdOnUiThread(type, result)
				}
			}
			else {
				Log.e("calleniaSDK.cuAds", "Activity or repository is null")
			}
		}

		@JvmStatic
		fun setMemberId(id: String): Unit {
			// Each member setter builds or reuses the repository first and then writes a string
			// preference entry. If no local data source exists, the value is dropped silently.
			CalleNiaManager.createRepository()
			Repository.localDataSource?.preferences?.putEntry("appMemberId", id)
		}

		@JvmStatic
		fun setMemberAge(memberAge: Int): Unit {
			CalleNiaManager.createRepository()
			// The age is stored as text, so 30 is saved as the string 30.
			Repository.localDataSource?.preferences?.putEntry("appMemberAge", memberAge.toString())
		}

		@JvmStatic
		fun setMemberGender(gender: String): Unit {
			CalleNiaManager.createRepository()
			Repository.localDataSource?.preferences?.putEntry("appMemberGender", gender)
		}


		@JvmStatic
		fun setMemberBirth(birth: String): Unit {
			CalleNiaManager.createRepository()
			Repository.localDataSource?.preferences?.putEntry("appMemberBirth", birth)
		}


		/**
		 * intent 전달
		 */
		@JvmStatic
		fun processIntent(intent: Intent): Unit {
			// Saves to the notification main intent slot; handleIntent below saves to the event
			// slot instead.
			CalleNiaManager.createRepository()
			Repository.localDataSource?.saveNotificationMainIntent(intent)
		}

		/**
		 * intent 전달
		 */
		@JvmStatic
		fun handleIntent(intent: Intent): Unit {
			CalleNiaManager.createRepository()
			Repository.localDataSource?.saveNotificationEventIntent(intent)
		}
	}
}
