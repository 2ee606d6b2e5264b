package net.quaritor.xtsocket.transform.schema

import net.quaritor.xtsocket.ipc.utils.Constants
import net.quaritor.xtsocket.transform.enums.FeatureType
import net.quaritor.xtsocket.transform.models.Feature
import org.json.JSONObject

/** The JSON schema of a feature directory: one entry per feature name with its FeatureType and ReturnType. */
open class BaseSchema {

    /** Same features, same hash, in any process: it is taken from the schema's text. */
    fun getHashCode(features: List<Feature>) = getSchema(features).toString().hashCode()

    fun getSchema(features: List<Feature>): JSONObject {
        val schema = JSONObject()
        features.forEach {
            schema.put(it.name, JSONObject().put(FEATURE_TYPE, it.featureType.name).put(RETURN_TYPE, it.returnType.name))
        }
        return schema
    }

    fun getSchemaName(version: Int) = "schema_v$version.json"

    fun getXtsConfig(schemaHashCode: Int): JSONObject = JSONObject().put(Constants.SCHEMA_HASH, schemaHashCode)

    fun getFeatureDetails(schema: JSONObject, feature: String): JSONObject? = schema.optJSONObject(feature)

    fun isEventFeature(details: JSONObject) = details.optString(FEATURE_TYPE) == FeatureType.EVENT.name

    companion object {
        private const val FEATURE_TYPE = "featureType"
        private const val RETURN_TYPE = "returnType"

        /** A schema file's name; group 1 is its version. */
        val schemaNameRegex = Regex("^schema_v(\\d+)\\.json$")
    }
}
