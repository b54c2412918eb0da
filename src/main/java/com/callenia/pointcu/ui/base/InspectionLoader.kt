/*
 * Asks the server whether an inspection is under way and, if a message comes back, queues an
 * inspection dialog that carries it. It then listens for the dialog's confirm result, which closes
 * the activity. A missing repository, an unregistered member, a thrown request or an error while
 * handling the answer each end the call quietly with nothing shown.
 */
package com.callenia.pointcu.ui.base

import android.os.Bundle
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.ui.dialog.InspectionDialog
import com.callenia.pointcu.util.AdLog

class InspectionLoader(private val activity: BaseActivity) {
    /**
     * 서버 점검 정보를 요청하고, 점검 문구가 있으면 점검 다이얼로그를 띄웁니다.
     */
    suspend fun load() {
        val repository = activity.getRepository() ?: return

        val apiResult = try {
            // This return inside the try leaves the whole function, so an unregistered member
            // never sends the request.
            if (!Repository.isMemberRegistered) return
            repository.requestInspection()
        } catch (e: Exception) {
            return
        }

        try {
            if (apiResult.result) {
                // 팝업 문구
                val inspectionCustomMessage = apiResult.data?.serverInspectionDesc
                if (!inspectionCustomMessage.isNullOrEmpty()) {
                    val manager = activity.dialogManager
                    if (manager != null) {
                        val dialog = InspectionDialog()
                        val bundle = Bundle()
                        bundle.putString("InspectionContents", inspectionCustomMessage)
                        dialog.arguments = bundle
                        manager.enqueue(dialog).advance()
                    }
                    // The listener is tied to the activity's lifecycle and keyed by the confirm
                    // key, so registering it again under the same key replaces the earlier one.
                    activity.supportFragmentManager.setFragmentResultListener(
                        REQUEST_KEY_INSPECTION_DIALOG_CONFIRM,
                        activity
                    ) { requestKey, bundle ->
                        handleInspectionResult(activity, requestKey, bundle)
                    }
                }

            }
        } catch (e: Exception) {
            // 점검 정보 처리 중 발생한 예외는 무시한다
        }
    }

    companion object {
        private val REQUEST_KEY_INSPECTION_DIALOG_CONFIRM = "inspectionDialogKeyConfirm"
        private fun handleInspectionResult(activity: BaseActivity, requestKey: String,
                                   bundle: Bundle) {
            when (requestKey) {
                REQUEST_KEY_INSPECTION_DIALOG_CONFIRM -> {
                    AdLog.logDebug(activity.getTag(), "setFragmentResultListener OnInspectionDialogListener click confirm")
                    // Confirming the inspection notice ends the activity.
                    activity.finish()
                }
            }
        }
    }
}
