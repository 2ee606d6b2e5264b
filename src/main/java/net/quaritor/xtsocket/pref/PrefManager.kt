/*
 * Wraps the app's private SharedPreferences: a lone put() opens an editor and commits right away,
 * while edit() followed by commit() groups several puts into one synchronous commit.
 */
package net.quaritor.xtsocket.pref

import android.content.Context
import android.content.SharedPreferences
import net.quaritor.xtsocket.ipc.utils.Constants
import net.quaritor.xtsocket.transform.XTSApplication

object PrefManager {

    /**
     * Opened on first use of this object, so XTSApplication.instance.context must already be
     * assigned by then.
     */
    private var sharedPref: SharedPreferences? = XTSApplication.instance.context.getSharedPreferences(
        Constants.PREF_NAME, Context.MODE_PRIVATE)

    private var prefEditor: SharedPreferences.Editor? = null
    /**
     * While true, doEdit and doCommit do nothing, so put() writes into the editor opened by edit()
     * and waits for commit().
     */
    private var bulkUpdate: Boolean = false

    fun getString(key: String): String? = sharedPref?.getString(key, null)
    fun put(key: String, data: String) {
        doEdit()
        prefEditor?.putString(key, data)
        doCommit()
    }

    private fun doEdit(){
        if(!bulkUpdate && prefEditor==null){
            prefEditor = sharedPref?.edit()
        }
    }
    private fun doCommit() {
        if(!bulkUpdate&&(prefEditor!=null)){
            prefEditor?.commit()
            prefEditor = null
        }
    }

    fun edit(){
        bulkUpdate = true
        prefEditor = sharedPref?.edit()
    }

    fun commit(){
        bulkUpdate = false
        prefEditor?.commit()
        prefEditor = null
    }

}
