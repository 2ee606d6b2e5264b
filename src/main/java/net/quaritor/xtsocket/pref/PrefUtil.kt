/*
 * Reads the schema version and hash from the JSON string stored under schemaDetails; every read
 * fetches and parses the stored string again.
 */
package net.quaritor.xtsocket.pref

import net.quaritor.xtsocket.ipc.utils.Constants
import org.json.JSONObject

object PrefUtil {

    private val schemaDetails: JSONObject
        get() {
            val schema = PrefManager.getString(Constants.SCHEMA_DETAILS)
            // A missing preference gives an empty object, so both getters fall back to 0.
            return if (schema != null) JSONObject(schema) else JSONObject()
        }

    val schemaVersion: Int
        get() = schemaDetails.optInt(Constants.SCHEMA_VERSION, 0)

    val schemaHash: Int
        get() = schemaDetails.optInt(Constants.SCHEMA_HASH, 0)
}
