/*
 * Shared string keys: the schema fields stored in preferences, a package-visibility intent name,
 * and the shared-preferences file name.
 */
package net.quaritor.xtsocket.ipc.utils

object Constants {
    const val SCHEMA_HASH: String = "schemaHash"
    const val SCHEMA_VERSION: String = "schemaVersion"
    const val SCHEMA_DETAILS: String = "schemaDetails"
    const val PACKAGE_VISIBILITY: String = "net.quaritor.xtsocket.intent.PACKAGE_VISIBILITY"
    const val PREF_NAME: String = "XTSocketSharedPref"
}
