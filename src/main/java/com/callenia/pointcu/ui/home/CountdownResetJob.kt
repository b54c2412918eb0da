/*
 * Decrements the fragment's retryCount, then restores it to 4 after two seconds.
 */
package com.callenia.pointcu.ui.home

import kotlinx.coroutines.delay

internal class CountdownResetJob(private val homeFragment: HomeFragment) {
    suspend fun execute() {
        homeFragment.retryCount--
        delay(2000L)
        homeFragment.retryCount = 4
    }
}
