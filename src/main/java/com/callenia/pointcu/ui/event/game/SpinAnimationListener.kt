/*
 * Ties the roulette spin animation to EventRouletteFragment. The buttons are disabled while it
 * runs. When it ends, the stored try result is applied to the fragment's counters, points and
 * ticket data before the matching dialog is shown. Nothing is applied if tryResultData is null at
 * the end.
 */
package com.callenia.pointcu.ui.event.game

import android.view.animation.Animation
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.util.AdLog

/**
 * 게임 애니메이션 리스너
 */
class SpinAnimationListener(private val spinFragment: EventRouletteFragment) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {

        spinFragment.tryButton?.isEnabled = false
        AdLog.logDebug(spinFragment.logTag, "tryGame enable false (onAnimationStart)")
        spinFragment.checkTryButtonEnabled()
        spinFragment.ticketStartButton?.isEnabled = false
    }

    override fun onAnimationEnd(animation: Animation) {
        spinFragment.ticketStartButton?.isEnabled = true
        spinFragment.checkTryButtonEnabled()
        // userPoint moves by winnings minus cost. For example, winningPoint 50 and trialPoint 10
        // add 40.
        spinFragment.tryResultData?.let { tryResult ->
            spinFragment.currentCount++
            spinFragment.trialCount++
            spinFragment.userPoint += tryResult.winningPoint - tryResult.trialPoint
            spinFragment.rouletteData?.ticketGetCount = tryResult.ticketGetCount
            spinFragment.rouletteData?.ticketUseCount = tryResult.ticketUseCount
            spinFragment.rouletteData?.ticketCurrentCount = tryResult.ticketCurrentCount
            spinFragment.rouletteData?.ticketLimitCount = tryResult.ticketLimitCount

            spinFragment.updateTryButtonText()
            spinFragment.updateTryButtonEnable()
            spinFragment.refreshTicketAnimation()

            // A try with trialPoint 0 or less gets the point dialog with the roulette's
            // winningPoint rather than the try's. Location games also report completion to the
            // game listener.
            if (tryResult.trialPoint <= 0) {
                val rewardedPoint = spinFragment.rouletteData?.winningPoint?:0
                spinFragment.hostCallback?.showPointDialog(rewardedPoint, PointConfirmListener(spinFragment))

                if(!spinFragment.location.isNullOrEmpty()){
                    CalleNiaState.gameListener?.onGameComplete(spinFragment.rouletteData?.winningPoint?:0)
                }
            } else {
                spinFragment.showGameResultDialog()
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
