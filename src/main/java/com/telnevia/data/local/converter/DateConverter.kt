/*
 * Room type converters: Date to epoch-millisecond Long and back, and Boolean to a 1/0 Int and
 * back.
 */
package com.telnevia.data.local.converter

import androidx.room.TypeConverter

import java.util.Date

class DateConverter {
    @TypeConverter
    fun toDate(timestamp: Long?): Date? {
        return if (timestamp == null) null else Date(timestamp)
    }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun toBoolean(b: Int?): Boolean {
        // A null or any value other than 1 reads as false.
        return b == 1
    }

    @TypeConverter
    fun toBit(b: Boolean): Int = if (b) 1 else 0
}
