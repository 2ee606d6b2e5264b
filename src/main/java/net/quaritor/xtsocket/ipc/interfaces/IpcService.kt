/*
 * Callback contract told, by package name, when an Ipc connects or disconnects.
 */
package net.quaritor.xtsocket.ipc.interfaces

interface IpcService {

    fun onConnected(packageName: String, ipc: Ipc)
    fun onDisconnected(packageName: String)
}
