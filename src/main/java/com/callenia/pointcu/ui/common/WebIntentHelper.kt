/*
 * Builds explicit Intents that open CommonBaseState with the url under the "url" extra and one
 * boolean extra, "motto" or "mocation", set to true. The caller must start the returned Intent.
 */
package com.callenia.pointcu.ui.common

import android.app.Activity
import android.content.Intent
import com.callenia.pointcu.util.AdLog

object WebIntentHelper {
fun getStartMottoIntent(
    context: Activity,
    url: String
): Intent {
    AdLog.logInfo("callenia.web", "getStartMottoIntent() url : $url")
    val intent = Intent(context, CommonBaseState::class.java)
    intent.putExtra("url", url)
    intent.putExtra("motto", true)
    return intent
}

fun getStartMocationIntent(
    context: Activity,
    url: String
): Intent {
    AdLog.logInfo("callenia.web", "getStartMocationIntent() url : $url")
    val intent = Intent(context, CommonBaseState::class.java)
    intent.putExtra("url", url)
    intent.putExtra("mocation", true)
    return intent
}
}
