/*
 * Carries one socket answer between processes as a key, a value and an optional error. status is
 * derived from the error, or is SUCCESS when there is none. The parcel holds three strings in a
 * fixed order, with the error as JSON text, and createFromParcel reads them back in the same
 * order. fromJSON rebuilds a response from its JSON form.
 */
package net.quaritor.xtsocket.ipc.model

import android.os.Parcel
import android.os.Parcelable
import net.quaritor.xtsocket.error.XTSException
import net.quaritor.xtsocket.error.XTSStatus
import org.json.JSONObject

/** The answer to one socket call: the value asked for under its key, or the error that stopped it. */
class XTSResponse(val key: String?, val value: String?, val error: XTSException?) : Parcelable {

    constructor(key: String?, value: String?) : this(key, value, null)

    /**
     * Example: no error gives 0, and a SchemaException gives 4.
     */
    val status: Int
        get() = (error?.status ?: XTSStatus.SUCCESS).code

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
        // The exception travels as JSON text; null writes null and reads back as no error. Any
        // subclass comes back as a plain XTSException with the same message, status and class
        // name.
        dest.writeString(error?.toJSON()?.toString())
    }

    companion object {
        private const val KEY = "key"
        private const val VALUE = "value"
        private const val ERROR = "error"

        @JvmField
        val CREATOR = object : Parcelable.Creator<XTSResponse> {
            override fun createFromParcel(source: Parcel): XTSResponse {
                // Reads must follow the write order of key, value, error.
                val key = source.readString()
                val value = source.readString()
                val error = source.readString()?.let { XTSException.fromJSON(JSONObject(it)) }
                return XTSResponse(key, value, error)
            }

            override fun newArray(size: Int) = arrayOfNulls<XTSResponse>(size)
        }

        /**
         * A missing or JSON-null key or value becomes Kotlin null instead of text.
         */
        fun fromJSON(json: JSONObject) = XTSResponse(
            if (json.isNull(KEY)) null else json.getString(KEY),
            if (json.isNull(VALUE)) null else json.getString(VALUE),
            json.optJSONObject(ERROR)?.let { XTSException.fromJSON(it) }
        )
    }
}
