package net.quaritor.xtsocket.transform.interfaces

private const val TAG = "XTremeSocket"

/** The provider's half for polls: the current value of a feature. */
interface PollFeature {
    fun poll(feature: String): IType
}
