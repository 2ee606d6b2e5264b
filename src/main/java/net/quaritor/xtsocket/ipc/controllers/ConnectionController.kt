/*
 * Binds this client to ConnectionService in a target package and exposes the resulting binder as
 * an IRequest for remote calls. A connectService overload must run first, since bindService
 * force-unwraps the stored context and packageName. The suspend overload parks its continuation on
 * remoteService, the connection object passed to bindService. Each setBinder call, including the
 * null on disconnect, notifies ipcService with onConnected or onDisconnected. Registration and ACK
 * calls are skipped silently while no binder is held.
 */
package net.quaritor.xtsocket.ipc.controllers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import net.quaritor.xtsocket.error.XTSStatus
import net.quaritor.xtsocket.ipc.IRequest
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.ipc.interfaces.IConnection
import net.quaritor.xtsocket.ipc.interfaces.Ipc
import net.quaritor.xtsocket.ipc.interfaces.IpcService
import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.ipc.model.XTSResponse
import net.quaritor.xtsocket.ipc.services.RemoteService
import net.quaritor.xtsocket.utils.Log

internal class ConnectionController : IConnection {
    private val TAG = "XTremeSocket"

    /**
     * Same instance is used for binding and unbinding, and it carries the pending continuation.
     */
    private var remoteService: RemoteService = RemoteService(this)
    private var context: Context? = null
    private var packageName: String? = null
    private var iBinder: IBinder? = null
    private var ipcService: IpcService? = null
    private var ipc: Ipc? = null

    @SuppressLint("WrongConstant")
    fun connectService(context: Context, packageName: String, ipcService: IpcService, ipc: Ipc): Boolean {
        Log.d(TAG, "connectService async: ")

        // The application context keeps the binding from being tied to a shorter-lived component.
        this.context = context.applicationContext
        this.packageName = packageName
        this.ipcService = ipcService
        this.ipc = ipc

        return bindService()
    }

    /**
     *  Binds the service and suspends until the connection result is delivered
     */
    @SuppressLint("WrongConstant")
    suspend fun connectService(context: Context, packageName: String): Boolean {
        Log.d(TAG, "connectService: ")
        this.context = context.applicationContext
        this.packageName = packageName

        // This overload leaves ipcService and ipc as set by any earlier call, so callbacks still
        // go there.
        return bindServiceAndWait()
    }

    fun disconnectService(ipcService: IpcService? = null): Boolean {
        Log.d(TAG, "disconnectService: async")

        // Replacing ipcService before setBinder(null) sends the disconnect callback to the new
        // listener, or to none with the default null.
        this.ipcService = ipcService
        try {
            context?.unbindService(remoteService)
            setBinder(null)
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "disconnectService: IllegalArgumentException")
        }
        return true
    }

    private suspend fun bindServiceAndWait(): Boolean  = suspendCoroutine { continuation ->
        Log.d(TAG, "bindServiceAndWait: ")

        // Stored before binding so a connection result arriving right away can find and resume it.
        remoteService.continuation = continuation

        // A false bind means no connection result will come, so the coroutine is resumed here
        // instead of hanging.
        if(!bindService()) {
            remoteService.continuation = null
            continuation.resume(false)
        }
    }

    @SuppressLint("WrongConstant")
    private fun bindService(): Boolean {
        Log.d(TAG, "bindService:")

        val intent = Intent().apply {
            setClassName(
                packageName!!,
                "net.quaritor.xtsocket.ipc.services.ConnectionService"
            )
        }
        // BIND_AUTO_CREATE starts the service if it is not running; false means the service could
        // not be found or bound.
        return context!!.bindService(intent, remoteService, Context.BIND_AUTO_CREATE)
    }

    override fun getBinder() : IBinder?{
        return iBinder
    }

    override fun setBinder(iBinder: IBinder?) {
        Log.d(TAG, "setBinder: $iBinder")
        this.iBinder = iBinder
        sendCallBack()
    }

    override fun connectACK() {
        getRequest()?.connectACK(Consumer(context?.packageName!!, Binder()))
    }

    @Throws(RemoteException::class)
    override fun disconnectACK() {
        getRequest()?.disconnectACK(context?.packageName!!)
    }

    fun getRequest(): IRequest? {
        // Null when not bound, which makes every caller's request a no-op.
        if (iBinder == null)
            return null
        return IRequest.Stub.asInterface(iBinder)
    }

    private fun sendCallBack() {
        try {
            ipcService?.apply {
                if (iBinder == null) {
                    onDisconnected(packageName!!)
                } else {
                    onConnected(packageName!!, ipc!!)
                }
            }
        } catch (e: DeadObjectException) {
            ipcService = null
            e.printStackTrace()
        }
    }

    @Throws(RemoteException::class)
    fun registerCallBack(uniqueId: String, iResponse: IResponse): Boolean {
        Log.d(TAG, "registerCallBack: ")
        val xtsResponse = getRequest()?.registerCallBack(uniqueId, iResponse)
        // False when not bound, when the remote returns null, or when its status is anything but
        // SUCCESS.
        return (xtsResponse != null && xtsResponse.status == XTSStatus.SUCCESS.code)
    }

    @Throws(RemoteException::class)
    fun unregisterCallBack(uniqueId: String) {
        Log.d(TAG, "unregisterCallBack: ")
        getRequest()?.unregisterCallBack(uniqueId)
    }

}
