/*
 * Successful outcome holding its data; because Result is covariant, a SuccessResult<Int> is also a
 * Result<Any>.
 */
package com.callenia.pointcu.data

data class SuccessResult<out T>(val data: T):Result<T>()
