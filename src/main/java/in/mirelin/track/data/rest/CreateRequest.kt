/*
 * Builds JSON request bodies for the report endpoints with Gson's JsonObject and sends them as
 * application/json. getReport turns its flags into fields, adding some keys only when a flag is
 * set. getReportForGraphAndDownload always sends the same fixed set of keys. Gson keeps keys in
 * insertion order, so the JSON follows the order of the calls.
 */
package `in`.mirelin.track.data.rest

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object CreateRequest {
    fun getReport(
        token: String, vehId: Int, startTime: Long, endTime: Long,
        vehicletype: Boolean = false,
        address: Boolean = false, dailyTrip: Boolean = false,
        summary: Boolean = false,
        alarm: Boolean = false, refuel: Boolean = false,
        can: Boolean = false, overspeed: Boolean = false,
        gps: Boolean = false, speedlimit: Int = 0, duration: Int = 0
    ): RequestBody {
        val jsonObject = JsonObject()
        jsonObject.addProperty("token", token)
        // For daily trips the id is wrapped in an array. With vehId 42 this gives "vehicleid":[42]
        // instead of "vehicleid":42.
        if (dailyTrip) {
            val vehicleIds: JsonArray = JsonArray().apply {
                add(JsonPrimitive(vehId))
            }
            jsonObject.add("vehicleid", vehicleIds)
        } else {
            jsonObject.addProperty("vehicleid", vehId)
        }

        // Boolean flags are always sent, as false when not set, while vehicletype is sent only
        // when true.
        jsonObject.addProperty("summary", summary)
        if (vehicletype) {
            jsonObject.addProperty("vehicletype", "Vehicle")
        }
        jsonObject.addProperty("address", address)
        jsonObject.addProperty("refuel", refuel)
        jsonObject.addProperty("alarm", alarm)
        jsonObject.addProperty("can", can)
        jsonObject.addProperty("gps", gps)
        jsonObject.addProperty("overspeed", overspeed)
        // speedlimit and duration are sent only with overspeed. For example, overspeed=true,
        // speedlimit=80, duration=5 adds "speedlimit":80,"duration":5.
        if (overspeed) {
            jsonObject.addProperty("speedlimit", speedlimit)
            jsonObject.addProperty("duration", duration)
        }

        jsonObject.addProperty("starttime", startTime)
        jsonObject.addProperty("endtime", endTime)

        // The media type string is valid, so toMediaTypeOrNull yields a non-null type here.
        return jsonObject.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
    }

    fun getReportForGraphAndDownload(
        token: String,
        vehId: Int,
        startTime: Long,
        endTime: Long,

        ): RequestBody {
        // vehicletype, numpoints and bucketperiod are always fixed values here, unlike getReport's
        // optional fields.
        val jsonObject = JsonObject()

        jsonObject.addProperty("vehicleid", vehId)
        jsonObject.addProperty("userid", vehId)
        jsonObject.addProperty("vehicletype", "Vehicle")
        jsonObject.addProperty("numpoints", 100)
        jsonObject.addProperty("bucketperiod", 60)

        jsonObject.addProperty("token", token)
        jsonObject.addProperty("starttime", startTime)

        jsonObject.addProperty("endtime", endTime)



        return jsonObject.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
    }

}
