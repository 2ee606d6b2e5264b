/*
 * Subscriber row keyed by unique_id. Its features are stored as one JSON text column.
 */
package net.quaritor.xtsocket.transform.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Subscriber(
    @PrimaryKey @ColumnInfo(name = "unique_id")
    val uniqueId: String,
    val features: List<String>
)
