/*
 * Integer.hashCode returns its argument, so this computes (hash + code) * key.
 */
package com.callenia.pointcu.data.model;

/*
    동적 해시값 생성
 */
public abstract class IntHashUtils {
    public static int combineHash(int hash, int code, int key) {
        return (Integer.hashCode(hash) + code) * key;
    }
}
