/*
 * Room database holding the SchemaDetails and Subscriber tables, with List<String> columns stored
 * through ListConverter. getInstance builds one shared instance on the first call, at a path from
 * FileUtil, and returns that same instance afterwards, so any later context argument is ignored.
 */
package net.quaritor.xtsocket.transform.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import net.quaritor.xtsocket.transform.XTSApplication
import net.quaritor.xtsocket.transform.database.converters.ListConverter
import net.quaritor.xtsocket.transform.database.models.SchemaDetails
import net.quaritor.xtsocket.transform.database.models.SchemaDetailsDAO
import net.quaritor.xtsocket.transform.database.models.Subscriber
import net.quaritor.xtsocket.transform.database.models.SubscriberDAO
import net.quaritor.xtsocket.transform.utils.FileUtil

@Database(entities = [SchemaDetails::class, Subscriber::class], version = 2, exportSchema = false)
@TypeConverters(ListConverter::class)
abstract class XTSDatabase : RoomDatabase() {

    abstract fun schemaDetailsDAO(): SchemaDetailsDAO

    abstract fun subscriberDAO(): SubscriberDAO

    companion object {
        @Volatile
        private lateinit var xtsDatabase: XTSDatabase

        fun getInstance(context: Context = XTSApplication.instance.context): XTSDatabase {
            // The check outside the lock skips locking once the database is built. The check
            // inside the lock stops two threads that both saw it uninitialized from building two
            // databases.
            if (!::xtsDatabase.isInitialized)
                synchronized(this) {
                    // With a destructive fallback, a version change that has no migration drops
                    // and recreates the tables, losing the stored rows.
                    if (!::xtsDatabase.isInitialized) xtsDatabase = Room.databaseBuilder(
                        context.applicationContext,
                        XTSDatabase::class.java,
                        getDbPath(context)
                    ).fallbackToDestructiveMigration().build()
                }
            return xtsDatabase
        }

        private fun getDbPath(context: Context) =
            FileUtil(context).getXTSFile("xtsocket_database.db").getPath()
    }
}
