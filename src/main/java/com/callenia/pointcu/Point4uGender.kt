/*
 * Maps genders to the string codes passed to setMemberGender; parse returns GENDER_MALE for any
 * unmatched code.
 */
package com.callenia.pointcu

enum class Point4uGender(val value: String) {
    GENDER_MALE("1"),
    GENDER_FEMALE("0");

    companion object {
        fun parse(value: String): Point4uGender {
            return Point4uGender.entries.find { it.value == value } ?: GENDER_MALE
        }
    }
}
