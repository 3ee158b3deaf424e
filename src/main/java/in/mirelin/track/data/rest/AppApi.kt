/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each one is a suspending POST that
 * takes a prebuilt RequestBody, such as one from CreateRequest. Because the parameter is a
 * RequestBody, Retrofit sends it as it is and no request converter runs; only the reply is
 * converted into the declared type. A call that gets an HTTP error status still returns normally,
 * so callers must check isSuccessful and read errorBody themselves, while network failures come
 * back as thrown exceptions. Several endpoints share one response model.
 */
package `in`.mirelin.track.data.rest

import `in`.mirelin.track.data.models.dtc.GetDtcHistoryResponse
import `in`.mirelin.track.data.models.permissions.GetPermissionsResponse
import `in`.mirelin.track.data.models.reports.evreports.EvReportsLatest
import `in`.mirelin.track.data.models.reports.geofence.GetMyGeofences
import `in`.mirelin.track.data.models.reports.getalarms.GetVehicleAlarmsResponse
import `in`.mirelin.track.data.models.reports.getfuelconsumed.GetFuelConsumedResponse
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsFuelResponse
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsRpmResponse
import `in`.mirelin.track.data.models.reports.getgraphs.GetVehicleGraphsSpeedBatteryOdoSignalResponse
import `in`.mirelin.track.data.models.reports.getoverview.GetVehicleOverviewResponse
import `in`.mirelin.track.data.models.reports.gettrips.GetTripsResponse
import `in`.mirelin.track.data.models.token.authtoken.GetTokenResponse
import `in`.mirelin.track.data.models.token.forgotpass.ForgotPass
import `in`.mirelin.track.data.models.token.forgotpass.ValidatePass
import `in`.mirelin.track.data.models.versioning.CheckUpdateResponse

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation at runtime. Paths without a leading slash are resolved
 * against the base URL's path, so that base URL must end with a slash.
 */
interface AppApi {
    /**
     * doLogin, doGoogleLogin and doImpersonate all decode into GetTokenResponse.
     */
    @POST("gettokensinglesignon")
    suspend fun doLogin(@Body body: RequestBody): Response<GetTokenResponse>

    @POST("getgoogletokennew")
    suspend fun doGoogleLogin(@Body body: RequestBody): Response<GetTokenResponse>

    @POST("api/commands/getvehcmdsperm")
    suspend fun getVehiclePermissions(@Body body: RequestBody): Response<GetPermissionsResponse>

    @POST("api/reports/overview")
    suspend fun getVehicleOverview(@Body body: RequestBody): Response<GetVehicleOverviewResponse>

    /**
     * The summary, daily and trip-history reports all decode into GetTripsResponse, so changing
     * that model affects all three.
     */
    @POST("api/reports/getvehsummarytripreport2")
    suspend fun getVehicleSummary(@Body body: RequestBody): Response<GetTripsResponse>

    @POST("api/reports/getvehdailytripreport2")
    suspend fun getVehicleTrips(@Body body: RequestBody): Response<GetTripsResponse>

    @POST("api/reports/gettriphistory2")
    suspend fun getVehicleTripDetail(@Body body: RequestBody): Response<GetTripsResponse>

    /**
     * The refuel and pilferage reports share GetFuelConsumedResponse.
     */
    @POST("api/reports/refuelreport2")
    suspend fun getVehicleRefueling(@Body body: RequestBody): Response<GetFuelConsumedResponse>

    @POST("api/reports/pilferagereport2")
    suspend fun getVehiclePilferage(@Body body: RequestBody): Response<GetFuelConsumedResponse>

    @POST("api/reports/alarm/trackhistory2")
    suspend fun getVehicleAlarms(@Body body: RequestBody): Response<GetVehicleAlarmsResponse>

    @POST("api/reports/rtgps/trackhistory")
    suspend fun getVehicleGraphsSpeedBatteryOdoSignal(@Body body: RequestBody): Response<GetVehicleGraphsSpeedBatteryOdoSignalResponse>

    @POST("api/reports/fuellevel/trackhistory")
    suspend fun getVehicleGraphsFuel(@Body body: RequestBody): Response<GetVehicleGraphsFuelResponse>

    @POST("api/reports/rpm/trackhistory")
    suspend fun getVehicleGraphsRpm(@Body body: RequestBody): Response<GetVehicleGraphsRpmResponse>

    @POST("api/geofencereport/getmygeofencereports")
    suspend fun getMyGeofences(@Body body: RequestBody): Response<GetMyGeofences>

    /**
     * The reply's data and data.islatest may each be null.
     */
    @POST("api/admin/app/checkversion")
    suspend fun checkVersion(@Body body: RequestBody): Response<CheckUpdateResponse>

    /**
     * The command endpoints declare Response<Any>, so no typed fields exist. Success can be judged
     * only from the status or from the generic decoded value.
     */
    @POST("api/commands/ignon")
    suspend fun doIgnitionOn(@Body body: RequestBody): Response<Any>

    @POST("api/commands/ignoff")
    suspend fun doIgnitionOff(@Body body: RequestBody): Response<Any>

    @POST("api/commands/ignmobilize")
    suspend fun doIgnitionMob(@Body body: RequestBody): Response<Any>

    @POST("api/commands/ignimmobilize")
    suspend fun doIgnitionImmob(@Body body: RequestBody): Response<Any>

    @POST("api/commands/honk")
    suspend fun doHonk(@Body body: RequestBody): Response<Any>

    @POST("api/commands/lock")
    suspend fun doLock(@Body body: RequestBody): Response<Any>

    @POST("api/commands/unlock")
    suspend fun doUnlock(@Body body: RequestBody): Response<Any>

    @POST("api/commands/crankmobilize")
    suspend fun doCrankMob(@Body body: RequestBody): Response<Any>

    @POST("api/commands/crankimmobilize")
    suspend fun doCrankImmob(@Body body: RequestBody): Response<Any>

    @POST("api/commands/bootunlock")
    suspend fun doBootUnlock(@Body body: RequestBody): Response<Any>

    @POST("api/commands/batteryunlock")
    suspend fun doBatteryFlap(@Body body: RequestBody): Response<Any>

    @POST("api/reports/dtc/trackhistorypairs")
    suspend fun getDtcHistory(@Body body: RequestBody): Response<GetDtcHistoryResponse>

    @POST("api/commands/resolvepanicbuttonalert")
    suspend fun resolvePanicButton(@Body body: RequestBody): Response<Any>

    /**
     * Returns the raw ResponseBody with no conversion. The caller must parse it and close it, or
     * the underlying connection stays held.
     */
    @POST("api/ev/dashboard")
    suspend fun getEVDashboardData(@Body body: RequestBody): Response<ResponseBody>

    @POST("api/reports/ev/getevtripreport")
    suspend fun getEvReports(@Body body: RequestBody): Response<EvReportsLatest>

    /**
     * This one is also raw, like getEVDashboardData.
     */
    @POST("api/geofencereport/reporthistory")
    suspend fun geofencereports(@Body body: RequestBody): Response<ResponseBody>

    /**
     * The leading slash makes this path resolve from the host root and drops any path segment of
     * the base URL. The endpoints below do the same.
     */
    @POST("/api/user/addpushnotiid")
    suspend fun pushFirebaseToken(@Body body: RequestBody): Response<Any>

    @POST("/api/user/deletepushnotiid")
    suspend fun deleteFirebaseToken(@Body body: RequestBody): Response<Any>

    @POST("/api/otp/getemailotp")
    suspend fun sentOtpEmail(@Body body: RequestBody): Response<ForgotPass>

    @POST("/api/user/resetpassword")
    suspend fun resetPass(@Body body: RequestBody): Response<Any>

    @POST("/api/user/validatepassword")
    suspend fun validatePass(@Body body: RequestBody): Response<ValidatePass>

    @POST("/api/impersonate")
    suspend fun doImpersonate(@Body body: RequestBody): Response<GetTokenResponse>
}
