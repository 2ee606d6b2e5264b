/*
 * Reads and writes logging settings through the shared PrefManager store.
 */
package net.quaritor.smartbattery.bluebird.utils

import net.quaritor.smartbattery.bluebird.prefs.PrefManager

object PrefUtil {

    /**
     * Both keys are written between one edit and commit pair; calling with no arguments stores -1
     * for both.
     */
    fun updateLogConfig(configBtnId: Int = -1, logEndTime: Long = -1) {
        PrefManager.edit()
        PrefManager.put("CONFIG_BUTTON_ID ", configBtnId)
        PrefManager.put("LOG_END_TIME", logEndTime)
        PrefManager.commit()
    }

    fun getDisplayLog() = PrefManager.getBoolean("DISPLAY_LOG")
    fun setDisplayLog(data: Boolean) = PrefManager.put("DISPLAY_LOG", data)
}
