/*
 * Holds the app's shared tracking state in one object: the selected vehicle, filter flags, the
 * chosen history time range, and maps of GprsModel and MapClusterItem keyed by Int. Search options
 * are kept as lists and SearchFilters. AppApi and AppDatabaseDao are taken from Koin when the
 * object is built, and the vehicle overview request goes straight to the API.
 */
package `in`.mirelin.track.data

import androidx.lifecycle.MediatorLiveData

import `in`.mirelin.track.data.models.cluster.MapClusterItem
import `in`.mirelin.track.data.models.reports.getoverview.GetVehicleOverviewResponse
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.persistence.AppDatabaseDao
import `in`.mirelin.track.data.rest.AppApi
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.search.misc.SearchFilters
import `in`.mirelin.track.utils.AppConstants
import `in`.mirelin.track.utils.Commons

import java.util.concurrent.ConcurrentHashMap

import okhttp3.RequestBody

import org.koin.core.KoinComponent
import org.koin.core.get

import retrofit2.Response

class DataRepository: KoinComponent {
    var totalVehicleCount:Int = 0
    var lastCommunicationTime:Long = 0
    var selectedVehicleId:Int = 0
    var selectedVehicleNumber:String = ""
    var isFilterApplied:Boolean = false
    var isOnline:Boolean = false
    var wentToFilterScreen:Boolean = false
    /**
     * Start and end of the selected range. Both are set in init from Commons.getTimeInMillis, with
     * the Yesterday and TodayCurrent durations.
     */
    var selectedStartDateTime:Long
    var selectedEndDateTime:Long
    var gpsrtLiveData = MediatorLiveData<Resource<GprsModel>>()
    /**
     * The maps are ConcurrentHashMaps, so they can be read and written from several threads
     * without outside locking.
     */
    var vehiclesMap = ConcurrentHashMap<Int, GprsModel>()
    var bucketMap = ConcurrentHashMap<Int, MutableList<Int>>()
    var clusterMap = ConcurrentHashMap<Int, MapClusterItem>()
    /**
     * A plain mutable list of GprsModel, unlike the concurrent maps around it.
     */
    var noLocationMap = mutableListOf<GprsModel>()
    var tempClusterMap = ConcurrentHashMap<Int, MapClusterItem>()
    /**
     * A copy of AppConstants.searchTypes, which the search filter changes.
     */
    val searchTypes: MutableList<String> = AppConstants.searchTypes.toMutableList()
    var fuelTypes: MutableList<String> = mutableListOf()
    var deviceTypes: MutableList<String> = mutableListOf()
    var vehicleTypes: MutableList<String> = mutableListOf()
    var searchFilters: SearchFilters = SearchFilters()

    /**
     * Resolved from Koin during construction, so AppApi and AppDatabaseDao must be registered
     * before a DataRepository is created.
     */
    val appApis: AppApi = get()
    val dao: AppDatabaseDao = get()

    init {
        selectedStartDateTime = Commons.getTimeInMillis(Commons.HistoryDurationMapperEnum.Yesterday)
        selectedEndDateTime = Commons.getTimeInMillis(Commons.HistoryDurationMapperEnum.TodayCurrent)
    }
    /**
     * Passes the body straight to the API and returns the raw Retrofit Response, so callers check
     * success and the body themselves.
     */
    suspend fun getVehicleOverview(body: RequestBody): Response<GetVehicleOverviewResponse> = appApis.getVehicleOverview(body)

}
