package net.quaritor.xtsocket.transform.interfaces

private const val TAG = "XTremeSocket"

/** The provider's half for EVENT features: it starts and stops publishing a feature's changes. */
interface EventFeature {
    fun startEvent(feature: String)
    fun stopEvent(feature: String)
}
