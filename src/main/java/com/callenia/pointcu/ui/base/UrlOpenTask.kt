/*
 * Asks the server to resolve a URL into a landing URL and opens it in a browser through an
 * ACTION_VIEW intent. A result code other than 200 shows an error dialog with the server's message
 * instead. A missing repository or a failed request returns without any feedback.
 */
package com.callenia.pointcu.ui.base

import android.content.Intent
import android.net.Uri
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

/**
 * 게임 NAS 랜딩 URL을 서버에서 받아 브라우저로 엽니다.
 * 실패 응답이면 서버가 준 오류 메시지로 에러 다이얼로그를 띄웁니다.
 */
class UrlOpenTask(private val activity: BaseActivity, private val url: String) {

    suspend fun open() {
        val repository = activity.getRepository() ?: return

        val response = try {
            repository.requestNasGameUrl(url)
        } catch (e: Exception) {
            return
        }

        try {
            AdLog.logDebug("calleniaSDK.nas", "openGameNASBrowser() response : $response")
            // Only code 200 counts as success; any other value, such as 404 or 500, goes to the
            // error dialog.
            if (response.resultCode == 200) {
                AdLog.logDebug("calleniaSDK.nas", "openGameNASBrowser() : ${response.landingUrl}")
                // 랜딩 URL이 없으면 요청한 URL을 그대로 연다
                val uri = Uri.parse(response.landingUrl ?: url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            } else {
                showError(response.errorMessage)
            }
        } catch (e: Exception) {
            // Failures here, including startActivity finding no app to handle the URI, end the
            // call silently.
            return
        }
    }

    private fun showError(message: String?) {
        try {
            activity.showCommonDialog(
                DialogType.ERROR,
                null,
                message,
                null, null, null,
                activity.getString(R.string.callenia_action_confirm),
                null, UrlOpenErrorListener()
            )
        } catch (e: Exception) {
            AdLog.logError(activity.getTag(), "showError exception : ${e.message}")
        }
    }
}
