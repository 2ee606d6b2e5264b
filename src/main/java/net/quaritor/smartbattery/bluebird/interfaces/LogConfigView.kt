/*
 * Holds the callbacks that logging code makes into the screen; MainActivity posts both to the UI
 * thread.
 */
package net.quaritor.smartbattery.bluebird.interfaces

interface LogConfigView {
    fun checkDisableRadio()
    fun updateSaveZipStatus()
}
