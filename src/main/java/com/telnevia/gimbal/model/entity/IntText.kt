/*
 * Pairs a display string with an int value, exposing the string as its text, ordering by that
 * string, and sending both through a Parcel.
 */
package com.telnevia.gimbal.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.snail.commons.interfaces.IText

class IntText @JvmOverloads constructor(val string: String, val value: Int = 0) : IText, Parcelable, Comparable<IntText> {
    override fun getText(): String {
        return string
    }

    /**
     * Compares strings only, lexicographically, so "10" sorts before "9" and value never affects
     * order.
     */
    override fun compareTo(other: IntText): Int {
        return string.compareTo(other.string)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(string)
        dest.writeInt(value)
    }

    /**
     * Mirrors the writeToParcel order, string then int; a null string falls back to empty.
     */
    constructor(source: Parcel) : this(source.readString() ?: "", source.readInt())

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<IntText> {
            override fun createFromParcel(source: Parcel): IntText {
                return IntText(source)
            }

            override fun newArray(size: Int): Array<IntText?> {
                return arrayOfNulls(size)
            }
        }
    }
}
