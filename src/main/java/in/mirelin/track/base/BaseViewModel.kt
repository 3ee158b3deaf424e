/*
 * A shared base view model that gives subclasses the data repository, the app preferences and the
 * single socket, with helpers to pick vehicle marker icons, clear cached tracking data and remove
 * the push token on the server. The socket listeners in this package read its fields: gpsBuckets
 * records bucket ids already received, and gpsrt is the handler that the connect listener attaches
 * to "gpsrt" events. Subclasses must assign gpsrt before a socket connect runs the connect
 * listener.
 */
package `in`.mirelin.track.base

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.gson.JsonObject
import `in`.mirelin.track.data.DataRepository
import `in`.mirelin.track.data.SocketSingleton
import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.data.persistence.AppPreferences
import `in`.mirelin.track.utils.IconHelper
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.KoinComponent
import org.koin.core.get

open class BaseViewModel : ViewModel(), KoinComponent {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which
     * happens if SocketConnectListener registers for "gpsrt" first.
     */
    lateinit var gpsrt: Emitter.Listener
    val dataRepository: DataRepository = get()
    /**
     * GpsrtListener adds ids here from the socket callback, so the copy-on-write list lets any
     * iteration work on a snapshot instead of failing with ConcurrentModificationException.
     */
    var gpsBuckets = CopyOnWriteArrayList<Int>()
    val appPreferences: AppPreferences = get()
    val socket: Socket = SocketSingleton.getInstance().mSocket
    /**
     * Maps a state to a drawable name. A null state or any state not listed falls through to the
     * unknown-device icon.
     */
    fun getIconFromState(context: Context, bucketType: BucketType?): BitmapDescriptor? {
        return when (bucketType) {
            BucketType.RUNNING_GREEN -> IconHelper.getBitmapDescriptor(context,"ic_vehicle_green")
            BucketType.STOPPED_BLUE -> IconHelper.getBitmapDescriptor(context,"ic_vehicle_blue")
            BucketType.IMMOBILIZED_RED -> IconHelper.getBitmapDescriptor(context,"ic_vehicle_pink")
            BucketType.NOT_COMM -> IconHelper.getBitmapDescriptor(context,"ic_vehicle_non_communicating2")
            BucketType.PULL_OUT -> IconHelper.getBitmapDescriptor(context,"ic_vehicle_device_pullout2")
            else -> IconHelper.getBitmapDescriptor(context,"ic_vehicle_device_unknown")
        }
    }
    /**
     * The tag is the runtime subclass name, so each view model's messages are filtered under its
     * own class.
     */
    fun log(message: String) = Log.d(javaClass.simpleName, message)

    /**
     * Clearing gpsBuckets as well means later gpsrt messages count as new buckets again, so
     * GpsrtListener starts asking for the next bucket again.
     */
    fun resetData() {
        dataRepository.vehiclesMap.clear()
        dataRepository.bucketMap.clear()
        dataRepository.clusterMap.clear()
        dataRepository.tempClusterMap.clear()
        dataRepository.fuelTypes.clear()
        dataRepository.deviceTypes.clear()
        dataRepository.vehicleTypes.clear()
        gpsBuckets.clear()
    }
    /**
     * Sends {"pushnotiid": firebaseToken, "token": appToken}. onSuccess runs only when the
     * response is successful and has a non-null body. A thrown error goes to the exception
     * handler, and a cleared view model cancels the call with no callback.
     */
    fun deleteFirebaseToken(firebaseToken:String?,appToken:String,onSuccess:(Boolean)->Unit,onFailure:(String)->Unit){
        // A failed network call reports its message.
        viewModelScope.launch(CoroutineExceptionHandler { _, exception -> onFailure("Api failed ${exception.localizedMessage}") }){
            val jsonObject = JsonObject()
            jsonObject.addProperty("pushnotiid", firebaseToken)
            jsonObject.addProperty("token", appToken)
            val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val response = dataRepository.appApis.deleteFirebaseToken(body)
            if(response!=null){
                if(response.isSuccessful){
                    if(response.body()!=null){
                        onSuccess(true)
                    }else{
                        onFailure("Api failed")
                    }
                }else{
                    onFailure(response.message())
                }
            }else{
                onFailure("Api failed")
            }

        }
    }
}
