/*
 * Drives the roulette fragment's buttons around a spin animation. When the animation ends, it
 * applies the result held in pendingEvent to the host's counters, points and ticket counts, then
 * refreshes the buttons and shows the point dialog.
 */
package com.callenia.pointcu.ui.event.game

import android.view.animation.Animation
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.util.AdLog

internal class GameAnimationListener(private val host: RouletteFragment) : Animation.AnimationListener {
  override fun onAnimationStart(animation: Animation) {
    host.tryButton?.isEnabled = false
    AdLog.logDebug(host.logTag, "tryGame enable false (onAnimationStart)")
    host.checkTryButtonEnabled()
    host.ticketStartButton?.isEnabled = false
  }

  override fun onAnimationEnd(animation: Animation) {
    host.ticketStartButton?.isEnabled = true
    host.checkTryButtonEnabled()
    // Nothing is applied when pendingEvent is null, and inside run the unqualified names come from
    // pendingEvent. For example, myPoint 100, trialPoint 10 and winningPoint 30 give 100 - 10 + 30
    // = 120.
    host.pendingEvent?.run {
      host.currentCount++
      host.trialRound++
      host.myPoint = host.myPoint - trialPoint + winningPoint
      host.event?.ticketGetCount = ticketGetCount
      host.event?.ticketUseCount = ticketUseCount
      host.event?.ticketCurrentCount = ticketCurrentCount
      host.event?.ticketLimitCount = ticketLimitCount
      host.updateTryButtonText()
      host.updateTryButtonEnable()
      host.updateTicketStartAnimation()
      host.showPointDialog(host.event?.winningPoint ?: 0, RouletteDataSyncer(host))
      // The global game listener is told of completion only when a location was set for this game.
      if (!host.location.isNullOrEmpty()) {
        CalleNiaState.gameListener?.onGameComplete(host.event?.winningPoint ?: 0)
      }
    }
  }

  override fun onAnimationRepeat(animation: Animation) {
  }
}
