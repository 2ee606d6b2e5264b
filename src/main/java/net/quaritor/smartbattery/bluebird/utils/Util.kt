/*
 * Groups helpers that all work on BluebirdApplication.instance. They build a socket identifier
 * from manifest metadata, read the app version name, toggle MainActivity's enabled state and
 * format string resources. getSockInfo reads the application metadata bundle through
 * PackageManagerCompat. It looks up host and type under keys taken from string resources.
 */
package net.quaritor.smartbattery.bluebird.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import net.quaritor.smartbattery.bluebird.BluebirdApplication
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.ui.MainActivity
import net.quaritor.xtsocket.error.build.MetadataNotFoundException
import net.quaritor.xtsocket.ipc.controllers.XTSocket

object Util {

    private const val colon = ":"
    private const val dot = "."

    /**
     * Result has the form host.type:version; host "a", type "b" and socket version "1" give
     * "a.b:1".
     */
    fun getSockInfo(): String {
        val context = BluebirdApplication.instance
        val metaData = getMetadataBundle(context)

        val host = getHost(context, metaData)
        // A missing metadata bundle or missing key both yield null here, raising
        // MetadataNotFoundException named after the absent key.
        if (host == null) {
            throw MetadataNotFoundException(BluebirdApplication.instance.resources.getString(R.string.host)  )
        }
        val type = getType(context, metaData)
        if (type == null) {
            throw MetadataNotFoundException(BluebirdApplication.instance.resources.getString(R.string.type))
        }
        return host.plus(dot).plus(type).plus(colon).plus(XTSocket.getSocketVersionName())
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getMetadataBundle(context: Context): Bundle? {
        return PackageManagerCompat(context).getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData
    }

    private fun getHost(context: Context, metaData: Bundle?) : String? {
        return metaData?.getString(context.resources.getString(R.string.host))
    }

    private fun getType(context: Context, metaData: Bundle?) : String? {
        return metaData?.getString(context.resources.getString(R.string.type))
    }

    fun getAppVersionName(): String? {
        val context = BluebirdApplication.instance
        return PackageManagerCompat(context).getPackageInfo(context.packageName, 0).versionName
    }

    /**
     * Disabling or enabling the MainActivity component changes whether it is offered by the
     * launcher; DONT_KILL_APP keeps the running process alive during the switch.
     */
    fun appInLauncher(hide: Boolean) {
        val componentFlag =
            if (hide) PackageManager.COMPONENT_ENABLED_STATE_DISABLED else PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        val context = BluebirdApplication.instance
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, MainActivity::class.java),
            componentFlag,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * key is a string resource id whose single format argument receives value.
     */
    fun getResource(key: Int, value: Any): String {
        return BluebirdApplication.instance.getString(key, value)
    }
}
