/*
 * Rethrows the failure held by a Kotlin Result through throwOnFailure; otherwise it ignores the
 * value and returns RepositoryProvider's getLocalSource.
 */
package com.callenia.pointcu.data.remote;

import com.callenia.pointcu.data.DataEntity;
import com.callenia.pointcu.data.RepositoryProvider;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class RemoteResultHelper {
    public static DataEntity awaitResult(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        return RepositoryProvider.INSTANCE.getLocalSource();
    }
}
