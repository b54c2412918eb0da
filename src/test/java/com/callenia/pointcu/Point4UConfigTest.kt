package com.callenia.pointcu

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Point4UConfigTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()

    private fun refusal(builder: Point4UConfig.Builder): Int =
        try {
            builder.build()
            -1
        } catch (e: Point4uException) {
            e.code
        }

    @Test
    fun buildAcceptsABirthAndRefusesMissingOrBadFields() {
        val config = Point4UConfig.Builder(activity).setMemberId("m-1001").setBirth("1990.05.01").build()
        assertEquals("1990.05.01", config.birth)

        assertEquals(Point4uErrorCode.MISSING_REQUIRED_FIELD, refusal(Point4UConfig.Builder(activity).setMemberId(" ").setAge(30)))
        assertEquals(Point4uErrorCode.MISSING_REQUIRED_FIELD, refusal(Point4UConfig.Builder(activity).setMemberId("m-1001")))
        assertEquals(Point4uErrorCode.INVALID_BIRTH_FORMAT, refusal(Point4UConfig.Builder(activity).setMemberId("m-1001").setBirth("1990-02-30")))
    }
}
