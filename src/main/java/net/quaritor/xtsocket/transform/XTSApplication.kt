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
    fun isFeaturesAdvertised() = ::features.isInitialized
    fun isVersionInitialized() = version != 0
    fun isMetadataInitialized() = ::socketInfo.isInitialized
    fun isCallbackRegistered() = ::iFeature.isInitialized

    companion object {
        private var instance: XTSApplication? = null

        fun getInstance(): XTSApplication {
            if (instance == null) {
                instance = XTSApplication()
            }
            return instance!!
        }
    }
}
