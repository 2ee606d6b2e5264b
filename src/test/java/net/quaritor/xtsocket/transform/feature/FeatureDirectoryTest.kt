/*
 * Builds feature directories from a version and a list of features, then checks what the build
 * saves and what it refuses. It covers the schema JSON and config files in noBackupFilesDir, the
 * version and hash in preferences, the version and duplicate checks, the required manifest
 * metadata, reuse of a saved schema and removal of older schema files.
 */
package net.quaritor.xtsocket.transform.feature

import android.content.pm.PackageManager
import java.io.File
import net.quaritor.smartbattery.bluebird.BluebirdApplication
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.utils.Util
import net.quaritor.testing.TestProcess
import net.quaritor.xtsocket.error.build.MetadataNotFoundException
import net.quaritor.xtsocket.error.exceptions.SchemaException
import net.quaritor.xtsocket.error.schema.build.DuplicateElementException
import net.quaritor.xtsocket.pref.PrefUtil
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.enums.FeatureType.EVENT
import net.quaritor.xtsocket.transform.enums.FeatureType.POLL
import net.quaritor.xtsocket.transform.enums.ReturnType.INTEGER
import net.quaritor.xtsocket.transform.enums.ReturnType.STRING
import net.quaritor.xtsocket.transform.models.Feature
import net.quaritor.xtsocket.transform.schema.BaseSchema
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureDirectoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val dir = app.noBackupFilesDir
    private val charge = Feature("charge", EVENT, INTEGER)
    private val serial = Feature("serial", POLL, STRING)

    @After
    fun end() = TestProcess.end()

    /**
     * Later builds in the same test see what earlier ones saved, which the version and reuse tests
     * rely on.
     */
    private fun build(version: Int, vararg features: Feature) = FeatureDirectory.Builder(app)
        .version(version).advertiseDataList(features.toList()).build(BluebirdApplication.instance)

    @Test
    fun buildsAndSavesTheSchema() {
        build(2, charge, serial)

        val schema = XTSApplication.instance.jsonSchema
        assertEquals("EVENT", schema.getJSONObject("charge").getString("featureType"))
        assertEquals("STRING", schema.getJSONObject("serial").getString("returnType"))
        // The saved file holds exactly the schema text and is named after the version.
        assertEquals(schema.toString(), File(dir, "schema_v2.json").readText())
        assertTrue(File(dir, "xtsConfig.json").exists())
        assertEquals(2, PrefUtil.schemaVersion)
        // The stored hash is the same one BaseSchema computes from the two features.
        assertEquals(BaseSchema().getHashCode(listOf(charge, serial)), PrefUtil.schemaHash)
        assertEquals("smartbattery.bluebird:1.0.4", XTSApplication.instance.socketInfo)
    }

    @Test
    fun refusesBadVersionsAndDuplicates() {
        val zero = assertThrows(SchemaException::class.java) { build(0, charge) }
        // Version 0 counts as not set.
        assertEquals(app.getString(R.string.error_version_not_initialized), zero.message)

        build(3, charge)
        // After version 3 is saved, building version 2 is a downgrade and is refused.
        val lower = assertThrows(SchemaException::class.java) { build(2, charge) }
        assertEquals(app.getString(R.string.error_version_update), lower.message)

        val twice = assertThrows(DuplicateElementException::class.java) { build(3, charge, serial, charge) }
        // The message names the repeated feature in brackets.
        assertEquals("[charge]", twice.message)
    }

    @Test
    fun missingMetadataIsRefused() {
        // Removes the xts.type entry from the app's manifest metadata, then checks that it is
        // really gone.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.remove("xts.type")
        assertEquals(null, app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("xts.type"))

        // The exception's message is the missing key.
        assertEquals("xts.type", assertThrows(MetadataNotFoundException::class.java) { build(2, charge) }.message)
        assertThrows(MetadataNotFoundException::class.java) { Util.getSockInfo() }
    }

    @Test
    fun reusesTheSavedSchemaAndRefusesAChangedOne() {
        build(2, charge)
        // the saved file is what a second build of the same features loads
        File(dir, "schema_v2.json").writeText("""{"charge":{"featureType":"EVENT","returnType":"LONG"}}""")
        // With the same features at the same version, the build loads the saved file, so the
        // edited LONG return type shows.
        build(2, charge)
        assertEquals("LONG", XTSApplication.instance.jsonSchema.getJSONObject("charge").getString("returnType"))

        // New features under an unchanged version do not match the saved schema and are refused.
        assertThrows(SchemaException::class.java) { build(2, charge, serial) }
    }

    @Test
    fun aHigherVersionRemovesOlderSchemaFiles() {
        build(2, charge)
        build(3, charge, serial)

        assertFalse(File(dir, "schema_v1.json").exists())
        // Version 3 removes the version 2 file, and no version 1 file exists either.
        assertFalse(File(dir, "schema_v2.json").exists())
        assertTrue(File(dir, "schema_v3.json").exists())
    }

    @Test
    fun theHashOfTheSameFeaturesIsTheSameInEveryProcess() {
        // String.hashCode of the schema text is fixed by the JVM for the given characters, so this
        // value holds in every process.
        assertEquals(-1431901732, BaseSchema().getHashCode(listOf(charge, serial)))
    }
}
