/*
 * Entry point for finding and connecting to socket services exposed by other installed apps.
 * Discovery queries the services that match the package visibility intent, reading each app's
 * metadata to get its host and type. Results are keyed by package name, with the caller's own
 * package removed. Connecting refuses the caller's own package and builds a fresh IpcConnection on
 * each call.
 */
package net.quaritor.xtsocket.ipc.controllers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import net.quaritor.xtsocket.error.exceptions.InvalidPackageName
import net.quaritor.xtsocket.ipc.interfaces.Ipc
import net.quaritor.xtsocket.ipc.interfaces.IpcService
import net.quaritor.xtsocket.ipc.model.Consumer
import net.quaritor.xtsocket.ipc.model.Socket
import net.quaritor.xtsocket.ipc.services.ConnectionService
import net.quaritor.xtsocket.ipc.utils.Constants
import net.quaritor.xtsocket.transform.feature.FeatureBuilder

object XTSocket {

    @Throws(InvalidPackageName::class)
    private fun connect(context: Context, to: String, ipcService: IpcService): Boolean{
        if (to == context.packageName) throw InvalidPackageName()
        return IpcConnection().connect(context, to, ipcService)
    }

    @Throws(InvalidPackageName::class)
    suspend fun connect(context: Context, to: String): Ipc? {
        if (to == context.packageName) throw InvalidPackageName()
        return IpcConnection().connect(context, to)
    }
    /**
     * associate keeps the last entry for a duplicate package, and the trailing minus drops the own
     * package so an app never discovers itself.
     */
    fun discover(context: Context) = getResolveInfo(context).associate { info->
        val metaData = info.serviceInfo.applicationInfo.metaData
        val pack = info.serviceInfo.packageName
        pack to Socket(pack, FeatureBuilder.getHost(context, metaData), FeatureBuilder.getType(context, metaData))
    } - context.packageName

    fun discover(context: Context, socketHost: String, socketType: String) = getResolveInfo(context).associate { info->
        val metaData = info.serviceInfo.applicationInfo.metaData
        // Host and type must both match. For example, a service with the requested host but
        // another type is mapped to the own package key and discarded.
        if (!(FeatureBuilder.getHost(context, metaData)==socketHost && FeatureBuilder.getType(context, metaData)==socketType)) {
            // Non-matching services map to the own package, which is removed below
            return@associate context.packageName to Socket(context.packageName,null,null)
        }
        val pack = info.serviceInfo.packageName
        pack to Socket(pack, socketHost, socketType)
    } - context.packageName

    private fun getResolveInfo(context: Context): List<ResolveInfo> = context.packageManager.queryIntentServices(Intent(Constants.PACKAGE_VISIBILITY), PackageManager.GET_META_DATA)


    /**
     * Returns the connection service's shared consumers map directly, the same map Event iterates
     * when publishing.
     */
    fun getActiveSessions(): Map<String, Consumer> = ConnectionService.consumers

    fun getSocketVersionName() = "1.1.20"

    const val XTS_CONNECTED = "soti.xtsocket.ipc.conn.CONNECTED"
    const val XTS_DISCONNECTED = "soti.xtsocket.ipc.conn.DISCONNECTED"
    const val PACKAGE_NAME = "PACKAGE_NAME"

}
