/*
 * Lists the numeric status codes that travel with socket errors, with SUCCESS as 0. fromCode maps
 * any code it doesn't know to UNKNOWN.
 */
package net.quaritor.xtsocket.error

enum class XTSStatus(val code: Int) {
    SUCCESS(0),
    UNKNOWN(1),
    CALLBACK_NOT_FOUND(2),
    METADATA_NOT_FOUND(3),
    SCHEMA_ERROR(4),
    DUPLICATE_ELEMENT(5),
    INVALID_PACKAGE_NAME(6),
    INVALID_CONSUMER(7);

    companion object {
        fun fromCode(code: Int) = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
