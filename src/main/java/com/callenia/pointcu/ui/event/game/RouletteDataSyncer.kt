/*
 * On confirm, copies the winning roulette id and the winning, max and today points from the
 * fragment's pendingEvent into its event, and does nothing if either is null.
 */
package com.callenia.pointcu.ui.event.game

class RouletteDataSyncer(private val fragment: RouletteFragment) : com.callenia.pointcu.ui.dialog.SimpleDialogCallback {
    override fun onConfirm() {
        fragment.pendingEvent?.let { ev ->
            fragment.event?.let { cur ->
                cur.winRouletteId  = ev.winRouletteId
                cur.winningPoint   = ev.winningPoint
                cur.maxPoint       = ev.maxPoint
                cur.todayPoint     = ev.todayPoint
            }
        }
    }
}
