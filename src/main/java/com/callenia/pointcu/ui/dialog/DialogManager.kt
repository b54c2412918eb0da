/*
 * Queues dialog fragments and bottom sheets for an activity and shows them one at a time through
 * its support fragment manager. enqueue only adds to the queue; advance posts a showNext to the
 * main looper, which shows the head of the queue unless a dialog is already showing. For a
 * BaseDialogFragment or BaseBottomSheetDialog, a dismiss listener posts the next showNext, so the
 * queue drains one by one. Any other dialog gets no listener, and the next entry waits for another
 * advance call. dismissAll clears both queues and closes whatever is showing.
 */
package com.callenia.pointcu.ui.dialog

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.ui.dialog.base.BaseBottomSheetDialog
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment
import com.callenia.pointcu.util.AdLog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.LinkedList

class DialogManager(private val activity: BaseActivity) {
    private val tag: String = DialogManager::class.java.simpleName

    private var currentDialog: DialogFragment? = null
    private var currentSheet: BottomSheetDialogFragment? = null

    private val pendingDialogs: LinkedList<DialogFragment> = LinkedList()
    private val pendingSheets: LinkedList<BottomSheetDialogFragment> = LinkedList()

    fun enqueue(dialog: DialogFragment): DialogManager {
        // Keeps at most one NoticeDialog and one InspectionDialog among the current and queued
        // dialogs; for example, enqueueing a second NoticeDialog while one is showing drops the
        // new one silently.
        val hasNotice = dialog is NoticeDialog &&
                (currentDialog is NoticeDialog || pendingDialogs.any { it is NoticeDialog })
        val hasInspection = dialog is InspectionDialog &&
                (currentDialog is InspectionDialog || pendingDialogs.any { it is InspectionDialog })
        AdLog.logDebug(
            tag,
            "addDialog condition : $hasNotice, $hasInspection, false " )

        if (hasNotice.not() && hasInspection.not()) {
            pendingDialogs.add(dialog)
        }

        // Returns the manager so calls can chain, as in enqueue(a).enqueue(b).advance().
        return this
    }

    /**
     * Nothing in the queue appears until this is called at least once.
     */
    fun advance() {
        postShowNext(false)
    }

    /**
     * Clears both queues before dismissing, so the showNext posted by the dismiss listener finds
     * nothing to show.
     */
    fun dismissAll() {
        postDismiss(true, false)
    }

    private fun postShowNext(forAdd: Boolean) {
        Handler(Looper.getMainLooper()).post { showNext(forAdd) }
    }

    private fun postDismiss(advance: Boolean, cancelAll: Boolean) {
        Handler(Looper.getMainLooper()).post { dismissCurrent(advance, cancelAll) }
    }

    private fun showNext(forAdd: Boolean) {
        try {
            // One at a time: the current dialog's dismissal shows the next one.
            if (currentDialog?.dialog?.isShowing == true) return
            // Bottom sheets are shown only once no dialog is waiting, so any queued dialog goes
            // before every sheet.
            if (pendingDialogs.isNotEmpty()) {
                pendingDialogs.poll()?.let {
                    if (it is BaseDialogFragment) {
                        // The listener moves the queue forward when this dialog closes.
                        it.setDismissListener(this::onDialogDismissed)
                    }

                    AdLog.logDebug("base", "base test  dialog show() [fragManager : ${activity.supportFragmentManager.hashCode()}]")
                    // Both paths use the class name as tag, so two dialogs of the same class share
                    // one tag in the fragment manager.
                    if (forAdd) {
                        AdLog.logDebug(tag, "dialog show1 : ${it.javaClass.name}")
                        try {
                            activity
                                .supportFragmentManager
                                .beginTransaction()
                                .add(it, it.javaClass.name)
                                .commitAllowingStateLoss()
                        } catch (ex: java.lang.Exception) {
                            AdLog.logError(tag, "dialog show exception5 : ${ex.message}")
                        }
                    } else {
                        try {
                            AdLog.logDebug(tag, "dialog show2 : ${it.javaClass.name}")
                            it.show(activity.supportFragmentManager, it.javaClass.name)
                        } catch (ex: java.lang.Exception) {
                            // show() commits normally and can throw once the activity's state is
                            // saved; the fallback adds the fragment with a state-loss commit
                            // instead.
                            AdLog.logError(tag, "dialog show exception4 : ${ex.message}")
                            AdLog.logDebug(tag, "dialog show3 : ${it.javaClass.name}")
                            activity
                                .supportFragmentManager
                                .beginTransaction()
                                .add(it, it.javaClass.name)
                                .commitAllowingStateLoss()
                        }
                    }

                    currentDialog = it
                }
            } else if (pendingSheets.size > 0) {
                pendingSheets.poll()?.let {
                    if (it is BaseBottomSheetDialog) {
                        it.setDismissListener(this::onSheetDismissed)
                    }

                    it.show(activity.supportFragmentManager, it.javaClass.name)
                    currentSheet = it
                }
            }
        } catch (ex: java.lang.Exception) {
            AdLog.logError(tag, "dialog show exception3 : ${ex.message}")
        }
    }

    private fun dismissCurrent(advance: Boolean, allowingState: Boolean) {
        try {
            // Clearing the queues first stops the dismiss listeners from bringing up the next
            // entry.
            if (advance) {
                pendingDialogs.clear()
                pendingSheets.clear()
            }

            currentDialog?.let {
                if (it.dialog?.isShowing == true) {
                    // Dismisses with state loss allowed when true; dismissAll passes false, so it
                    // uses a plain dismiss.
                    if (allowingState) {
                        it.dismissAllowingStateLoss()
                    } else {
                        it.dismiss()
                    }
                }
            }

            currentSheet?.let {
                if (it.dialog?.isShowing == true) {
                    if (allowingState) {
                        it.dismissAllowingStateLoss()
                    } else {
                        it.dismiss()
                    }
                }
            }

        } catch (ex: Exception) {
            AdLog.logError(tag, "dismiss exception : ${ex.message}")
        }
    }

    private fun onDialogDismissed(di: DialogInterface) {
        postShowNext(false)

        // This check runs before the posted showNext polls, so an empty queue here means no dialog
        // follows and the reference is cleared. Otherwise the stale reference stays, and showNext
        // passes its isShowing check because this dialog has closed.
        if (pendingDialogs.size == 0) {
            AdLog.logWarn(tag, "dismiss queue is empty")
            currentDialog = null
        }
    }

    private fun onSheetDismissed(di: DialogInterface) {
        postShowNext(false)

        if (pendingSheets.size == 0) {
            AdLog.logWarn(tag, "dismiss queue is empty")
            currentSheet = null
        }
    }
}
