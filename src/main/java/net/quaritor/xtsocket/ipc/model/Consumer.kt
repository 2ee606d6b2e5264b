package net.quaritor.xtsocket.ipc.model

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.transform.database.XTSDatabase
import net.quaritor.xtsocket.transform.database.models.Subscriber

/** A connected consumer app: its package name, its binder, its event callback and its subscription. */
class Consumer(val packageName: String, val iBinder: IBinder) : Parcelable {

    var iResponse: IResponse? = null

    /** The features this consumer is subscribed to, kept as its Subscriber row. */
    var subscription: List<String>
        get() = with(dao()) { if (exists(packageName)) get(packageName).features else emptyList() }
        set(value) = dao().updateOrInsert(Subscriber(packageName, value))

    fun removeSubscription() = dao().delete(packageName)

    private fun dao() = XTSDatabase.getInstance().subscriberDAO()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)
        dest.writeStrongBinder(iBinder)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Consumer> {
            override fun createFromParcel(source: Parcel) =
                Consumer(source.readString()!!, source.readStrongBinder())
            override fun newArray(size: Int) = arrayOfNulls<Consumer>(size)
        }
    }
}
