/*
 * Room converters that store a List<String> as JSON array text in one column and read it back. For
 * example, listOf("a","b") is stored as ["a","b"].
 */
package net.quaritor.xtsocket.transform.database.converters

import androidx.room.TypeConverter
import org.json.JSONArray

class ListConverter {
    @TypeConverter
    fun jsonStringToList(json: String): List<String> {
        val jsonArray = JSONArray(json)
        val list = ArrayList<String>()
        for (i in 0 until jsonArray.length())
            list.add(jsonArray.getString(i))
        return list
    }

    @TypeConverter
    fun listToJsonString(list: List<String>) = JSONArray(list).toString()
}
