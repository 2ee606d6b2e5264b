package net.quaritor.xtsocket.transform.interfaces

import org.json.JSONObject

/** What a provider app hands to the socket: its features' values, events, and consumers' parameters. */
interface IFeature : EventFeature, PollFeature {
    fun init(uniqueId: String, parameters: JSONObject)
}
