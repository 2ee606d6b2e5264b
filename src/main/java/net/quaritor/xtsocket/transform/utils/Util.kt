/*
 * Reads install and version facts about the app's own package through PackageManagerCompat, with
 * no flags.
 */
package net.quaritor.xtsocket.transform.utils

import android.content.Context
import android.os.Build

object Util {

    fun getPkgInstallTime(context: Context): Long {
        val pm = PackageManagerCompat(context)
        // firstInstallTime is in epoch milliseconds and stays the same across updates.
        val pi = pm.getPackageInfo(context.packageName,0)
        return pi.firstInstallTime
    }

    fun getAppVersionName(context: Context) : String? {
        return getAppVersionDetails(context).second
    }

    fun getAppVersionDetails(context: Context) : Pair<Int, String?> {
        val pm = PackageManagerCompat(context)
        val pi = pm.getPackageInfo(context.packageName,0)
         // longVersionCode carries versionCodeMajor in its upper 32 bits, and toInt keeps only the
         // lower ones. For example, major 1 and code 5 give 4294967301, which becomes 5.
         val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
             pi.longVersionCode.toInt()
         } else {
             @Suppress("DEPRECATION")
             pi.versionCode
         }
        // versionName is null when the manifest sets none.
        return Pair(code, pi.versionName)
    }

}
