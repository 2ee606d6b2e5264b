/*
 * Checks how an XTSResponse and its error travel: through a Parcel, to and from the JSON form, and
 * out of ErrorHandler, which turns the result or throwable of a block into a response.
 */
package net.quaritor.xtsocket.ipc.model

import android.os.Parcel
import net.quaritor.testing.TestProcess
import net.quaritor.xtsocket.error.XTSException
import net.quaritor.xtsocket.error.XTSStatus
import net.quaritor.xtsocket.error.exceptions.InvalidPackageName
import net.quaritor.xtsocket.error.exceptions.SchemaException
import net.quaritor.xtsocket.ipc.controllers.ErrorHandler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XTSResponseTest {

    @After
    fun end() = TestProcess.end()

    @Test
    fun aResponseAndItsErrorSurviveAParcel() {
        val parcel = Parcel.obtain()
        XTSResponse("charge", null, SchemaException("no such feature")).writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0)

        val read = XTSResponse.CREATOR.createFromParcel(parcel)
        assertEquals("charge", read.key)
        assertNull(read.value)
        // The status comes from the exception type: a SchemaException gives SCHEMA_ERROR.
        assertEquals(XTSStatus.SCHEMA_ERROR.code, read.status)
        assertEquals("no such feature", read.error!!.message)
        assertEquals(SchemaException::class.java.name, read.error!!.className)
    }

    @Test
    fun jsonForms() {
        val failed = XTSResponse("serial", null, XTSException("gone", XTSStatus.UNKNOWN, "a.B"))
        val json = mapOf("charge" to XTSResponse("charge", "87"), "serial" to failed).toJSON()

        // Answers are split by outcome: plain values go under values, failed ones under errors
        // with their message, status code and class name.
        assertEquals("""{"charge":"87"}""", json.getJSONObject("values").toString())
        val error = json.getJSONObject("errors").getJSONObject("serial")
        assertEquals("""{"message":"gone","status":1,"className":"a.B"}""", error.toString())

        // Reading back needs only the key and the error object; the missing value stays null.
        val back = JSONObject().put("key", "serial").put("error", error).toXTSResponse()
        assertEquals("serial", back.key)
        assertNull(back.value)
        assertEquals(XTSStatus.UNKNOWN.code, back.status)
        assertEquals("a.B", back.error!!.className)
    }

    @Test
    fun errorHandlerTurnsAnyThrowableIntoAResponse() {
        assertEquals(XTSStatus.SUCCESS.code, ErrorHandler.handleError("k") { "v" }.status)

        // An XTSException subclass keeps its own status; any other throwable becomes UNKNOWN with
        // its message and class name, as the next case checks.
        val xts = ErrorHandler.handleError("k") { throw InvalidPackageName() }
        assertEquals(XTSStatus.INVALID_PACKAGE_NAME.code, xts.status)
        assertEquals(InvalidPackageName::class.java.name, xts.error!!.className)

        val other = ErrorHandler.handleError("k") { throw IllegalStateException("boom") }
        assertEquals("k", other.key)
        assertEquals(XTSStatus.UNKNOWN.code, other.status)
        assertEquals("boom", other.error!!.message)
        assertEquals(IllegalStateException::class.java.name, other.error!!.className)
    }
}
