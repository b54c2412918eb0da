/*
 * Builds the Intent that opens CalleNiaActivity with "test" always false, adding "gameType" only
 * for a non-null eventType.
 */
package com.callenia.pointcu.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class CalleNiaIntentFactory {
    companion object {
        fun createIntent(context: AppCompatActivity, eventType: String? = null): Intent {
            return Intent(context, CalleNiaActivity::class.java).apply {
                putExtra("test", false)
                eventType?.let { putExtra("gameType", it) }
            }
        }
    }
}
