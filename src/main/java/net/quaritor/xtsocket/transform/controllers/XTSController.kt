/*
 * Routes consumer requests by unique id: subscribe and unsubscribe each create a new
 * SubscriptionController and pass the call on, while init first checks that the consumer exists.
 */
package net.quaritor.xtsocket.transform.controllers

import net.quaritor.xtsocket.error.validation.request.InvalidConsumerException
import net.quaritor.xtsocket.ipc.services.ConnectionService
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.utils.Log
import org.json.JSONObject

object XTSController {

    val TAG = "XTremeSocket"

    fun subscribe(uniqueId: String, features: List<String>) {
        Log.d(TAG, "subscribe: ")
        SubscriptionController().processSubscription(uniqueId, features)

    }

    fun unsubscribe(uniqueId: String) {
        Log.d(TAG, "unsubscribe: ")
        SubscriptionController().unsubscribe(uniqueId)
    }

    fun init(uniqueId: String, parameters:String){
        Log.d(TAG, "init: ")
        // An id with no entry in ConnectionService.consumers throws here, so parameters are parsed
        // only for known consumers.
        if (ConnectionService.consumers.get(uniqueId) == null){
            throw InvalidConsumerException(uniqueId)
        }
        XTSApplication.instance.iFeature.init(uniqueId, JSONObject(parameters))
    }
}
