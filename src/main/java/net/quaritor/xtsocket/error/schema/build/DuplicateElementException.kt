/*
 * A build error whose status is DUPLICATE_ELEMENT, so it crosses the socket as code 5.
 */
package net.quaritor.xtsocket.error.schema.build

import net.quaritor.xtsocket.error.XTSStatus
import net.quaritor.xtsocket.error.exceptions.BuildException

class DuplicateElementException(message: String) : BuildException(message, XTSStatus.DUPLICATE_ELEMENT)
