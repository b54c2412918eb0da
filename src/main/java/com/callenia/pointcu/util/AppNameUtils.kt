/*
 * Adds appLabel, the app's display name read from its application info.
 */
package com.callenia.pointcu.util

import com.callenia.pointcu.ui.CalleNiaActivity

val CalleNiaActivity.appLabel: String
    get() = applicationInfo.loadLabel(packageManager).toString()
