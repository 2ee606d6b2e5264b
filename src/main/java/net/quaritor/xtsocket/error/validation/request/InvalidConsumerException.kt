/*
 * Thrown by ConnectionService when a uid names no connected consumer; the message names the uid.
 */
package net.quaritor.xtsocket.error.validation.request

import net.quaritor.xtsocket.error.XTSException
import net.quaritor.xtsocket.error.XTSStatus

class InvalidConsumerException(uniqueId: String) :
    XTSException("No connected consumer: $uniqueId", XTSStatus.INVALID_CONSUMER)
