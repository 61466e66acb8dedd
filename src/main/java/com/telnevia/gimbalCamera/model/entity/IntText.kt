/*
 * Holds a label and an int value, shows the label as its text, and can be carried through a
 * Parcel.
 */
package com.telnevia.gimbalCamera.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.snail.commons.interfaces.IText

class IntText @JvmOverloads constructor(val string: String, val value: Int = 0) : IText, Parcelable {

    /**
     * Reads in the order writeToParcel writes, string then int, and a null string becomes "".
     */
    constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readInt()
    )

    override fun getText(): String {
        return string
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(string)
        writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Android looks up this static CREATOR field to rebuild instances from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<IntText> = object : Parcelable.Creator<IntText> {
            override fun createFromParcel(source: Parcel): IntText = IntText(source)
            override fun newArray(size: Int): Array<IntText?> = arrayOfNulls(size)
        }
    }
}
