/*
 * Failed outcome that carries the thrown exception; it is typed Result<Nothing> so it fits
 * wherever any Result<T> is expected.
 */
package com.callenia.pointcu.data

data class ErrorResult(val exception: Exception):Result<Nothing>()
