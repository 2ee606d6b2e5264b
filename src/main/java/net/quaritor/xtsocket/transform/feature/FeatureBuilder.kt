/*
 * Fills in the shared XTSApplication instance during setup, starting with the context in the
 * constructor. Subclasses call the protected steps to store a schema version, a feature list,
 * manifest host and type, and a callback; each step writes into that instance or throws.
 * verifyBuild then checks four flags on the instance. Schema files in the XTS directory are
 * matched by BaseSchema.schemaNameRegex, and its first group is read as a version, which is used
 * both to refuse a lower version and to delete older files.
 */
package net.quaritor.xtsocket.transform.feature

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import net.quaritor.xtsocket.R
import net.quaritor.xtsocket.error.build.CallbackNotFoundException
import net.quaritor.xtsocket.error.build.MetadataNotFoundException
import net.quaritor.xtsocket.error.exceptions.SchemaException
import net.quaritor.xtsocket.error.schema.build.DuplicateElementException
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.interfaces.IFeature
import net.quaritor.xtsocket.transform.models.Feature
import net.quaritor.xtsocket.transform.schema.BaseSchema
import net.quaritor.xtsocket.transform.utils.FileUtil
import net.quaritor.xtsocket.transform.utils.PackageManagerCompat
import net.quaritor.xtsocket.transform.utils.Util

abstract class FeatureBuilder(private val context: Context) {

    private val app: XTSApplication = XTSApplication.instance

    init {
        app.context = context
    }

    /**
     * Throws for zero or negative versions and for any version below one found in a schema file
     * name; e.g. with a file at version 3, version 2 throws while 3 or 4 is stored.
     */
    protected fun processVersion(version: Int) {
        if (version <= 0) {
            throw SchemaException(context.getString(R.string.error_version_not_initialized))
        }

        if (!isVersionUpgraded(version)) {
            throw SchemaException(context.getString(R.string.error_version_update))
        }
        app.version = version
    }

    /**
     * Throws when any name occurs more than once and lists those names; e.g. names a, b, a throw
     * with [a].
     */
    protected fun processDataList(dataList: List<Feature>) {
        val duplicates = getDuplicates(dataList)
        if (duplicates.isNotEmpty()) {
            throw DuplicateElementException("$duplicates")
        }

        // Remove duplicates from the original list
        val uniqueFeatures = dataList
                .distinctBy { it.name }
                .toMutableList()

        app.features = uniqueFeatures
    }

    /**
     * Reads host and type from the manifest metadata and throws when either is absent; e.g. host
     * h, type t and app version name 1.0 give socketInfo h.t:1.0.
     */
    protected fun processMetadata() {
        val metadata = getMetadataBundle();
        val host = getHost(context, metadata)
                ?: throw MetadataNotFoundException(context.resources.getString(R.string.host))
        // If the type lookup below throws, socketInfo is left holding only the host.
        app.socketInfo = host
        val type = getType(context, metadata)
                ?: throw MetadataNotFoundException(context.resources.getString(R.string.type))
        //make socketInfo unique by adding type and version
        app.socketInfo = app.socketInfo + dot + type + colon + Util.getAppVersionName(context)

    }

    protected fun processCallback(iFeature: IFeature) {
        app.iFeature = iFeature
    }

    /**
     * Checks the flags in this order and throws for the first one that is unset, so a missing
     * version is reported before the rest; otherwise returns true.
     */
    protected fun verifyBuild(): Boolean {
        if (!app.isVersionInitialized) {
            throw SchemaException(context.getString(R.string.error_version_not_initialized))
        }
        if (!app.isFeaturesAdvertised) {
            throw SchemaException(context.getString(R.string.error_features_not_advertised))
        }
        if (!app.isMetadataInitialized) {
            throw MetadataNotFoundException(context.getString(R.string.meta_data_not_initialized))
        }
        if (!app.isCallbackRegistered) {
            throw CallbackNotFoundException(context.getString(R.string.error_callback_not_registered))
        }
        return true
    }

    companion object {
        private const val dot = "."
        private const val colon = ":"
        /**
         * Uses the string resource's text as the key; returns null for a null bundle or a missing
         * key.
         */
        fun getHost(context: Context, metadata: Bundle?): String? {
            return metadata?.getString(context.resources.getString(R.string.host))
        }

        fun getType(context: Context, metadata: Bundle?): String? {
            return metadata?.getString(context.resources.getString(R.string.type))
        }

        fun getMetadataBundle(context: Context): Bundle? {
            val packageManager = PackageManagerCompat(context)
            val packageName = context.packageName
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        }
    }

    /**
     * Returns false as soon as a schema file carries a version greater than the requested one;
     * names that don't match are skipped, and a null listing counts as upgraded.
     */
    private fun isVersionUpgraded(version: Int): Boolean {
        val files = FileUtil(context).getXTSDir().listFiles()
        files?.let {
            for (file in files) {
                val match = BaseSchema.schemaNameRegex.find(file.name)
                match?.let {
                    val fileVersion = Integer.parseInt(it.groupValues[1])
                    if (fileVersion > version) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Compares against app.version, so it only works as intended after processVersion stored the
     * new value; e.g. with version 4, files at 2 and 3 are deleted and 4 is kept.
     */
    protected fun removeOldSchemaFiles() {
        val files = FileUtil(context).getXTSDir().listFiles()
        files?.let {
            for (file in files) {
                val match = BaseSchema.schemaNameRegex.find(file.name)
                match?.let {
                    // version number captured by the schema file name pattern
                    val fileVersion = Integer.parseInt(it.groupValues[1])
                    if (fileVersion < app.version) {
                        file.delete()
                    }
                }
            }
        }
    }

    /**
     * Counts each name and keeps those seen more than once; an empty list gives an empty set.
     */
    private fun getDuplicates(list: List<Feature>): Set<String> {
        // Convert list to a frequency map
        val frequencyMap = list.groupingBy { it.name }.eachCount()

        // Filter for names that appear more than once
        return frequencyMap.filter { it.value > 1 }.keys
    }

    private fun getMetadataBundle(): Bundle? {
        val packageManager = PackageManagerCompat(context)
        val packageName = context.packageName
        return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }

}
