/*
 * Fetches notice popups from the server and shows the first item's content in a notice dialog
 * through the activity's dialog manager. It also listens for the dialog's not-today result, which
 * calls Repository.savePopNotToday(). A missing repository or a failed request ends the call at
 * once, and exceptions while building the dialog are swallowed.
 */
package com.callenia.pointcu.ui.base

import android.os.Bundle
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.dialog.NoticeDialog
import com.callenia.pointcu.util.AdLog

class NoticePopupLoader(private val activity: BaseActivity) {
    suspend fun load() {
        val repository = activity.getRepository() ?: return

        val result = try {
            repository.requestNoticePopup()
        } catch (e: Exception) {
            return
        }

        try {
            // A null result or a result flag of false skips both the dialog and the listener.
            if (result != null) {
                if (result.result) {
                    val items = result.data?.items
                    if (!items.isNullOrEmpty()) {
                        val manager = activity.dialogManager
                        if (manager != null) {
                            // Only the first item is shown; with three items, for example, the
                            // second and third are never displayed.
                            val noticeContents = items[0].content
                            val dialog = NoticeDialog()
                            val bundle = Bundle()
                            bundle.putString("noticeContents", noticeContents)
                            dialog.arguments = bundle
                            manager.enqueue(dialog).advance()
                        }
                    }

                    // The listener is registered whenever the result flag is true, including when
                    // the item list is empty or no manager exists.
                    activity.supportFragmentManager.setFragmentResultListener(
                        REQUEST_KEY_NOTICE_DIALOG_NOT_TODAY,
                        activity
                    ) { requestKey, bundle -> handleNoticeResult(activity, repository, requestKey, bundle) }
                }
            }
        } catch (e: Exception) {
            // 공지 정보 처리 중 발생한 예외는 무시한다
        }
    }

    companion object {
        private val REQUEST_KEY_NOTICE_DIALOG_NOT_TODAY = "noticeDialogKeyNotToday"

        private fun handleNoticeResult(activity: BaseActivity, repository: Repository, requestKey: String,
                                       bundle: Bundle) {
            when (requestKey) {
                REQUEST_KEY_NOTICE_DIALOG_NOT_TODAY -> {
                    val selectedDialogType: DialogType? = null
                    AdLog.logDebug(
                        activity.getTag(),
                        "setFragmentResultListener commonDialog click right : $selectedDialogType"
                    )
                    // This is a static call on Repository; the repository instance passed into
                    // this method is not used here.
                    Repository.savePopNotToday()
                }
            }
        }

    }
}
