/*
 * Mixes a string's hash with two ints; sum and product wrap on overflow.
 */
package com.callenia.pointcu.data.model;

/*
    동적 해시값 생성
 */
public abstract class HashUtils {
    public static int combineHash(String hash, int code, int key) {
        return (hash.hashCode() + code) * key;
    }
}
