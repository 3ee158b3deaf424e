package `in`.mirelin.track.ui.reports.view

import androidx.lifecycle.MutableLiveData
import `in`.mirelin.track.base.BaseViewModel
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
import `in`.mirelin.track.data.rest.Resource

/**
 * The reports' state: one LiveData per report, written by the fetchers and loaders in this
 * package and observed by ReportsActivity and FleetReportsActivity.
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
}
