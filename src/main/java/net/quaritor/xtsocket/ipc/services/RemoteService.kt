package net.quaritor.xtsocket.ipc.services

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import net.quaritor.xtsocket.ipc.interfaces.IConnection
import net.quaritor.xtsocket.utils.Log

/**
 * Bridges a service binding to a waiting coroutine: on connect it stores the binder in the
 * IConnection, resumes any pending continuation with whether a binder arrived, then sends the
 * connect acknowledgement; on disconnect it clears the stored binder.
 */
class RemoteService(private val iConnection: IConnection) : ServiceConnection {

    var continuation: Continuation<Boolean>? = null
    private val TAG = "XTremeSocket"

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

        Log.d(TAG, "onServiceConnected: ")
        iConnection.setBinder(service)

        resumeCoroutine(service != null)

        // Runs after the coroutine is resumed, and whether or not the binder is null.
        iConnection.connectACK()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Log.d(TAG, "onServiceDisconnected: ")
        iConnection.setBinder(null)
    }

    private fun resumeCoroutine(result: Boolean) {
        continuation?.resume(result)
        // Cleared after resuming so a later reconnect does not resume the same continuation twice,
        // which would throw.
        continuation = null
    }
}
