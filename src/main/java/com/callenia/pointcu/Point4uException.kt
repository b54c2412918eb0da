/*
 * A RuntimeException that carries one of the Point4uErrorCode integers in code.
 */
package com.callenia.pointcu

class Point4uException(val code: Int, message: String, cause: Throwable? = null) : RuntimeException(message, cause)
