/*
 * Reads, writes and deletes Subscriber rows by unique_id, and merges the features of all
 * subscribers into one list.
 */
package net.quaritor.xtsocket.transform.database.models

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
abstract class SubscriberDAO {

    @Query("select * from Subscriber where unique_id = :uniqueId")
    abstract fun get(uniqueId: String): Subscriber

    @Query("select * from Subscriber")
    abstract fun getAll(): List<Subscriber>

    @Query("delete from Subscriber where unique_id = :uniqueId")
    abstract fun delete(uniqueId: String)

    @Insert
    abstract fun insert(subscriber: Subscriber)

    @Update
    abstract fun update(subscriber: Subscriber)

    @Query("select exists(select 1 from Subscriber where unique_id = :uniqueId limit 1)")
    abstract fun exists(uniqueId: String): Boolean

    /**
     * Choosing update or insert by unique_id avoids the primary-key conflict that a plain insert
     * would raise for an existing subscriber.
     */
    open fun updateOrInsert(subscriber: Subscriber) {
        if (exists(subscriber.uniqueId))
            update(subscriber)
        else
            insert(subscriber)
    }

    /**
     * Example: features [a,b] and [b,c] flatten to [a,b,b,c]. Then distinct keeps the first
     * occurrence of each, giving [a,b,c].
     */
    fun getSubscribedFeatures(): List<String> =
        getAll().map(Subscriber::features).flatten().distinct()
}
