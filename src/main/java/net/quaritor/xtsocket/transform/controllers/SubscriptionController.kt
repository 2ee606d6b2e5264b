package net.quaritor.xtsocket.transform.controllers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.ipc.services.ConnectionService
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.schema.BaseSchema
import net.quaritor.xtsocket.utils.Log
import org.json.JSONObject

class SubscriptionController : BaseSchema() {

    private val TAG = "XTremeSocket"
    fun processSubscription(uniqueId: String, subscriptionList: List<String>) {
        Log.d(TAG, "processSubscription: ")

        //list of features already subscribed by the other consumer
        val existingFeatures = ConnectionService.subscribedFeatures

        //update the subscription for the consumer
        val consumer = ConnectionService.consumers.get(uniqueId);
        consumer?.subscription = filterList(subscriptionList);


        //list of features subscribed after the new subscription
        val activeSubscribedFeatures = ConnectionService.subscribedFeatures

        //stop all those feature which contain in existing list but not in new subscribed list
        val resultStop = existingFeatures.filter { item -> !activeSubscribedFeatures.contains(item) }
        resultStop.forEach {
            initFeature(it, false)
        }

        //filter newSubscribed List with running list
        //we are getting list of feature which is list of to be started now
        val resultStart = activeSubscribedFeatures.filter { !XTSApplication.instance.runningEventFeatures.contains(it) }
        resultStart.forEach {
            initFeature(it, true)
        }

        //update the running feature list
        XTSApplication.instance.runningEventFeatures = activeSubscribedFeatures

    }

    fun unsubscribe(uniqueId: String) {

        val consumer = ConnectionService.consumers.get(uniqueId);
        consumer?.removeSubscription()

    }

    fun restartEventFeatures() {
        GlobalScope.launch {
            Log.d(TAG, "restartEventFeatures: ")
            val subFeatures = ConnectionService.subscribedFeatures;
            for (feature in subFeatures) {
                initFeature(feature, true)
            }
            //update the running feature list
            XTSApplication.instance.runningEventFeatures = subFeatures
        }
    }

    private fun initFeature(feature: String, start: Boolean) {
        Log.d(TAG, "initFeature: $feature start $start")
        val schema = XTSApplication.instance.jsonSchema

        val featureDetails = super.getFeatureDetails(schema, feature) ?: return

        if (super.isEventFeature(featureDetails)) {
            if (start) {
                XTSApplication.instance.iFeature.startEvent(feature)
            } else {
                XTSApplication.instance.iFeature.stopEvent(feature)
            }
        }

    }

    private fun filterList(subscriptionList: List<String>): List<String> {
        //keep only the features present in the schema
        val schemaKeys = XTSApplication.instance.jsonSchema.keys()
        val list = schemaKeys.asSequence().toMutableList()
        return subscriptionList.filter { item -> list.contains(item) }
    }
}
