/*
 * A BuildException subclass fixed to the CALLBACK_NOT_FOUND status, left open so other errors may
 * extend it.
 */
package net.quaritor.xtsocket.error.build

import net.quaritor.xtsocket.error.XTSStatus
import net.quaritor.xtsocket.error.exceptions.BuildException

internal open class CallbackNotFoundException(message: String)
    : BuildException(message, XTSStatus.CALLBACK_NOT_FOUND)
