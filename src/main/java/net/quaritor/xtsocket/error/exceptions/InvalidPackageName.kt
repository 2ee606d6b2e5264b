package net.quaritor.xtsocket.error.exceptions

import net.quaritor.xtsocket.error.XTSException
import net.quaritor.xtsocket.error.XTSStatus

/** A consumer may not connect to its own package. */
class InvalidPackageName : XTSException("A socket can't connect to its own package", XTSStatus.INVALID_PACKAGE_NAME)
