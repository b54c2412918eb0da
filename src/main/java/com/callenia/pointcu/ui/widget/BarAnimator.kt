/*
 * Animates a view's height from one value to another by setting its layout height and requesting
 * layout on every animation frame.
 */
package com.callenia.pointcu.ui.widget

import android.animation.ValueAnimator
import android.view.View

/**
 * 차트 막대 높이 애니메이션
 */
object BarAnimator {
    fun animate(view: View, fromHeight: Int, toHeight: Int) {
        ValueAnimator.ofInt(fromHeight, toHeight).apply {
            addUpdateListener {
                view.layoutParams.height = it.animatedValue as Int
                view.requestLayout()
            }
        }.start()
    }
}
