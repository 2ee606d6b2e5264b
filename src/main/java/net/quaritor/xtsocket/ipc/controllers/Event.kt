/*
 * Turns an incoming keyed event into a data collector and fans it out to every registered
 * consumer. onEventData builds and finishes the collector synchronously, then launches publishing
 * on the connection service's scope, so the returned status reflects only the build step.
 * Publishing reuses one collector for all consumers, overwriting its uniqueId and subscriber for
 * each one before checking the subscription and delivering. The consumers map is the shared state.
 */
package net.quaritor.xtsocket.ipc.controllers

import android.os.DeadObjectException
import kotlinx.coroutines.launch
import net.quaritor.xtsocket.ipc.model.XTSResponse
import net.quaritor.xtsocket.ipc.services.ConnectionService
import net.quaritor.xtsocket.transform.collector.DataCollector
import net.quaritor.xtsocket.transform.controllers.DataCollectorController
import net.quaritor.xtsocket.transform.interfaces.IType
import net.quaritor.xtsocket.utils.Log

internal class Event {
    private val TAG = "XTremeSocket"

    fun onEventData(key: String, data: IType): Int {

        return ErrorHandler.handleError {
            val dataCollector = DataCollectorController.createDcRequest(key, data)
            dataCollector.onFinish()
            // If the scope is null, nothing is launched and no consumer is notified, yet a status
            // is still returned.
            ConnectionService.scope?.launch {
                publishEventData(dataCollector)
            }
            return@handleError null
        }.status
    }

    private fun publishEventData(dataCollector: DataCollector) {
        ConnectionService.consumers.forEach {
            // uniqueId must be set before delivery because deliverData looks the consumer up again
            // by this key.
            dataCollector.uniqueId = it.key
            dataCollector.subscriber = it.value
            if (dataCollector.dataHandler.isSubscribed()) {
                deliverData(dataCollector)
            }
        }
    }

    private fun deliverData(dataCollector: DataCollector) {
        ConnectionService.consumers[dataCollector.uniqueId]?.iResponse?.let {
            Log.d(TAG, "deliverData: uniqueId: ${dataCollector.uniqueId}")
            try {
                it.onEvent(XTSResponse(dataCollector.key, dataCollector.getOutputToShare()))
            } catch (doe: DeadObjectException) {
                // The remote consumer is gone; drop its callback
                Log.d(TAG, "deliverData: doe")
                ConnectionService.consumers[dataCollector.uniqueId]?.iResponse = null
            }
        }
    }
}
