package net.quaritor.xtsocket.transform.interfaces

/** The value a feature hands to the socket. */
fun interface IType {
    fun value(): Any?
}
