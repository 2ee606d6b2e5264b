/*
 * Builds a DataCollector for a feature key and the value source it reads.
 */
package net.quaritor.xtsocket.transform.controllers

import net.quaritor.xtsocket.transform.collector.DataCollector
import net.quaritor.xtsocket.transform.interfaces.IType

object DataCollectorController {
    fun createDcRequest(key: String, data: IType) = DataCollector(key, data)
}
