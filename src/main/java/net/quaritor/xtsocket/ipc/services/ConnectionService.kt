/*
 * Runs as the provider's bound service, and onBind hands every consumer the same IRequest binder.
 * Each binder call runs inside ErrorHandler.handleError. The companion's consumers map is keyed by
 * package name: connectACK adds an entry and disconnectACK removes it. Callback registration needs
 * an entry in that map. Polls pass a schema check, then go to the app's iFeature through
 * DataCollectorController. A coroutine scope for events is created in onCreate and cancelled in
 * onDestroy. Connection changes are announced with sendAckBroadcast.
 */
package net.quaritor.xtsocket.ipc.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import net.quaritor.xtsocket.error.exceptions.SchemaException
import net.quaritor.xtsocket.error.validation.request.InvalidConsumerException
import net.quaritor.xtsocket.ipc.IRequest
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.ipc.controllers.ErrorHandler
import net.quaritor.xtsocket.ipc.controllers.XTSocket
import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.ipc.model.Request
import net.quaritor.xtsocket.ipc.model.XTSResponse
import net.quaritor.xtsocket.ipc.model.toJSON
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.controllers.DataCollectorController
import net.quaritor.xtsocket.transform.controllers.XTSController
import net.quaritor.xtsocket.transform.database.XTSDatabase
import net.quaritor.xtsocket.transform.schema.BaseSchema
import net.quaritor.xtsocket.utils.Log

/** The provider's bound service: consumers reach the socket through its IRequest binder. */
class ConnectionService : Service() {

    private val TAG = "XTremeSocket"

    private val binder = object : IRequest.Stub() {

        override fun getSchema() = ErrorHandler.handleError { XTSApplication.instance.jsonSchema.toString() }

        override fun subscribe(uid: String, features: List<String>) = ErrorHandler.handleError {
            // Returns no value, so the caller learns the outcome only from the status.
            XTSController.subscribe(uid, features)
            null
        }

        override fun getInfo(clientId: String, requests: List<Request>) =
            ErrorHandler.handleError { requestData(clientId, requests).toJSON().toString() }

        // Each name gets its own handleError, tagged with that name. associate keeps the last
        // entry for a repeated name, so asking for serialNo twice gives one entry.
        override fun requestData(clientId: String, requests: List<Request>): Map<String, XTSResponse> =
            requests.associate { it.name to ErrorHandler.handleError(it.name) { poll(it.name) } }

        override fun registerCallBack(uid: String, callback: IResponse?) = ErrorHandler.handleError {
            // Throws InvalidConsumerException unless this uid has completed connectACK.
            getConsumer(uid).iResponse = callback
            null
        }

        override fun unregisterCallBack(uid: String) = ErrorHandler.handleError {
            getConsumer(uid).iResponse = null
            null
        }

        override fun init(uid: String, parameters: String) = ErrorHandler.handleError {
            XTSController.init(uid, parameters)
            null
        }

        override fun connectACK(consumer: Consumer) = ErrorHandler.handleError {
            Log.d(TAG, "connectACK: ${consumer.packageName}")
            // Keyed by package name, so a reconnect from the same package replaces its earlier
            // entry.
            consumers[consumer.packageName] = consumer
            // linkToDeath has the service notified through ConnDeathRecipient when the consumer's
            // process dies.
            consumer.iBinder.linkToDeath(ConnDeathRecipient(consumer), 0)
            // Broadcast only after the consumer is stored in the map.
            sendAckBroadcast(XTSocket.XTS_CONNECTED, consumer.packageName)
            null
        }

        override fun disconnectACK(uid: String) = ErrorHandler.handleError {
            Log.d(TAG, "disconnectACK: $uid")
            // An unknown uid is not an error here: remove does nothing and the broadcast is still
            // sent.
            XTSController.unsubscribe(uid)
            consumers.remove(uid)
            sendAckBroadcast(XTSocket.XTS_DISCONNECTED, uid)
            null
        }
    }

    /**
     * Throws InvalidConsumerException for a uid without a connected consumer.
     */
    private fun getConsumer(uid: String) = consumers[uid] ?: throw InvalidConsumerException(uid)

    /** The provider's answer for one feature that the schema names. */
    private fun poll(name: String): String? {
        val app = XTSApplication.instance
        // The details are used only as a check, so a name missing from the schema fails before the
        // provider is asked.
        BaseSchema().getFeatureDetails(app.jsonSchema, name) ?: throw SchemaException("$name is not in the schema")
        val dataCollector = DataCollectorController.createDcRequest(name, app.iFeature.poll(name))
        dataCollector.onFinish()
        return dataCollector.getOutputToShare()
    }

    override fun onCreate() {
        super.onCreate()
        // SupervisorJob keeps one failed delivery from cancelling the others, and the IO
        // dispatcher keeps deliveries off the main thread.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Cleared after cancelling, so code that reads scope after destruction finds null.
        scope?.cancel()
        scope = null
        super.onDestroy()
    }

    companion object {
        /** The connected consumers, by package name. */
        @JvmField
        val consumers: MutableMap<String, Consumer> = ConcurrentHashMap()

        /** Where events are delivered, while the service runs. */
        var scope: CoroutineScope? = null

        /** Every feature that a stored subscription names. */
        val subscribedFeatures: List<String>
            get() = XTSDatabase.getInstance().subscriberDAO().getSubscribedFeatures()

        fun sendAckBroadcast(action: String, uniqueId: String) {
            // The PACKAGE_NAME extra carries the consumer's package name.
            XTSApplication.instance.context.sendBroadcast(Intent(action).putExtra(XTSocket.PACKAGE_NAME, uniqueId))
        }
    }
}
