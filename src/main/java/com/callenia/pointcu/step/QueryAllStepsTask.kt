/*
 * Reads every row of the steps table into Step objects, newest date first, when invoked as a
 * suspending task.
 */
package com.callenia.pointcu.step

import android.database.Cursor

class QueryAllStepsTask(private val database: StepDatabase) {
    operator suspend fun invoke(): List<Step> {

        val list: MutableList<Step> = mutableListOf()

        // Dates are TEXT, so DESC sorts them as strings; this matches chronological order only
        // when the date strings sort that way.
        val cursor: Cursor = database.readableDatabase.rawQuery(
            "SELECT * FROM steps ORDER BY date DESC",
            null
        )

        cursor.use {
            // An empty table makes moveToFirst false, so an empty list is returned; use closes the
            // cursor either way.
            if (it.moveToFirst()) {
                do {
                    list.add(
                        Step(
                            step = it.getInt(it.getColumnIndexOrThrow("step")),
                            duration = it.getLong(it.getColumnIndexOrThrow("duration")),
                            date = it.getString(it.getColumnIndexOrThrow("date")))
                    )
                } while (it.moveToNext())
            }
        }

        return list

    }
}
