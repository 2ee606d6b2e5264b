/*
 * Process-wide holder of app state (context, schema version, socket metadata, JSON schema,
 * features and callback), reached through one lazily created instance.
 */
package net.quaritor.xtsocket.transform

import android.content.Context
import net.quaritor.xtsocket.transform.interfaces.IFeature
import net.quaritor.xtsocket.transform.models.Feature
import org.json.JSONObject

class XTSApplication {
    lateinit var context: Context
    var version: Int = 0
    lateinit var socketInfo: String
    var jsonSchema: JSONObject = JSONObject()
    lateinit var features: List<Feature>
    lateinit var iFeature: IFeature
    var runningEventFeatures: List<String> = emptyList()
    /**
     * These flags report whether each lateinit field has been assigned; version counts as set only
     * when it is nonzero.
     */
    val isFeaturesAdvertised get() = ::features.isInitialized
    val isVersionInitialized get() = version != 0
    val isMetadataInitialized get() = ::socketInfo.isInitialized
    val isCallbackRegistered get() = ::iFeature.isInitialized

    companion object {
        /**
         * Created on first access; by lazy synchronizes that first creation by default.
         */
        val instance: XTSApplication by lazy { XTSApplication() }
    }
}
