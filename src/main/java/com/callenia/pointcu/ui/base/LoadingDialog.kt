/*
 * Shows the loading layout in a dialog that back presses and outside taps cannot dismiss; its
 * window background is transparent, so only the layout draws.
 */
package com.callenia.pointcu.ui.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.fragment.app.FragmentActivity
import com.callenia.pointcu.R

class LoadingDialog (context: FragmentActivity) : Dialog(context) {

     init {
        setContentView(R.layout.callenia_dialog_loading)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
