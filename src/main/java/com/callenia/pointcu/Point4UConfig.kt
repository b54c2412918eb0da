/*
 * Collects the member data the SDK needs and checks it once, in build(), so each Point4UConfig
 * holds a non-blank memberId and either an age or a parsable birth. Callers fill Builder through
 * its chained setters. build() then checks the fields in order and throws Point4uException with a
 * Point4uErrorCode on the first failure.
 */
package com.callenia.pointcu

import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Locale

class Point4UConfig private constructor(
    val activity: AppCompatActivity,
    val memberId: String?,
    val birth: String?,
    val age: Int?,
    val gender: Point4uGender,
    var mainIntent: Intent?,
    var eventIntent: Intent?,
    var useTestServer: Boolean?,
) {
    class Builder(private val activity: AppCompatActivity) {
        var memberId: String? = null
        var birth: String? = null
        var age: Int? = null
        /**
         * Defaults to GENDER_MALE, the same value Point4uGender.parse falls back to.
         */
        var gender: Point4uGender = Point4uGender.GENDER_MALE
        var mainIntent: Intent? = null
        var eventIntent: Intent? = null
        /**
         * This is non-null here even though the config field is Boolean?, so build() never passes
         * null.
         */
        var useTestServer: Boolean = false

        fun setMemberId(memberId: String) = apply { this.memberId = memberId }
        fun setBirth(birth: String) = apply { this.birth = birth }
        fun setAge(age: Int) = apply { this.age = age }
        fun setGender(gender: Point4uGender) = apply { this.gender = gender }
        fun setUseTestServer(useTestServer: Boolean) = apply { this.useTestServer = useTestServer }
        fun setMainIntent(intent: Intent) = apply { this.mainIntent = intent }
        fun setEventIntent(intent: Intent) = apply { this.eventIntent = intent }

        fun build(): Point4UConfig {
            if (memberId.isNullOrBlank()) {
                throw Point4uException(Point4uErrorCode.MISSING_REQUIRED_FIELD, "MemberId is required")
            }

            // Either one is enough, and a blank birth counts as absent, so birth = "  " with no
            // age is rejected.
            if (age == null && birth.isNullOrBlank()) {
                throw Point4uException(Point4uErrorCode.MISSING_REQUIRED_FIELD, "Either age or birth is required")
            }

            if (!birth.isNullOrBlank()) {
                val isValidDate = runCatching {
                    // Dots become dashes, so "1990.05.01" and "1990-05-01" both parse, while any
                    // other separator fails.
                    val date = birth?.replace(".", "-")
                    // java.time needs API 26, so older devices use a non-lenient SimpleDateFormat;
                    // both paths reject impossible dates such as 1990-02-30.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).apply {
                            isLenient = false // → 잘못된 날짜면 예외 발생
                        }.parse(date)
                    } else {
                        LocalDate.parse(date)
                    }
                }.isSuccess
                if (!isValidDate) {
                    throw Point4uException(Point4uErrorCode.INVALID_BIRTH_FORMAT, "Birth must be in yyyy-MM-dd or yyyy.MM.dd format")
                }
            }

            return Point4UConfig(
                activity = activity,
                memberId = memberId,
                birth = birth,
                age = age,
                gender = gender,
                mainIntent = mainIntent,
                eventIntent = eventIntent,
                useTestServer = useTestServer
            )
        }
    }
}
