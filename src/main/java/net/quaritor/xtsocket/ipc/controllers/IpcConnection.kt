/*
 * Client-side handle for one connection to a remote socket service, implementing Ipc by delegating
 * to a ConnectionController. Either connect overload records the caller's own package name, which
 * every later consumer-scoped call passes as the consumer id, so connect must run before
 * registering or requesting. Request methods fetch the current IRequest from the controller on
 * each call and return null without contacting the service when none is available.
 */
package net.quaritor.xtsocket.ipc.controllers

import android.content.Context
import android.os.RemoteException
import net.quaritor.xtsocket.ipc.IRequest
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.ipc.interfaces.Ipc
import net.quaritor.xtsocket.ipc.interfaces.IpcService
import net.quaritor.xtsocket.ipc.model.Request
import net.quaritor.xtsocket.ipc.model.XTSResponse
import org.json.JSONObject

class IpcConnection : Ipc {

    private val connectionController: ConnectionController = ConnectionController()
    private var consumer = ""

    fun connect(context: Context, packageName: String, ipcService: IpcService) : Boolean {
        this.consumer = context.packageName
        return this.connectionController.connectService(context, packageName, ipcService, this)
    }

    suspend fun connect(context: Context, packageName: String): Ipc? {
        this.consumer = context.packageName
        // The suspending variant returns this connection only on success, so callers get a null
        // Ipc rather than a false flag.
        return if (this.connectionController.connectService(context, packageName)) this else null
    }

    @Throws(RemoteException::class)
    override fun disconnect(ipcService: IpcService) {
        // Both overloads acknowledge first and then disconnect; a RemoteException thrown by the
        // acknowledgement propagates and skips the disconnect.
        this.connectionController.disconnectACK()
        this.connectionController.disconnectService(ipcService)
    }
    @Throws(RemoteException::class)
    override fun disconnect() : Boolean {
        this.connectionController.disconnectACK()
        return this.connectionController.disconnectService()
    }
    @Throws(RemoteException::class)
    override fun registerEventReceiver(iResponse: IResponse) =
        this.connectionController.registerCallBack(this.consumer, iResponse)

    @Throws(RemoteException::class)
    override fun unregisterEventReceiver() {
        this.connectionController.unregisterCallBack(this.consumer)
    }

    @Throws(RemoteException::class)
    override fun getSchema(): XTSResponse? = this.iRequest()?.getSchema()

    @Throws(RemoteException::class)
    override fun subscribe(values: List<String>) = this.iRequest()?.subscribe(this.consumer, values)

    @Throws(RemoteException::class)
    override fun getInfo(attributes: List<Request>) = this.iRequest()?.getInfo(this.consumer, attributes)

    @Throws(RemoteException::class)
    override fun requestData(requests: List<Request>) = this.iRequest()?.requestData(this.consumer, requests)

    /**
     * The JSON parameters cross the IPC boundary in their string form.
     */
    @Throws(RemoteException::class)
    override fun init(parameters: JSONObject) = this.iRequest()?.init(this.consumer, parameters.toString())

    private fun iRequest() : IRequest? = this.connectionController.getRequest()
}
