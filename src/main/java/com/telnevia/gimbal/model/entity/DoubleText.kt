/*
 * Pairs a display string with a double value, exposing the string as its text, ordering by that
 * string, and sending both through a Parcel.
 */
package com.telnevia.gimbal.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.snail.commons.interfaces.IText

class DoubleText @JvmOverloads constructor(val string: String, val value: Double = 0.0) : IText, Parcelable, Comparable<DoubleText> {
    override fun getText(): String {
        return string
    }

    /**
     * Orders by string alone, lexicographically, so two instances with equal strings but different
     * values compare as 0.
     */
    override fun compareTo(other: DoubleText): Int {
        return string.compareTo(other.string)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(string)
        dest.writeDouble(value)
    }

    /**
     * Reads in the order writeToParcel writes, string then double; a null string becomes empty.
     */
    constructor(source: Parcel) : this(source.readString() ?: "", source.readDouble())

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<DoubleText> {
            override fun createFromParcel(source: Parcel): DoubleText {
                return DoubleText(source)
            }

            override fun newArray(size: Int): Array<DoubleText?> {
                return arrayOfNulls(size)
            }
        }
    }
}
