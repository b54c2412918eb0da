package com.callenia.pointcu.advertise

import android.os.Bundle
import kotlin.jvm.internal.Intrinsics

object HashUtil {
    // Fails like a Kotlin parameter check, using the given names, when either argument is null;
    // otherwise returns the hash of the string.
    @JvmStatic
    fun computeHash(value: String?, valueName: String, bundle: Bundle?, bundleName: String): Int {
        Intrinsics.checkNotNullParameter(value, valueName)
        Intrinsics.checkNotNullParameter(bundle, bundleName)
        // The !! cannot fail, because the check above has already thrown on null.
        return value!!.hashCode()
    }
}
