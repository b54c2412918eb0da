/*
 * Swaps one fragment into the given container of the activity in a single transaction, with
 * optional slide animations.
 */
package com.callenia.pointcu.ui.base

import com.callenia.pointcu.R

class FragmentReplacer(
    private val activity: BaseActivity,
    private val fragment: CalleNiaBaseFragment,
    private val animate: Boolean,
    private val containerId: Int
) {
    fun replace() {
        val fragmentManager = activity.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (animate) {
            fragmentTransaction.setCustomAnimations(
                R.anim.callenia_slide_in_right,
                R.anim.callenia_slide_out_left,
                R.anim.callenia_slide_in_left,
                R.anim.callenia_slide_out_right
            )
        }
        fragmentTransaction.setReorderingAllowed(true)
        // The fragment's class name serves as its tag, so a later lookup by that name finds the
        // instance just placed.
        fragmentTransaction.replace(containerId, fragment, fragment::class.java.name)
        // commit() schedules the transaction to run on the main thread rather than running it
        // immediately.
        fragmentTransaction.commit()
    }
}
