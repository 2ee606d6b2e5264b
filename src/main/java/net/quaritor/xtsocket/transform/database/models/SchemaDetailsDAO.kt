/*
 * Reads and writes the SchemaDetails row with id 0. updateOrInsert calls exists first, then
 * chooses update when that row is present and insert when it is absent.
 */
package net.quaritor.xtsocket.transform.database.models

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
abstract class SchemaDetailsDAO {

    @Query("select * from SchemaDetails where id = 0")
    abstract suspend fun get(): SchemaDetails

    @Insert
    abstract fun insert(schemaDetails: SchemaDetails)

    @Update
    abstract fun update(schemaDetails: SchemaDetails)

    @Query("select exists(select id from SchemaDetails where id = 0)")
    abstract fun exists(): Boolean

    open fun updateOrInsert(schemaDetails: SchemaDetails) {
        if (exists())
            update(schemaDetails)
        else
            insert(schemaDetails)
    }
}
