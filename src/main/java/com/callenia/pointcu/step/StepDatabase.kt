/*
 * Manages the SQLite file that keeps one steps row per date, with suspending insert, lookup and
 * clear operations that run on Dispatchers.IO. getInstance goes through DatabaseProvider, which
 * fills the volatile instance field once. Inserts replace any existing row with the same date.
 */
package com.callenia.pointcu.step

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StepDatabase(context: Context) : SQLiteOpenHelper(context, "point4u.db", null, 1) {
    companion object {

        val provider: DatabaseProvider = DatabaseProvider()

        /**
         * Set by DatabaseProvider under its lock; volatile makes the stored helper visible to
         * other threads' unlocked first check.
         */
        @Volatile
        internal var instance: StepDatabase? = null

        fun getInstance(context: Context): StepDatabase = provider.getDatabase(context)

    }

    override fun onCreate(db: SQLiteDatabase) {
        // Create the database schema
        db.execSQL("""
            CREATE TABLE steps (
                date TEXT PRIMARY KEY,
                step INTEGER,
                duration INTEGER,
                step_start INTEGER,
                step_end INTEGER,
                step_adjust INTEGER
            )
        """.trimIndent())
    }

    /**
     * Any version change drops the table and recreates it, so all stored steps are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Handle database upgrades
        db.execSQL("DROP TABLE IF EXISTS steps")
        onCreate(db)
    }

    suspend fun insertStep(step: Int, duration: Long, date: String): Long = withContext(Dispatchers.IO) {
        val db: SQLiteDatabase = writableDatabase
        val values = ContentValues().apply {
            put("date", date)
            put("step", step )
            put("duration", duration)
        }

        // Replace deletes any row with this date and inserts a new one, so unset columns such as
        // step_start become NULL; returns the new row ID or -1 on error.
        return@withContext db.insertWithOnConflict(
            "steps",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    suspend fun queryStepByDate(date: String): Step? = withContext(Dispatchers.IO) {
        val db: SQLiteDatabase = readableDatabase
        // Date is the primary key, so at most one row can match; the cursor is closed after
        // reading it.
        return@withContext db.rawQuery("SELECT * FROM steps WHERE date=?", arrayOf(date)).use {
            if (it.moveToFirst()) {
                Step(
                    step = it.getInt(it.getColumnIndexOrThrow("step")),
                    duration = it.getLong(it.getColumnIndexOrThrow("duration")),
                    date = it.getString(it.getColumnIndexOrThrow("date"))
                )
            } else {
                null
            }
        }
    }

    suspend fun deleteAllSteps(): Int = withContext(Dispatchers.IO) {
        val db: SQLiteDatabase = writableDatabase
        // A null where clause deletes every row; the result is the number of rows removed.
        return@withContext db.delete("steps", null, null)
    }

}
