/*
 * Immutable value with a socket name plus an optional host and type.
 */
package net.quaritor.xtsocket.ipc.model

data class Socket(
    val name: String,
    val host: String?,
    val type: String?
)
