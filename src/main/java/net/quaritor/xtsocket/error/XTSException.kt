package net.quaritor.xtsocket.error

import org.json.JSONObject

/** An error that crosses the socket: its message, its status and the name of the class that raised it. */
open class XTSException(message: String?, val status: XTSStatus, className: String? = null) : Exception(message) {

    val className: String = className ?: javaClass.name

    fun toXTSException() = XTSException(message, status, className)

    fun toJSON(): JSONObject = JSONObject()
        .put(MESSAGE, message)
        .put(STATUS, status.code)
        .put(CLASS_NAME, className)

    companion object {
        private const val MESSAGE = "message"
        private const val STATUS = "status"
        private const val CLASS_NAME = "className"

        fun fromJSON(json: JSONObject) = XTSException(
            json.optString(MESSAGE).ifEmpty { null },
            XTSStatus.fromCode(json.optInt(STATUS, XTSStatus.UNKNOWN.code)),
            json.optString(CLASS_NAME)
        )
    }
}
