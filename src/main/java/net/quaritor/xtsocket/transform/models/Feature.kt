/*
 * Describes one feature by its name, how it is delivered and what it returns.
 */
package net.quaritor.xtsocket.transform.models

import net.quaritor.xtsocket.transform.enums.FeatureType
import net.quaritor.xtsocket.transform.enums.ReturnType

data class Feature(val name: String, val featureType: FeatureType, val returnType: ReturnType)
