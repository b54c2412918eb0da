/*
 * Base of the outcome types; toString labels both subclasses and prints "none" for anything else.
 */
package com.callenia.pointcu.data

open class Result<out R> {

    override fun toString(): String {
        return when (this) {
            is SuccessResult -> "Success[data=$data]"
            is ErrorResult -> "Error[exception=$exception]"
            else -> "none"
        }
    }
}
