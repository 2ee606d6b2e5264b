/*
 * Offers a builder and a restart path. Version and feature list are given through chained Builder
 * calls, then build runs metadata, callback, verification, old-file cleanup and schema JSON
 * generation in that order. The restart path reloads the stored version and schema into the shared
 * instance, then restarts subscribed event features.
 */
package net.quaritor.xtsocket.transform.feature

import android.content.Context
import net.quaritor.xtsocket.pref.PrefUtil
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.controllers.SubscriptionController
import net.quaritor.xtsocket.transform.interfaces.IFeature
import net.quaritor.xtsocket.transform.models.Feature
import net.quaritor.xtsocket.transform.schema.SchemaBuilder
import net.quaritor.xtsocket.utils.Log

class FeatureDirectory {

    private val TAG = "XTremeSocket"

    class Builder(context: Context) : FeatureBuilder(context) {

        fun version(version: Int): Builder {
            super.processVersion(version)
            return this
        }

        fun advertiseDataList(dataList: List<Feature>): Builder {
            super.processDataList(dataList)
            return this
        }

        /**
         * Any exception from the steps here stops build before old schema files are removed or the
         * schema JSON is built.
         */
        fun build(iFeature: IFeature) {
            super.processMetadata()
            super.processCallback(iFeature)
            super.verifyBuild()
            super.removeOldSchemaFiles()
            SchemaBuilder().buildJSON(XTSApplication.instance)
        }
    }

    /**
     * Sets context, callback and stored version on the shared instance before loadSchema receives
     * that instance; the restart itself then runs in a background coroutine.
     */
    fun restartSubscribedFeatures(context: Context, iFeature: IFeature) {
        Log.d(TAG, "restartSubscribedFeatures: ")
        val instance = XTSApplication.instance
        instance.context = context;
        instance.iFeature = iFeature;
        instance.version = PrefUtil.schemaVersion
        instance.jsonSchema = SchemaBuilder().loadSchema(instance)

        SubscriptionController().restartEventFeatures()
    }
}
