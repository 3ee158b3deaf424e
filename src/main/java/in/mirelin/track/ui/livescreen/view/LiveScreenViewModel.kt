/*
 * Drives the live vehicle screen by holding LiveData for vehicle permissions, active and resolved
 * DTC alarm lists and the realtime CAN feed, and by sending remote vehicle commands. Every REST
 * call takes the same path: read the saved user token, build a JSON body with at least vehicleid
 * and token, call the matching appApis endpoint inside viewModelScope, then turn the response into
 * either a callback or a Resource. Commands and DTC history report only through
 * onSuccess/onFailure and do nothing while dataRepository is offline. Permissions report only
 * through the permissions LiveData. CAN frames take a separate route, through the socket listener
 * that subscribeCanrt registers.
 */
package `in`.mirelin.track.ui.livescreen.view

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.data.models.dtc.AlarmsItem
import `in`.mirelin.track.data.models.permissions.GetPermissionsResponse
import `in`.mirelin.track.data.models.socket.CANRT
import `in`.mirelin.track.data.rest.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.KoinComponent

class LiveScreenViewModel : BaseViewModel(), KoinComponent {
    /*
       *Permissions
   */
    val permissions = MediatorLiveData<Resource<GetPermissionsResponse>>()
    /**
     * Filled by getDtcHistory whenever dtcType is anything other than "ACTIVE_NOW"; each
     * successful call replaces the whole list rather than adding to it.
     */
    val dtcResolvedArrays = MediatorLiveData<Resource<ArrayList<AlarmsItem>>>()
    /**
     * Filled by getDtcHistory only when dtcType is exactly "ACTIVE_NOW".
     */
    val dtcActiveArrays = MediatorLiveData<Resource<ArrayList<AlarmsItem>>>()

    /*
       *Socket
       */
    val canrt = MediatorLiveData<Resource<CANRT?>>()

    /**
     * Asks the socket for the vehicle's CAN frames with
     * {"data":[{"datarequested":["can"],"vehicleid":["<id>"]}]}, the shape onDestroy unsubscribes
     * with; each "canrt" event then reaches canrt through LiveScreenCanrtSocketListener.
     */
    fun subscribeCanrt(vehicleId: Int?) {
        val canRequest = JSONObject()
        canRequest.accumulate("datarequested", JSONArray().put("can"))
        canRequest.accumulate("vehicleid", JSONArray().put(vehicleId.toString()))
        val payload = JSONObject()
        payload.accumulate("data", JSONArray().put(canRequest))
        // The handler is registered before emitting subscribe, so any event that answers the
        // subscription finds a listener already attached.
        socket.on("canrt", LiveScreenCanrtSocketListener(this))
        socket.emit("subscribe", payload)
    }

    /**
     * Sends a crank command. Only a type equal to "Crank Mobilize" mobilizes; any other string,
     * such as "Crank Immobilize" or "crank mobilize", calls doCrankImmob.
     */
    fun doCrankMobImmob(vehicleId : Int,type : String,
                        onSuccess: (Boolean) -> Unit,
                        onFailure: (String) -> Unit) {
        // When the repository reports offline, the method returns at once and neither onSuccess
        // nor onFailure is ever called.
        if(dataRepository.isOnline) {
            // A thrown error, such as a network failure, reaches onFailure through the handler.
            viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
                onFailure("Api failed "+exception.localizedMessage)
            }) {
                // A missing user or token throws here, before any request is built, and the
                // handler passes it on to onFailure.
                val token = appPreferences.getUser()?.token!!
                // For vehicleId 12 the body is {"vehicleid":12,"token":"<token>"}, with the id as
                // a JSON number rather than a string.
                val jsonObject = JsonObject()
                jsonObject.addProperty("vehicleid", vehicleId)
                jsonObject.addProperty("token", token)

                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = when(type){
                    "Crank Mobilize"-> dataRepository.appApis.doCrankMob(body)
                    else -> dataRepository.appApis.doCrankImmob(body)
                }
                // There are four outcomes. A null response, a non-2xx status or a 2xx response
                // with a null body goes to onFailure. Only a 2xx response with a body reaches
                // onSuccess(true), and the body's contents are never inspected.
                if (response != null)
                    if (response.isSuccessful){
                        if (response.body()!= null){
                            onSuccess(true)
                        }else{
                            onFailure("Api failed")
                        }
                    }else {
                        // raw().message is the HTTP status message of the underlying OkHttp
                        // response, so onFailure may receive an empty string when the server sends
                        // none.
                        onFailure(response.raw().message)
                    }
                else {
                    onFailure("Api failed")
                }
            }
        }
    }

    /**
     * Uses the same offline check, body and response handling as doCrankMobImmob. Only the exact
     * string "Ignition Mobilize" selects doIgnitionMob; every other type value selects
     * doIgnitionImmob.
     */
    fun doIgnitionMobImmob(vehicleId : Int,type : String,
                           onSuccess: (Boolean) -> Unit,
                           onFailure: (String) -> Unit) {
        if(dataRepository.isOnline) {
            viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
                onFailure("Api failed "+exception.localizedMessage)
            }) {
                val token = appPreferences.getUser()?.token!!
                val jsonObject = JsonObject()
                jsonObject.addProperty("vehicleid", vehicleId)
                jsonObject.addProperty("token", token)

                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = when(type){
                    "Ignition Mobilize"-> dataRepository.appApis.doIgnitionMob(body)
                    else -> dataRepository.appApis.doIgnitionImmob(body)
                }
                if (response != null)
                    if (response.isSuccessful){
                        if (response.body() != null){
                            onSuccess(true)
                        }else{
                            onFailure("Api failed")
                        }
                    }else {
                        onFailure(response.raw().message)
                    }
                else {
                    onFailure("Api failed")
                }
            }
        }
    }

    /**
     * Takes no type and always calls doBatteryFlap, with the same offline, exception and response
     * rules as the crank command.
     */
    fun doBatteryFlap(vehicleId : Int,
                           onSuccess: (Boolean) -> Unit,
                           onFailure: (String) -> Unit) {
        if(dataRepository.isOnline) {
            viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
                onFailure("Api failed "+exception.localizedMessage)
            }) {
                val token = appPreferences.getUser()?.token!!
                val jsonObject = JsonObject()
                jsonObject.addProperty("vehicleid", vehicleId)
                jsonObject.addProperty("token", token)

                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = dataRepository.appApis.doBatteryFlap(body)
                if (response != null)
                    if (response.isSuccessful){
                        if (response.body() != null){
                            onSuccess(true)
                        }else{
                            onFailure("Api failed")
                        }
                    }else {
                        onFailure(response.raw().message)
                    }
                else {
                    onFailure("Api failed")
                }
            }
        }
    }

    /**
     * Only the exact string "Ignition On" calls doIgnitionOn; any other type, including "ignition
     * on" or an empty string, calls doIgnitionOff.
     */
    fun doIgnitionOnOff(vehicleId : Int,type : String,
                        onSuccess: (Boolean) -> Unit,
                        onFailure: (String) -> Unit) {
        if(dataRepository.isOnline) {
            viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
                onFailure("Api failed "+exception.localizedMessage)
            }) {
                val token = appPreferences.getUser()?.token!!
                val jsonObject = JsonObject()
                jsonObject.addProperty("vehicleid", vehicleId)
                jsonObject.addProperty("token", token)

                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = when(type){
                    "Ignition On"-> dataRepository.appApis.doIgnitionOn(body)
                    else -> dataRepository.appApis.doIgnitionOff(body)
                }
                if (response != null)
                    if (response.isSuccessful){
                        if (response.body() != null){
                            onSuccess(true)
                        }else{
                            onFailure("Api failed")
                        }
                    }else {
                        onFailure(response.raw().message)
                    }
                else {
                    onFailure("Api failed")
                }
            }
        }
    }

    /**
     * Only "Lock" calls doLock; every other type value, for example "Unlock" or "LOCK", calls
     * doUnlock.
     */
    fun doLockUnlock(vehicleId : Int,type : String,
                     onSuccess: (Boolean) -> Unit,
                     onFailure: (String) -> Unit) {
        if(dataRepository.isOnline) {
            viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
                onFailure("Api failed "+exception.localizedMessage)
            }) {
                val token = appPreferences.getUser()?.token!!
                val jsonObject = JsonObject()
                jsonObject.addProperty("vehicleid", vehicleId)
                jsonObject.addProperty("token", token)

                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = when(type){
                    "Lock"-> dataRepository.appApis.doLock(body)
                    else -> dataRepository.appApis.doUnlock(body)
                }
                if (response != null)
                    if (response.isSuccessful){
                        if (response.body() != null){
                            onSuccess(true)
                        }else{
                            onFailure("Api failed")
                        }
                    }else {
                        onFailure(response.raw().message)
                    }
                else {
                    onFailure("Api failed")
                }
            }
        }
    }


    /**
     * Calls a single endpoint, like doBatteryFlap. onSuccess(true) means only that the server
     * returned a 2xx status with a non-null body, not that the vehicle honked.
     */
    fun doHonk(vehicleId : Int,
                        onSuccess: (Boolean) -> Unit,
                        onFailure: (String) -> Unit) {
        if(dataRepository.isOnline) {
            viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
                onFailure("Api failed "+exception.localizedMessage)
            }) {
                val token = appPreferences.getUser()?.token!!
                val jsonObject = JsonObject()
                jsonObject.addProperty("vehicleid", vehicleId)
                jsonObject.addProperty("token", token)

                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = dataRepository.appApis.doHonk(body)
                if (response != null)
                    if (response.isSuccessful){
                        if (response.body() != null){
                            onSuccess(true)
                        }else{
                            onFailure("Api failed")
                        }
                    }else {
                        onFailure(response.raw().message)
                    }
                else {
                    onFailure("Api failed")
                }
            }
        }
    }



    /**
     * Calls only doBootUnlock, with the offline, exception and response handling of the other
     * single-endpoint commands.
     */
    fun doBootUnlock(vehicleId : Int,
               onSuccess: (Boolean) -> Unit,
               onFailure: (String) -> Unit) {
        if(dataRepository.isOnline) {
            viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
                onFailure("Api failed "+exception.localizedMessage)
            }) {
                val token = appPreferences.getUser()?.token!!
                val jsonObject = JsonObject()
                jsonObject.addProperty("vehicleid", vehicleId)
                jsonObject.addProperty("token", token)

                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = dataRepository.appApis.doBootUnlock(body)
                if (response != null)
                    if (response.isSuccessful){
                        if (response.body() != null){
                            onSuccess(true)
                        }else{
                            onFailure("Api failed")
                        }
                    }else {
                        onFailure(response.raw().message)
                    }
                else {
                    onFailure("Api failed")
                }
            }
        }
    }


/**
 * Loads DTC alarms for one vehicle between starttime and endtime and stores them in
 * dtcActiveArrays or dtcResolvedArrays, chosen by dtcType, before calling onSuccess(true).
 * onFailure gets the same messages as in the command methods.
 */
fun getDtcHistory(vehicleId : Int, starttime : Long, endtime : Long,
                                dtcType : String,
                                onSuccess: (Boolean) -> Unit,
                                onFailure: (String) -> Unit){
    if (dataRepository.isOnline) {
        viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
            onFailure("Api failed "+exception.localizedMessage)
        }) {
            val token = appPreferences.getUser()?.token!!
            val jsonObject = JsonObject()
            jsonObject.addProperty("vehicleid", vehicleId)
            jsonObject.addProperty("token", token)
            // starttime, endtime and eventtype are sent exactly as given; the method does not
            // check that starttime comes before endtime.
            jsonObject.addProperty("starttime", starttime)
            jsonObject.addProperty("endtime", endtime)
            jsonObject.addProperty("eventtype", dtcType)

            val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val response = dataRepository.appApis.getDtcHistory(body)

            if (response != null)
                if (response.isSuccessful){
                    if (response.body() != null){
                        // A null data list counts as size 0. A missing list and an empty one
                        // therefore both store an empty list and still report success.
                        val size = response.body()?.data?.size ?: 0
                        if (size > 0) {
                            val dtcArray: ArrayList<AlarmsItem> = ArrayList()
                            response.body()?.data?.forEach {
                                // Only entries whose vehicleid converts to this vehicleId add
                                // alarms, and a null vehicleid becomes 0. For vehicleId 12, an
                                // entry with vehicleid 12 adds its alarms and one with a null id
                                // adds nothing.
                                if ((it?.vehicleid?.toInt()
                                        ?: 0) == vehicleId
                                ) {
                                    // Alarms from every matching entry are appended in response
                                    // order, so two entries for the same vehicle put both sets of
                                    // alarms in the list, duplicates included.
                                    dtcArray.addAll(it?.alarms as ArrayList<AlarmsItem>)
                                }
                            }
                            // LiveData is set directly rather than posted because viewModelScope
                            // runs this block on the main thread.
                            if (dtcType == "ACTIVE_NOW")
                                dtcActiveArrays.value = Resource(Resource.Status.SUCCESS, dtcArray, null)
                            else
                                dtcResolvedArrays.value = Resource(Resource.Status.SUCCESS, dtcArray, null)
                        }else{
                            if (dtcType == "ACTIVE_NOW")
                                dtcActiveArrays.value = Resource(Resource.Status.SUCCESS, ArrayList(), null)
                            else
                                dtcResolvedArrays.value = Resource(Resource.Status.SUCCESS, ArrayList(), null)
                        }
                        // The LiveData is set before onSuccess runs, so code inside the callback
                        // that reads dtcActiveArrays.value or dtcResolvedArrays.value already sees
                        // the new list.
                        onSuccess(true)
                    }else{
                        onFailure("Api failed")
                    }
                }else {
                    onFailure(response.raw().message)
                }
            else {
                onFailure("Api failed")
            }
        }
    }
}

    /**
     * Unlike the commands, this method does not check isOnline and takes no callbacks. Every
     * outcome, including a thrown exception such as a missing token, ends as a Resource set on
     * permissions. The body adds vehicletype "vehicle" to vehicleid and token.
     */
    fun getVehiclePermissions(vehicleId : Int) {
        viewModelScope.launch(CoroutineExceptionHandler { _, exception ->
            permissions.value = Resource(Resource.Status.ERROR, null, "Api failed "+exception.localizedMessage)
        }) {
            val token = appPreferences.getUser()?.token!!
            val jsonObject = JsonObject()
            jsonObject.addProperty("vehicleid", vehicleId)
            jsonObject.addProperty("vehicletype", "vehicle")
            jsonObject.addProperty("token", token)
            val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val response = dataRepository.appApis.getVehiclePermissions(body)
            if (response != null) {
                // A 2xx response with a body gives SUCCESS; a 2xx response whose body is null
                // gives ERROR with "Api failed".
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // The 401 branch below is the only place this file produces AUTH_FAILURE.
                        permissions.value = Resource(Resource.Status.SUCCESS, response.body()!!, null)
                    } else {
                        permissions.value = Resource(Resource.Status.ERROR, null, "Api failed")
                    }
                } else if (response.raw().code == 401) {
                    permissions.value = Resource(Resource.Status.AUTH_FAILURE, null, null)
                } else {
                    permissions.value = Resource(Resource.Status.ERROR, null, response.raw().message)
                }
            } else {
                // A null response is treated like a failed call and gets the same "Api failed"
                // text as the commands.
                permissions.value = Resource(Resource.Status.ERROR, null, "Api failed")
            }
        }
    }
}
