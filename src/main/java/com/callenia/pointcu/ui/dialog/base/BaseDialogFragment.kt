/*
 * Base for centred dialogs that clears the window background and title, captures the host on
 * attach and passes dismissal on to an optional listener. onAttach fills attachedContext,
 * baseActivity and primaryColor before any view exists, so subclasses can read them from
 * onCreateView onward. When the host is not a BaseActivity, the last two are left as they were,
 * which is null on a first attach.
 */
package com.callenia.pointcu.ui.dialog.base

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.util.AdLog

/**
 * Base for centred dialogs. It records the attached context and host activity and takes
 * primaryColor only from BaseActivity hosts.
 */
abstract class BaseDialogFragment : DialogFragment() {
    
    /**
     * This is the runtime subclass's simple name, so log lines name the concrete dialog rather
     * than this base.
     */
    val TAG: String = this::class.java.simpleName
    var attachedContext: Context? = null
    var baseActivity: BaseActivity? = null
    var primaryColor: String? = null
    internal var dismissListener: DialogInterface.OnDismissListener? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // These window calls must come before super returns and the content is installed, because
        // requestFeature fails once the window has content. The transparent background lets the
        // layout's own shape show through.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.attachedContext = context
        if (activity is BaseActivity) {
            baseActivity = activity as BaseActivity
            // Repository is read only when the host exposes a repository; otherwise primaryColor
            // is set to null.
            primaryColor = if (baseActivity?.repository != null) {
                Repository.primaryColor
            } else null
            AdLog.logDebug(TAG, "dialog primary color : $primaryColor")
        }
    }
    
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }
    
    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        this.dismissListener = listener
    }
}
