/*
 * Converts between XTSResponse maps and JSON, and turns a JSON object back into an XTSResponse
 * through XTSResponse.fromJSON.
 */
package net.quaritor.xtsocket.ipc.model

import org.json.JSONObject

fun Map<String, XTSResponse>.toJSON(): JSONObject {
    // Entries with a null error go under "values" as their raw value; all others put their
    // serialized error under "errors".
    val json = JSONObject(mapOf("values" to JSONObject(), "errors" to JSONObject()))
    this.forEach { (key, value) ->
        if (value.error == null)
            json.getJSONObject("values").put(key, value.value)
        else json.getJSONObject("errors").put(key, value.error.toJSON())
    }
    return json
}

fun JSONObject.toXTSResponse(): XTSResponse {
    return XTSResponse.fromJSON(this)
}
