/*
 * Names three feature kinds: UNKNOWN, POLL and EVENT.
 */
package net.quaritor.xtsocket.transform.enums

enum class FeatureType {
    UNKNOWN,

    POLL,EVENT
}
