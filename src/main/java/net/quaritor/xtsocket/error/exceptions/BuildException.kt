/*
 * Acts as the base of the build errors: an XTSException with a message and a given status.
 */
package net.quaritor.xtsocket.error.exceptions

import net.quaritor.xtsocket.error.XTSException
import net.quaritor.xtsocket.error.XTSStatus

open class BuildException(message: String, status: XTSStatus) : XTSException(message, status)
