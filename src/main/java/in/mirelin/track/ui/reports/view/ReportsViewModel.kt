package `in`.mirelin.track.ui.reports.view

import android.content.Context
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.data.models.notifications.Notification
import `in`.mirelin.track.data.models.reports.evdashboard.EvDashboardParsed
import `in`.mirelin.track.data.models.reports.evreports.EvReportsLatest
import `in`.mirelin.track.data.models.reports.geofence.GeofenceReport
import `in`.mirelin.track.data.models.reports.geofence.GetMyGeofences
import `in`.mirelin.track.data.models.reports.getalarms.GetVehicleAlarmsResponse
import `in`.mirelin.track.data.models.reports.getfuelconsumed.GetFuelConsumedResponse
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsFuelResponse
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsRpmResponse
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsSpeedBatteryOdoSignalResponse
import `in`.mirelin.track.data.models.reports.getoverview.GetVehicleOverviewResponse
import `in`.mirelin.track.data.models.reports.gettrips.GetTripsResponse
import `in`.mirelin.track.data.rest.CreateRequest
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.reports.misc.GraphTypeEnum
import `in`.mirelin.track.utils.Commons
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.get

/**
 * The reports' state: one LiveData per report, written by the fetchers and loaders in this
 * package and observed by ReportsActivity and FleetReportsActivity. Each get... launcher sets the
 * report's LiveData to LOADING and runs its fetch under the report's exception handler.
 */
class ReportsViewModel : BaseViewModel() {
    val trips = MutableLiveData<Resource<GetTripsResponse>>()
    val summary = MutableLiveData<Resource<GetTripsResponse>>()
    val tripDetail = MutableLiveData<Resource<GetTripsResponse>>()
    val refueling = MutableLiveData<Resource<GetFuelConsumedResponse>>()
    val pilferage = MutableLiveData<Resource<GetFuelConsumedResponse>>()
    val overSpeeding = MutableLiveData<Resource<GetVehicleOverviewResponse>>()
    val overview = MutableLiveData<Resource<GetVehicleOverviewResponse>>()
    val history = MutableLiveData<Resource<GetVehicleOverviewResponse>>()
    val alarms = MutableLiveData<Resource<GetVehicleAlarmsResponse>>()
    val evReports = MutableLiveData<Resource<EvReportsLatest>>()
    val myGeofences = MutableLiveData<Resource<GetMyGeofences>>()
    val geofenceReport = MutableLiveData<Resource<GeofenceReport>>()
    val evDashboard = MutableLiveData<Resource<EvDashboardParsed>>()
    val graphsSpeedBatteryOdoSignal = MutableLiveData<Resource<GetVehicleGraphsSpeedBatteryOdoSignalResponse>>()
    val graphsRpm = MutableLiveData<Resource<GetVehicleGraphsRpmResponse>>()
    val graphsFuel = MutableLiveData<Resource<GetVehicleGraphsFuelResponse>>()

    /**
     * The report to download: the vehicle's time series over the selected range, one row per
     * point.
     */
    val report = MutableLiveData<Resource<GetVehicleGraphsSpeedBatteryOdoSignalResponse>>()

    // The overspeed thresholds are the ones the overspeed report's seekbars hold.
    val selectedSpeed get() = OverSpeedingFragment.selectedSpeed
    val selectedDuration get() = OverSpeedingFragment.selectedDuration

    /**
     * Sets LOADING synchronously before launching, so observers always see LOADING before any
     * result the block writes. LiveData.value may only be set on the main thread, so every get...
     * must be called from it.
     */
    private fun <T> load(
        liveData: MutableLiveData<Resource<T>>,
        handler: CoroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ) {
        liveData.value = Resource(Resource.Status.LOADING, null, null)
        viewModelScope.launch(handler, block = block)
    }

    fun getTrips(vehicleId: Int) =
        load(trips, TripsExceptionHandler(CoroutineExceptionHandler, this)) { fetchTrips(vehicleId) }

    fun getTripDetail(vehicleId: Int, startTime: Long, endTime: Long) =
        load(tripDetail, TripDetailExceptionHandler(CoroutineExceptionHandler, this)) {
            fetchTripDetail(vehicleId, startTime, endTime)
        }

    fun getSummary(vehicleId: Int) =
        load(summary, SummaryExceptionHandler(CoroutineExceptionHandler, this)) { fetchSummary(vehicleId) }

    fun getRefueling(vehicleId: Int) =
        load(refueling, RefuelingExceptionHandler(CoroutineExceptionHandler, this)) { fetchRefueling(vehicleId) }

    fun getPilferage(vehicleId: Int) =
        load(pilferage, PilferageExceptionHandler(CoroutineExceptionHandler, this)) { fetchPilferage(vehicleId) }

    fun getOverSpeeding(vehicleId: Int) =
        load(overSpeeding, OverSpeedingExceptionHandler(CoroutineExceptionHandler, this)) {
            fetchOverSpeeding(vehicleId)
        }

    fun getAlarms(vehicleId: Int) =
        load(alarms, GetAlarmsHistoryExceptionHandler(CoroutineExceptionHandler, this)) {
            loadAlarmsHistory(this@ReportsViewModel, vehicleId)
        }

    fun getEvReports(vehicleId: Int) =
        load(evReports, GetEVReportsExceptionHandler(CoroutineExceptionHandler, this)) {
            loadEvReports(this@ReportsViewModel, vehicleId)
        }

    /**
     * The three graph requests run in parallel; each writes its own LiveData.
     */
    fun getGraphs(vehicleId: Int) =
        load(graphsSpeedBatteryOdoSignal, GetGraphsExceptionHandler(CoroutineExceptionHandler, this)) {
            ReportsViewModelGetGraphs(this@ReportsViewModel, vehicleId).run(this)
        }

    fun getMyGeofences() =
        load(myGeofences, ReportsViewModelGetMyGeofencesExceptionHandler(CoroutineExceptionHandler, this)) {
            fetchMyGeofences()
        }

    private fun jsonBody(vararg pairs: Pair<String, Any?>): RequestBody {
        val json = JsonObject()
        for ((key, value) in pairs) {
            // A null value matches Number?, and Gson stores a null Number as JSON null, so a null
            // reportId is sent as null, not "null". Longs stay numbers; everything else, such as
            // the token, is sent as its toString() text.
            if (value is Number?) json.addProperty(key, value) else json.addProperty(key, value.toString())
        }
        return json.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * The entries and exits of the report's vehicles in the geofences of reportId; the raw body
     * is read into GeofenceReport.
     */
    fun getGeofenceReport(reportId: Int?, start: Long, end: Long) =
        load(geofenceReport, GetGeofenceReportExceptionHandler(CoroutineExceptionHandler, this)) {
            // With no stored user, this throws into the report's exception handler before any
            // request is made.
            val token = appPreferences.getUser()?.token ?: throw NullPointerException("User token is null")
            val response = dataRepository.appApis.geofencereports(
                jsonBody("reportid" to reportId, "starttime" to start, "endtime" to end, "token" to token)
            )
            if (response.isSuccessful) {
                // string() consumes the body stream, so the body can be read only once.
                val text = response.body()?.string()
                geofenceReport.value = if (text != null) {
                    Resource(Resource.Status.SUCCESS, Gson().fromJson(text, GeofenceReport::class.java), null)
                } else Resource(Resource.Status.ERROR, null, "Api failed")
            } else if (response.code() == 401) {
                geofenceReport.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
            }
        }

    /**
     * The EV fleet dashboard for the day of the selected end time. The raw body's "data" object
     * is read into EvDashboardParsed; a failure's message carries the body that failed to parse.
     */
    fun getEVDashboardData() {
        // Shared with the exception handler so it can put the raw body into the failure message.
        val responseText = Ref.ObjectRef<String?>()
        load(evDashboard, GetEVDashboardDataExceptionHandler(CoroutineExceptionHandler, this, responseText)) {
            val token = appPreferences.getUser()?.token ?: throw NullPointerException("User token is null")
            val response = dataRepository.appApis.getEVDashboardData(
                jsonBody(
                    "starttime" to dataRepository.selectedStartDateTime,
                    "endtime" to dataRepository.selectedEndDateTime,
                    "token" to token
                )
            )
            if (response.isSuccessful) {
                // Stored before parsing, so a parse failure in the next lines still leaves the
                // text for the handler.
                responseText.element = response.body()?.string()
                evDashboard.value = responseText.element?.let {
                    // parseString throws on malformed text and asJsonObject throws if the body is
                    // not an object. A missing "data" key gives a null element, which Gson reads
                    // as null, so the result is SUCCESS with null data.
                    val data = JsonParser.parseString(it).asJsonObject.get("data")
                    Resource(Resource.Status.SUCCESS, Gson().fromJson(data, EvDashboardParsed::class.java), null)
                } ?: Resource(Resource.Status.ERROR, null, "Api failed")
            } else if (response.code() == 401) {
                evDashboard.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
            }
        }
    }

    /**
     * Loads the vehicle's time series over the selected range into report, for the CSV download.
     */
    fun getVehicleReportForDownload(vehicleId: Int) =
        load(report, DownloadExceptionHandler(CoroutineExceptionHandler, this)) {
            val token = appPreferences.getUser()?.token ?: throw NullPointerException("User token is null")
            val response = dataRepository.appApis.getVehicleGraphsSpeedBatteryOdoSignal(
                CreateRequest.getReportForGraphAndDownload(
                    token, vehicleId, dataRepository.selectedStartDateTime, dataRepository.selectedEndDateTime
                )
            )
            if (response.isSuccessful) {
                report.value = response.body()?.let { Resource(Resource.Status.SUCCESS, it, null) }
                    ?: Resource(Resource.Status.ERROR, null, "Api failed")
            } else if (response.code() == 401) {
                report.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
            }
        }

    /**
     * Writes the report as CSV (one column per field, times as dates) into the app's Downloads
     * folder, then calls onSaved on the main thread with whether it was written and the file.
     */
    fun convertReportToCSVAndSaveToDownloads(
        report: GetVehicleGraphsSpeedBatteryOdoSignalResponse,
        onSaved: (Boolean, File) -> Unit
    ) {
        // viewModelScope runs on the main dispatcher, so onSaved is called on the main thread once
        // the IO block returns.
        viewModelScope.launch(DownloadExceptionHandler(CoroutineExceptionHandler, this)) {
            // getExternalFilesDir returns null when shared storage is unavailable; the file then
            // goes to internal storage.
            val dir = get<Context>().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: get<Context>().filesDir
            // The stamp is to the second; two saves in the same second get one name, and writeText
            // overwrites the first.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
            val file = File(dir, "Report_$stamp.csv")
            val saved = withContext(Dispatchers.IO) {
                try {
                    val rows = report.data.orEmpty()
                    // The header is the union of all rows' keys in first-seen order. A row lacking
                    // a key gets an empty cell, e.g. rows {time,speed} and {time,odo} give header
                    // "time,speed,odo" and the second row has an empty speed cell.
                    val keys = rows.flatMap { it.keySet() }.distinct()
                    val csv = StringBuilder(keys.joinToString(",")).append('\n')
                    for (row in rows) {
                        csv.append(keys.joinToString(",") { key ->
                            val value = row.get(key)
                            val text = when {
                                value == null || value.isJsonNull -> ""
                                // Times become "dd MMM yyyy HH:mm:ss" texts through getDate, which
                                // builds its own formatter, so calling it off the main thread
                                // shares no formatter.
                                key == "time" && value.isJsonPrimitive -> Commons.getDate(value.asDouble)
                                value.isJsonPrimitive -> value.asString
                                else -> value.toString()
                            }
                            // Cells with a comma or quote are wrapped in quotes with inner quotes
                            // doubled, e.g. a"b becomes "a""b".
                            if (text.contains(',') || text.contains('"')) "\"${text.replace("\"", "\"\"")}\"" else text
                        }).append('\n')
                    }
                    dir.mkdirs()
                    file.writeText(csv.toString())
                    true
                } catch (e: Exception) {
                    log("Report not saved: ${e.message}")
                    false
                }
            }
            onSaved(saved, file)
        }
    }

    fun addNotificationToDb(notification: Notification) {
        viewModelScope.launch(AddNotificationToDbExceptionHandler(CoroutineExceptionHandler, this)) {
            dataRepository.dao.addNotification(notification)
        }
    }

    /**
     * One line per graph from the response's rows: x is the row's time (epoch ms), y the graph's
     * field. The battery graph has two lines, vehicle battery then device battery.
     */
    fun getDataFromResponse(type: GraphTypeEnum, data: List<*>?): Pair<GraphTypeEnum, Array<LineDataSet>> {
        // Null data gives lines with no entries; elements that are not JSON objects are dropped.
        val rows = data.orEmpty().filterIsInstance<JsonObject>()
        fun line(key: String, label: String): LineDataSet {
            val entries = ArrayList<Entry>()
            for (row in rows) {
                val time = row.get("time")
                val value = row.get(key)
                // Rows missing time or the field, or holding null there, are skipped, so a line
                // can have fewer points than there are rows.
                if (time != null && !time.isJsonNull && value != null && !value.isJsonNull) {
                    entries.add(Entry(time.asFloat, value.asFloat))
                }
            }
            return LineDataSet(entries, label)
        }
        // The when is an expression over the enum, so a new GraphTypeEnum value will not compile
        // until it has a branch here.
        return type to when (type) {
            GraphTypeEnum.Odometer -> arrayOf(line("odo", "Odometer"))
            GraphTypeEnum.Speed -> arrayOf(line("speed", "Speed"))
            // Line order is fixed: vehicle battery is index 0, device battery index 1.
            GraphTypeEnum.Battery -> arrayOf(line("vehiclebattery", "Vehicle Battery"), line("devicebattery", "Device Battery"))
            GraphTypeEnum.EngineSpeed -> arrayOf(line("rpm", "Engine Speed"))
            GraphTypeEnum.Signal -> arrayOf(line("signal", "Signal"))
            GraphTypeEnum.Fuel -> arrayOf(line("fuel", "Fuel"))
            GraphTypeEnum.Distance -> arrayOf(line("distance", "Distance"))
        }
    }
}
