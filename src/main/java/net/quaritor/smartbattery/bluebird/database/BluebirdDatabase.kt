/*
 * Provides the app's Room database, which has a single InitInfo table. A process-wide instance is
 * built lazily on first use. Its file sits in noBackupFilesDir under the name in the db_file
 * string resource.
 */
package net.quaritor.smartbattery.bluebird.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import java.io.File
import net.quaritor.smartbattery.bluebird.R
import net.quaritor.smartbattery.bluebird.database.entities.InitInfo
import net.quaritor.smartbattery.bluebird.database.entities.InitInfoDAO
import net.quaritor.smartbattery.bluebird.database.entities.InitInfoDAO_Impl

@Database(entities = [InitInfo::class], version = 1, exportSchema = false)
abstract class BluebirdDatabase : RoomDatabase() {

    // InitInfoDAO_Impl is given code: Room generates no DAO for this database
    fun initInfoDAO(): InitInfoDAO = InitInfoDAO_Impl(this)

    companion object {
        @Volatile
        private var database: BluebirdDatabase? = null

        // Uses double-checked locking. The volatile field is read without a lock, then checked
        // again under the lock, so only one instance is ever built. applicationContext keeps a
        // caller's Activity from being held.
        fun getInstance(context: Context): BluebirdDatabase = database ?: synchronized(this) {
            database ?: Room.databaseBuilder(
                context.applicationContext,
                BluebirdDatabase::class.java,
                File(context.noBackupFilesDir, context.getString(R.string.db_file)).path
            ).build().also { database = it }
        }
    }
}
