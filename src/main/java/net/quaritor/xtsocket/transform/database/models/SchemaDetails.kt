/*
 * Stored schema hash and version. The id defaults to 0, which is the row the DAO reads and checks.
 */
package net.quaritor.xtsocket.transform.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class SchemaDetails(
    @PrimaryKey
    var id: Int = 0,
    @ColumnInfo(name = "schemaHash")
    val schemaHash: Int,
    @ColumnInfo(name = "schemaVersion")
    val schemaVersion: Int
)
