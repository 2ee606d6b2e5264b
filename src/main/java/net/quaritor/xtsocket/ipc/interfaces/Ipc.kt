/*
 * Declares the calls a consumer makes on its session with a provider's socket, each of which may
 * throw RemoteException. Single answers come back as nullable XTSResponse values, and requestData
 * returns them keyed by feature name. registerEventReceiver supplies the callback that receives
 * events, and unregisterEventReceiver clears it. There are two disconnect overloads: one takes an
 * IpcService, and the other returns a Boolean.
 */
package net.quaritor.xtsocket.ipc.interfaces

import android.os.RemoteException
import net.quaritor.xtsocket.ipc.IResponse
import net.quaritor.xtsocket.ipc.model.Request
import net.quaritor.xtsocket.ipc.model.XTSResponse
import org.json.JSONObject

/** A consumer's session with a provider's socket. */
interface Ipc {
    @Throws(RemoteException::class)
    fun disconnect(ipcService: IpcService)
    @Throws(RemoteException::class)
    fun disconnect(): Boolean
    @Throws(RemoteException::class)
    fun registerEventReceiver(iResponse: IResponse): Boolean
    @Throws(RemoteException::class)
    fun unregisterEventReceiver()
    @Throws(RemoteException::class)
    fun getSchema(): XTSResponse?
    @Throws(RemoteException::class)
    fun subscribe(values: List<String>): XTSResponse?
    @Throws(RemoteException::class)
    fun getInfo(attributes: List<Request>): XTSResponse?
    @Throws(RemoteException::class)
    fun requestData(requests: List<Request>): Map<String, XTSResponse>?
    @Throws(RemoteException::class)
    fun init(parameters: JSONObject): XTSResponse?
}
