/*
 * Passes debug messages straight to Android's log under the caller's tag.
 */
package net.quaritor.xtsocket.utils

object Log {
    fun d(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }
}
