/*
 * Room access to Wifi rows, returned as Rx types.
 */
package com.telnevia.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.telnevia.data.local.entity.Wifi

import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface WifiDao {
    /**
     * An existing ssid is replaced, so this also updates a password.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(wifi: Wifi): Completable

    @Query("SELECT * FROM Wifi WHERE ssid = :ssid")
    fun load(ssid: String): Single<Wifi>
}
