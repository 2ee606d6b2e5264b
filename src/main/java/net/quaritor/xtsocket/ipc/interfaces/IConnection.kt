/*
 * Contract for an object that holds the bound service binder and sends connect and disconnect
 * acknowledgements.
 */
package net.quaritor.xtsocket.ipc.interfaces

import android.os.IBinder
import android.os.RemoteException

interface IConnection {
    fun getBinder(): IBinder?
    fun setBinder(iBinder: IBinder?)
    fun connectACK()
    @Throws(RemoteException::class)
    fun disconnectACK()
}
