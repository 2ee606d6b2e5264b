package net.quaritor.xtsocket.transform.collector

import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.transform.interfaces.IType

/** One feature value on its way to the consumers: [key] names the feature, [subscriber] the consumer it is for. */
class DataCollector(val key: String, private val data: IType) {

    var uniqueId: String = ""
    var subscriber: Consumer? = null
    val dataHandler = DataHandler()
    private var output: String? = null

    /** Takes the feature's value as the text that is shared. */
    fun onFinish() {
        output = data.value()?.toString()
    }

    fun getOutputToShare() = output

    inner class DataHandler {
        fun isSubscribed() = subscriber?.subscription?.contains(key) == true
    }
}
