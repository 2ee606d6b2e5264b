/*
 * Handles the death of a consumer process: when its binder dies, the recipient unlinks itself,
 * removes the consumer from ConnectionService.consumers by package name, and broadcasts an
 * XTS_DISCONNECTED acknowledgement.
 */
package net.quaritor.xtsocket.ipc.services

import android.os.IBinder
import java.util.NoSuchElementException
import net.quaritor.xtsocket.ipc.controllers.XTSocket
import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.utils.Log

class ConnDeathRecipient(private val consumer: Consumer)
    : IBinder.DeathRecipient {

    private val TAG = "XTremeSocket"

    override fun binderDied() {
        try {
            // unlinkToDeath throws NoSuchElementException when this recipient is no longer linked;
            // that case is only logged, and cleanup still runs.
            consumer.iBinder.unlinkToDeath(this, 0)
        } catch (e: NoSuchElementException) {
            Log.d(TAG, "binderDied: NoSuchElementException ")
        }

        consumerDeath(consumer.packageName)
    }

    private fun consumerDeath(uniqueId: String) {
        Log.d(TAG, "consumerDeath: ")
        ConnectionService.consumers.remove(uniqueId)

        //Notify about the disconnection
        ConnectionService.sendAckBroadcast(XTSocket.XTS_DISCONNECTED, uniqueId)
    }

}
