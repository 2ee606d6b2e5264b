/*
 * Runs a block and wraps the outcome in an XTSResponse under key. The response holds the block's
 * result on success and an exception object instead on failure.
 */
package net.quaritor.xtsocket.ipc.controllers

import net.quaritor.xtsocket.error.XTSException
import net.quaritor.xtsocket.error.XTSStatus
import net.quaritor.xtsocket.ipc.model.XTSResponse

internal  object ErrorHandler {

    fun handleError(key: String? = null, block: () -> String?): XTSResponse {
        return try {
            XTSResponse(key, block.invoke(), null)
        } catch (e: XTSException) {
            e.printStackTrace()
            XTSResponse(key, null, e.toXTSException())
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            throwable.run {
                val exception = XTSException(message, XTSStatus.UNKNOWN, javaClass.name)
                XTSResponse(key, null, exception)
            }
        }
    }

}
