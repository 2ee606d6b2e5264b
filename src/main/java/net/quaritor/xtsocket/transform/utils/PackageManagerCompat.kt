/*
 * Wraps PackageManager lookups so callers pass an int flags value on every API level. On TIRAMISU
 * and later, the int is widened to long and wrapped in the ApplicationInfoFlags or
 * PackageInfoFlags type the newer overloads take. Earlier releases use the int overloads. The
 * version check lives in the public methods, so each private helper is reached only from its
 * matching branch.
 */
package net.quaritor.xtsocket.transform.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi

class PackageManagerCompat(val context: Context) {
    /**
     * An unknown package makes PackageManager throw NameNotFoundException, which is not caught
     * here and reaches the caller.
     */
    fun getApplicationInfo(packageName: String, flags: Int): ApplicationInfo = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> applicationInfoApi33(packageName, flags)
        else -> applicationInfoApi1(packageName, flags)
    }

    fun getPackageInfo(packageName: String, flags: Int): PackageInfo = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> packageInfoApi33(packageName, flags)
        else -> packageInfoApi1(packageName, flags)
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    @Suppress("DEPRECATION")
    private fun applicationInfoApi33(packageName: String, flags: Int): ApplicationInfo =
        context.packageManager.getApplicationInfo(
            packageName,
            PackageManager.ApplicationInfoFlags.of(flags.toLong())
        )

    @Suppress("DEPRECATION")
    private fun applicationInfoApi1(packageName: String, flags: Int): ApplicationInfo =
        context.packageManager.getApplicationInfo(packageName, flags)

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun packageInfoApi33(packageName: String, flags: Int): PackageInfo =
        context.packageManager.getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(flags.toLong())
        )

    private fun packageInfoApi1(packageName: String, flags: Int): PackageInfo =
        context.packageManager.getPackageInfo(packageName, flags)
}
