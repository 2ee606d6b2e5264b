/*
 * Lets callers look up ApplicationInfo and PackageInfo with plain Int flags on any API level. Each
 * public method checks SDK_INT at run time and dispatches to a private variant. On API 33
 * (Tiramisu) and later, the flags are widened to Long and wrapped in the typed flag objects. Older
 * versions call the Int overloads, which API 33 deprecates. An unknown package name surfaces as
 * PackageManager.NameNotFoundException from the platform call.
 */
package net.quaritor.smartbattery.bluebird.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi

class PackageManagerCompat(val context: Context) {

    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationInfoApi33(packageName, flags)
        } else {
            getApplicationInfoApi1(packageName, flags)
        }
    }

    fun getPackageInfo(packageName: String, flags: Int) : PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfoApi33(packageName, flags)
        } else {
            getPackageInfoApi1(packageName, flags)
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getApplicationInfoApi33(packageName: String, flags: Int): ApplicationInfo {
        return context.packageManager.getApplicationInfo(
            packageName,
            PackageManager.ApplicationInfoFlags.of(flags.toLong())
        )
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun getApplicationInfoApi1(packageName: String, flags: Int): ApplicationInfo {
        return context.packageManager.getApplicationInfo(packageName, flags)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun getPackageInfoApi33(packageName: String, flags: Int) : PackageInfo {
        return context.packageManager.getPackageInfo(packageName,
            PackageManager.PackageInfoFlags.of(flags.toLong())
        )
    }

    private fun getPackageInfoApi1(packageName: String, flags: Int) : PackageInfo {
        return context.packageManager.getPackageInfo(packageName, flags)
    }
}
