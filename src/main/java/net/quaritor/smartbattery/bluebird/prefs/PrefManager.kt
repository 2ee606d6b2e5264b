/*
 * Wraps one private SharedPreferences file, opened from the application instance, with typed
 * getters and setters. Each put normally opens an editor, writes, and commits synchronously.
 * Calling edit() starts bulk mode, where puts share one editor and nothing is saved until commit()
 * ends the mode, so the two must be paired.
 */
package net.quaritor.smartbattery.bluebird.prefs

import android.content.Context
import android.content.SharedPreferences

import net.quaritor.smartbattery.bluebird.BluebirdApplication

object PrefManager {
    private val sharedPref: SharedPreferences?
    private var prefEditor: SharedPreferences.Editor? = null
    /**
     * While true, doEdit and doCommit do nothing, so writes collect on the editor set by edit().
     */
    private var bulkUpdate: Boolean = false

    init {
        sharedPref = BluebirdApplication.instance.getSharedPreferences("BluebirdSharedPref", Context.MODE_PRIVATE)
    }

    fun getInt(key: String, def: Int = -1): Int {
        // A missing key, or a null sharedPref, yields def, which is -1 unless given.
        return sharedPref?.getInt(key, def) ?: def
    }

    fun getLong(key: String, def: Long = -1L): Long {
        return sharedPref?.getLong(key, def) ?: def
    }

    fun getBoolean(key: String, def: Boolean = false): Boolean {
        return sharedPref?.getBoolean(key, def) ?: def
    }

    fun put(key: String, data: Int) {
        doEdit()
        prefEditor?.putInt(key, data)
        doCommit()
    }

    fun put(key: String, data: Long) {
        doEdit()
        prefEditor?.putLong(key, data)
        doCommit()
    }

    fun put(key: String, data: Boolean) {
        doEdit()
        prefEditor?.putBoolean(key, data)
        doCommit()
    }

    private fun doEdit() {
        if (!bulkUpdate && prefEditor == null)
            prefEditor = sharedPref?.edit()
    }

    private fun doCommit() {
        if (!bulkUpdate && prefEditor != null) {
            // commit() writes to disk synchronously on the calling thread.
            prefEditor?.commit()
            prefEditor = null
        }
    }

    fun edit() {
        bulkUpdate = true
        // Any editor already held here is replaced without being committed.
        prefEditor = sharedPref?.edit()
    }

    fun commit() {
        bulkUpdate = false
        prefEditor?.commit()
        prefEditor = null
    }

}
