/*
 * Replaces the shown list of battery values with the given rows.
 */
package net.quaritor.smartbattery.bluebird.interfaces

import net.quaritor.smartbattery.bluebird.models.RawData

interface RawDataView {
    fun updateView(rawData: List<RawData>)
}
