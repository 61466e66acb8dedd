/*
 * Holds a label and a double value, shows the label as its text, and can be carried through a
 * Parcel.
 */
package com.telnevia.gimbalCamera.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.snail.commons.interfaces.IText

class DoubleText @JvmOverloads constructor(val string: String, val value: Double = 0.0) : IText, Parcelable {

    /**
     * Reads in the order writeToParcel writes, string then double, and a null string becomes "".
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readDouble()
    )

    override fun getText(): String {
        return string
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(string)
        writeDouble(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Android looks up this static CREATOR field to rebuild instances from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DoubleText> = object : Parcelable.Creator<DoubleText> {
            override fun createFromParcel(source: Parcel): DoubleText = DoubleText(source)
            override fun newArray(size: Int): Array<DoubleText?> = arrayOfNulls(size)
        }
    }
}
