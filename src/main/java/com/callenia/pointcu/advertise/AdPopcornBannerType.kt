package com.callenia.pointcu.advertise

import android.app.Activity
import androidx.fragment.app.FragmentActivity

/**
 * 애드팝콘 광고 제공자의 배너 UI 배치 설정을 담은 타입입니다.
 *
 * 현재 코드에서는 내부에서 실제 노출 처리하지 않습니다.
 *
 * This type carries banner UI layout settings for the Adpopcorn provider.
 * It is not actually displayed by internal code.
 */
class AdPopcornBannerType(
    activity: Activity,
    adKey: String,
    uiCode: String,
) : BaseAd(
    activity = activity,
    adKey = adKey,
    uiCode = uiCode
) {
    /**
     * 배너의 폭 설정값입니다.
     *
     * The configured banner width.
     */
    val width: Int = 0

    /**
     * 배너의 최대 높이 설정값입니다.
     *
     * The configured maximum banner height.
     */
    val maxHeight: Int = 0

    /**
     * 배너 표시 타임아웃 값입니다.
     *
     * The banner display timeout value.
     */
    val timeoutMs: Long = -1L

    /**
     * 배너를 표시하지 않습니다.
     *
     * @param activity 호스트 Activity입니다.
     *
     * Does not display anything.
     *
     * @param activity The host Activity.
     */
    override fun show(activity: FragmentActivity) {
    }

    override fun toString(): String =
        "CalleNiaAdsAdPopcornBannerType(adKey='$adKey', uiCode='$uiCode', width='$width', maxHeight='$maxHeight')"

}
