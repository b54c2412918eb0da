/*
 * Shows a permission dialog that the user cannot cancel, with a logo and two buttons. Each button
 * reports itself as a fragment result and carries the DialogType read from the "dialogType"
 * argument. onViewCreated first reads the stored logo URL and the type, and then bindViews uses
 * both. An empty URL selects the bundled logo, which may be tinted with primaryColor. A non-empty
 * URL is handed to loadImage instead. The right button's background takes the same color. The
 * result is sent only when a fragment manager is present, and either button dismisses the dialog.
 */
package com.callenia.pointcu.ui.dialog

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.ui.base.loadImage
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment
import com.callenia.pointcu.util.AdLog

/**
 * These key pairs are internal to the module. A listener registers on the Key constant and reads
 * the DialogType from the bundle under the matching Click constant.
 */
internal const val permissionDialogKeyLeft = "permissionDialogKeyLeft"
internal const val permissionDialogClickLeft = "permissionDialogClickLeft"
internal const val permissionDialogKeyRight = "permissionDialogKeyRight"
internal const val permissionDialogClickRight = "permissionDialogClickRight"

class PermissionDialog: BaseDialogFragment() {

    companion object {
        @JvmField
        var instanceCount = 0
    }

    private var leftButton: AppCompatButton? = null
    private var rightButton: AppCompatButton? = null

    private var dialogType: DialogType? = null

    private var logoUrl: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.callenia_dialog_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isCancelable = false
        // The logo URL is only read when the hosting activity has its repository set up
        logoUrl = if (baseActivity?.repository != null) {
            // If the data source, the preferences or the "logoUrl" value is missing, this gives
            // "". An empty value makes bindViews use the bundled logo.
            Repository.localDataSource?.preferences?.getStringValue("logoUrl") ?: ""
        } else {
            ""
        }
        // Without arguments, dialogType stays null, and the button results then carry null.
        arguments?.let { args ->
            dialogType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable("dialogType", DialogType::class.java)
            } else {
                args.getSerializable("dialogType") as? DialogType
            }
        }
        bindViews(view)
    }

    override fun onResume() {
        super.onResume()
        val width = resources.getDimensionPixelSize(R.dimen.callenia_dialog_width)
        // The window gets the shared dialog width rather than the notice width, and the height
        // wraps the content.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun bindViews(view: View) {
        leftButton = view.findViewById(R.id.callenia_btn_dialog_left)
        rightButton = view.findViewById(R.id.callenia_btn_dialog_right)
        // The property is read once into a local so the log, the logo tint and the button color
        // all use the same value.
        val primaryColor = primaryColor
        AdLog.logDebug(TAG, "CalleNiaPermissionDialog() primaryColor : $primaryColor, logoUrl : $logoUrl")

        view.findViewById<AppCompatImageView>(R.id.callenia_iv_logo)?.let {
            if (logoUrl.isEmpty()) {
                it.setImageResource(R.drawable.callenia_icon_nav_logo)
                // A tint is applied only to the bundled logo and only for colors starting with
                // "#". From Q the BlendModeColorFilter is used, otherwise the PorterDuff overload.
                // SRC_ATOP keeps the logo's alpha shape. A color parseColor rejects leaves the
                // logo untinted, as it leaves the button below unchanged.
                if (!primaryColor.isNullOrEmpty() && primaryColor.startsWith("#")) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            it.drawable.setColorFilter(BlendModeColorFilter(Color.parseColor(primaryColor), BlendMode.SRC_ATOP))
                        } else {
                            it.drawable.setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_ATOP)
                        }
                    } catch (_: Exception) { }
                }
            } else {
                // A stored URL replaces the bundled drawable. The string "permission" is passed to
                // loadImage as it is.
                it.loadImage(logoUrl, "permission")
            }
        }
        leftButton?.setOnClickListener { onLeftClicked(it) }
        // The button is recolored without the "#" check that the logo uses. So a name that
        // parseColor accepts, such as "red", recolors the button but leaves the bundled logo
        // untinted.
        rightButton?.let {
            it.setOnClickListener { onRightClicked(it) }
            if (primaryColor.isNullOrEmpty())
                return@let
            (it.background as? GradientDrawable)?.let { bg ->
                try {
                    val color = Color.parseColor(primaryColor)
                    bg.setColor(color)
                } catch (_: Exception) { }
            }
        }
    }

    /**
     * The left and right handlers differ only in the key pair they post. Both send the same
     * dialogType.
     */
    private fun onLeftClicked(view: View) {
        fragmentManager?.let { fragmentManager ->
            fragmentManager.setFragmentResult(permissionDialogKeyLeft, bundleOf(Pair(permissionDialogClickLeft, dialogType)))
        }
        dismiss()
    }

    private fun onRightClicked(view: View) {
        fragmentManager?.let { fragmentManager ->
            fragmentManager.setFragmentResult(permissionDialogKeyRight, bundleOf(Pair(permissionDialogClickRight, dialogType)))
        }
        dismiss()
    }
}
