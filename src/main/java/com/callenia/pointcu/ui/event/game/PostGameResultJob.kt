/*
 * Posts the lottery result for the fragment's event to the repository with type "L" and applies
 * the response to the fragment. On success it stores the returned info, bumps both play counters,
 * recomputes myPoint, copies the four ticket counts into eventInfo and shows the point dialog,
 * whose confirm refreshes the start button. Failures go to a black-user or error dialog;
 * exceptions other than cancellation dismiss the loading and show their message.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/** 서버에 당첨 결과를 전송한다. */
  internal suspend fun postGameResultJob(fragment: LotteryFragment) {
    try {
      // Returns before the loading is shown, so a missing repository leaves nothing to dismiss.
      val repo = fragment.repository ?: return
      fragment.showLoading("postGameResult")
      // The !! throws when eventInfo or its winningPoint is null; the catch below then dismisses
      // the loading and shows the exception text.
      val response = repo.postBenefitGame(
          fragment.eventId,
          fragment.eventInfo?.winningPoint!!,
          "L")

      fragment.dismissLoading("postGameResult")

      AdLog.logDebug(fragment.logTag, "postGameResult response $response")

      if (response.result) {
        fragment.resultEventInfo = response.data
        AdLog.logDebug(fragment.logTag, "postGameResult before [[ winPoint : ${fragment.eventInfo?.winningPoint}, trialPoint : ${fragment
            .eventInfo?.trialPoint}, totalPoint : ${fragment.myPoint} ]], " +
                                          "after [[ winPoint : ${fragment.resultEventInfo?.winningPoint}, trialPoint : ${fragment.resultEventInfo?.trialPoint}, totalPoint : ${(fragment.eventInfo?.winningPoint
                                              ?: 0) - (fragment.eventInfo?.trialPoint ?: 0)} ]]")
        // Worked example: winningPoint 100, trialPoint 30 and myPoint 50 give 120.
        fragment.currentCount++
        fragment.scratchCount++
        val oldCount = fragment.myPoint
        fragment.myPoint =
            (fragment.eventInfo?.winningPoint ?: 0) - (fragment.eventInfo?.trialPoint ?: 0) + oldCount

        // Missing response data sets each ticket count to 0 rather than keeping the previous
        // value.
        fragment.eventInfo?.let { it.ticketGetCount = response.data?.ticketGetCount?: 0 }
        fragment.eventInfo?.let { it.ticketUseCount = response.data?.ticketUseCount?: 0 }
        fragment.eventInfo?.let { it.ticketCurrentCount = response.data?.ticketCurrentCount ?: 0 }
        fragment.eventInfo?.let { it.ticketLimitCount = response.data?.ticketLimitCount ?: 0}

        val winPoint = fragment.resultEventInfo?.winningPoint?: 0
        fragment.showPointDialog(winPoint, GameRetryPointListener(fragment))
        // Notifies only when a location is set, reporting the dialog's winning point.
        if (!fragment.location.isNullOrEmpty()) {
          CalleNiaManager.notifyGameComplete(winPoint)
        }

      } else {
        // Compared as text. Code 1312 goes to the black-user dialog; other failures show an
        // error dialog.
        if (response.errorCode.toString() == "1312") {
          val errMsg = response.errorMessage ?: "Hacking warning code returned."
          fragment.showBlackUserDialog(errMsg)
        } else {
          val errMsg = response.errorMessage ?: fragment.getString(R.string.callenia_text_err_net)
          fragment.showError(errMsg)
        }
      }
    } catch (e: Exception) {
      // Rethrows cancellation so the coroutine cancels instead of showing an error dialog.
      if (e is CancellationException) throw e
      fragment.dismissLoading("postGameResult exception")
      fragment.showError(e.message)
    }
  }
