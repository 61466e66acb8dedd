/*
 * Room database holding the Wifi table, with dates stored through DateConverter, opened once per
 * process through getInstance.
 */
package com.telnevia.data.local

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.telnevia.basic.BaseApplication
import com.telnevia.data.local.converter.DateConverter
import com.telnevia.data.local.dao.WifiDao
import com.telnevia.data.local.entity.Wifi

@Database(entities = [Wifi::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun wifiDao(): WifiDao

    companion object {
        /**
         * Volatile, so a thread that reads a non-null instance outside the lock sees the fully
         * built database. Together with the second null check inside synchronized, this makes
         * getInstance build the database at most once.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One database for the whole app, opened on the first call.
         */
        @JvmStatic
        fun getInstance(): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(BaseApplication.instance, AppDatabase::class.java, "app.db")
                    .build().also { instance = it }
            }
        }
    }
}
