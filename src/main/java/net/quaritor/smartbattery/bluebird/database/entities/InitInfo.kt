package net.quaritor.smartbattery.bluebird.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The init parameters that a consumer sent, as JSON text. */
@Entity
class InitInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val uniqueId: String?,
    val parameters: String?
)
