/*
 * Produces the JSON schema for an XTSApplication, either generating it from the app's features or
 * reading a copy cached per app version as a file. buildJSON hashes the features, writes
 * xtsConfig.json, and then takes one of three paths. If no schema file exists for this version, it
 * generates the schema and stores it with its version and hash. If a file exists and the stored
 * hash matches, it reloads the file. Otherwise, when features changed but the version did not, it
 * throws SchemaException.
 */
package net.quaritor.xtsocket.transform.schema

import net.quaritor.xtsocket.error.exceptions.SchemaException
import net.quaritor.xtsocket.ipc.utils.Constants
import net.quaritor.xtsocket.pref.PrefManager
import net.quaritor.xtsocket.pref.PrefUtil
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.utils.FileUtil
import net.quaritor.xtsocket.utils.Log
import org.json.JSONObject

class SchemaBuilder : BaseSchema() {

    private val TAG = "XTremeSocket"


    /**
     * Must run before app.jsonSchema is read. For example, unchanged features across restarts give
     * an equal hash and load the cached file, while features edited under the same version give a
     * different hash and throw.
     */
    fun buildJSON(app: XTSApplication) {
        val schemaHashCode = getHashCode(app.features)
        // The config file is rewritten on every call, before any check, so it holds the current
        // hash even when the call then throws.
        saveXtsConfig(app, schemaHashCode)
        if (!isSchemaFilePresent(app)) {
            // The schema must be assigned before saveSchemaDetails runs, because saveSchema writes
            // this field to disk.
            app.jsonSchema = super.getSchema(app.features)
            saveSchemaDetails(app, schemaHashCode)
        } else {
            if (validateSchemaHash(schemaHashCode)) {
                app.jsonSchema = loadSchema(app)
            } else {
                throw SchemaException("schema got updated, but version is not changed")
            }
        }
        Log.d(TAG, "buildJSON: ${app.jsonSchema}")
    }

    /**
     * Writes the file first, then stores version and hash as one JSON string under
     * Constants.SCHEMA_DETAILS. A failed file write is only logged, so the preferences are still
     * updated.
     */
    private fun saveSchemaDetails(app: XTSApplication, schemaHashCode: Int) {
        saveSchema(app)
        val schemaDetails = JSONObject()
        schemaDetails.put(Constants.SCHEMA_VERSION, app.version)
        schemaDetails.put(Constants.SCHEMA_HASH, schemaHashCode)
        PrefManager.put(Constants.SCHEMA_DETAILS, schemaDetails.toString())
    }

    private fun saveXtsConfig(app: XTSApplication, schemaHashCode: Int) {
        val fileUtil = FileUtil(app.context)
        val xtsConfig = getXtsConfig(schemaHashCode)
        val result = fileUtil.writeFile("xtsConfig.json", xtsConfig.toString())
        Log.d(TAG, "saveXtsConfig: $result")
    }

    private fun saveSchema(app: XTSApplication) {
        val fileUtil = FileUtil(app.context)
        val result = fileUtil.writeFile(getSchemaName(app.version), app.jsonSchema.toString())
        Log.d(TAG, "saveSchema: $result")
    }

    /**
     * A missing, unreadable or empty file yields an empty JSONObject, while malformed text makes
     * the JSONObject constructor throw JSONException.
     */
    fun loadSchema(app: XTSApplication): JSONObject {
        Log.d(TAG, "loadSchema")
        val fileUtil = FileUtil(app.context)
        val schemaString = fileUtil.readFile(getSchemaName(app.version))
        return if (schemaString == null || schemaString.isEmpty()) {
            Log.d(TAG, "loadSchema: schema null or empty")
            JSONObject()
        } else {
            JSONObject(schemaString)
        }
    }

    /**
     * Only the hash codes are compared; the cached file's contents are never re-hashed.
     */
    private fun validateSchemaHash(schemaHashCode: Int) = PrefUtil.schemaHash == schemaHashCode

    private fun isSchemaFilePresent(app: XTSApplication) =
        FileUtil(app.context).getXTSFile(getSchemaName(app.version)).exists()

}
