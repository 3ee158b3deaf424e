package `in`.mirelin.track.data

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import `in`.mirelin.track.data.rest.CreateRequest
import okhttp3.RequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CreateRequestTest {

    /**
     * Writes the body into an okio Buffer and parses it as a JSON object.
     */
    private fun RequestBody.json(): JsonObject =
        JsonParser.parseString(Buffer().also { writeTo(it) }.readUtf8()).asJsonObject

    @Test
    fun dailyReportSendsTheVehicleAsAnArrayOthersAsANumber() {
        // A daily trip request sends vehicleid as a one-element array; other requests send a plain
        // number.
        val daily = CreateRequest.getReport("t", 42, 1000L, 2000L, dailyTrip = true).json()
        assertTrue(daily["vehicleid"].isJsonArray)
        assertEquals(42, daily["vehicleid"].asJsonArray[0].asInt)

        val summary = CreateRequest.getReport("t", 42, 1000L, 2000L, summary = true).json()
        assertEquals(42, summary["vehicleid"].asInt)
        assertTrue(summary["summary"].asBoolean)
        assertEquals(1000L, summary["starttime"].asLong)
        assertEquals(2000L, summary["endtime"].asLong)
        assertFalse(summary.has("vehicletype"))
    }

    @Test
    fun speedLimitAndDurationGoOnlyWithOverspeed() {
        // Without overspeed, speedlimit and duration are left out even when given.
        val plain = CreateRequest.getReport("t", 1, 0L, 1L, speedlimit = 80, duration = 60).json()
        assertFalse(plain.has("speedlimit"))
        assertFalse(plain.has("duration"))

        val overspeed = CreateRequest.getReport("t", 1, 0L, 1L, overspeed = true, speedlimit = 80, duration = 60).json()
        assertEquals(80, overspeed["speedlimit"].asInt)
        assertEquals(60, overspeed["duration"].asInt)
    }
}
