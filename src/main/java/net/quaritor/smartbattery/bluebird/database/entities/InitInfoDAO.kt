/*
 * Gives access to InitInfo rows: insert, update by primary key, and lookup by the consumer's
 * uniqueId. BluebirdApplication.init pairs get with insert or update.
 */
package net.quaritor.smartbattery.bluebird.database.entities

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/** Implemented by InitInfoDAO_Impl, which BluebirdDatabase hands out. */
@Dao
abstract class InitInfoDAO {
    @Insert
    abstract fun insert(initInfo: InitInfo)

    @Update
    abstract fun update(initInfo: InitInfo)

    /**
     * Returns null when no row has this uniqueId.
     */
    @Query("SELECT * FROM InitInfo WHERE uniqueId = :uniqueId")
    abstract fun get(uniqueId: String?): InitInfo?
}
