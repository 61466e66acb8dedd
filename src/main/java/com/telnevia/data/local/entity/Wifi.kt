/*
 * Room table storing one password per network ssid, the primary key.
 */
package com.telnevia.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Wifi(
        @PrimaryKey
        val ssid: String,
        val password: String)
