/*
 * Base for bottom-sheet dialogs. It applies one fixed sheet theme on creation, reads primaryColor
 * when attached, and passes dismissal on to an optional listener. Subclasses cannot override
 * onCreate, onAttach or onDismiss, so they hook in through onViewCreated and the view callbacks.
 * primaryColor is set in onAttach, which runs before any view is created.
 */
package com.callenia.pointcu.ui.dialog.base

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.ui.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {
    
    var primaryColor: String? = null
    internal var dismissListener: DialogInterface.OnDismissListener? = null
    
    /**
     * setStyle has to run before the dialog is built for the theme to take effect, and final keeps
     * subclasses from skipping it.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CalleNiaCustomBottomSheetDialogTheme)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
    
    /**
     * The host activity must be a BaseActivity, because the cast is unchecked. primaryColor comes
     * from Repository only when the activity has a repository, otherwise it is null.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        primaryColor = if ((activity as BaseActivity).repository != null) {
            Repository.primaryColor
        } else null
    }
    
    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener runs after the framework's own dismiss handling, and only if
        // setDismissListener was called.
        dismissListener?.onDismiss(dialog)
    }
    
    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        this.dismissListener = listener
    }
}
