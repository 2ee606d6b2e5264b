/*
 * A build error whose status is METADATA_NOT_FOUND, so it crosses the socket as code 3.
 */
package net.quaritor.xtsocket.error.build

import net.quaritor.xtsocket.error.XTSStatus
import net.quaritor.xtsocket.error.exceptions.BuildException

class MetadataNotFoundException(message: String) : BuildException(message, XTSStatus.METADATA_NOT_FOUND)
