/*
 * Wraps one feature name so that lists of requests can cross a binder; the parcel holds just that
 * one string.
 */
package net.quaritor.xtsocket.ipc.model

import android.os.Parcel
import android.os.Parcelable

/** A consumer's request for the value of one feature. */
class Request(val name: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Request> {
            // The name is never written as null, and a parcel without it throws
            // NullPointerException here.
            override fun createFromParcel(source: Parcel) = Request(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<Request>(size)
        }
    }
}
