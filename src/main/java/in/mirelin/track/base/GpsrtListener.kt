/*
 * Handles each "gpsrt" socket message by parsing the gps payload, the per-bucket stats and the
 * total vehicle count from the first argument, then pushing them to the callback and the
 * repository caches. Vehicles arrive in buckets. The first time a bucket id appears with vehicles,
 * those vehicles are stored and "getnextbucket" is sent, so buckets are fetched one after another.
 * A repeated bucket id or an empty list ends the loading, and every later message is a live update
 * that keeps the vehicleInfo already cached for that vehicle. The first request comes from
 * SocketConnectListener after "subscribesuccess".
 */
package `in`.mirelin.track.base

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import `in`.mirelin.track.data.models.socket.GpsModel
import `in`.mirelin.track.data.models.socket.Stat
import `in`.mirelin.track.data.rest.Resource
import `in`.mirelin.track.ui.home.view.HomeViewModel
import io.socket.emitter.Emitter
import org.json.JSONObject

class GpsrtListener(private val viewModel: BaseViewModel, private val onUpdateGPSRT: HomeViewModel.OnUpdateGPSRT) :
    Emitter.Listener {
    override fun call(vararg args: Any?) {
        if (args != null) {
            val gpsModel =
                Gson().fromJson(JsonParser().parse((args!![0] as JSONObject)["gps"].toString()),GpsModel::class.java)
            Log.e("GPSMODEL", gpsModel.toString())
            val stats: List<Stat> = Gson().fromJson(
                JsonParser().parse((args!![0] as JSONObject)["stats"].toString()),
                object : TypeToken<List<Stat>>() {}.type
            )
            Log.e("STATS", stats.toString())
            viewModel.dataRepository.totalVehicleCount = Gson().fromJson(
                JsonParser().parse((args!![0] as JSONObject)["totalvehcount"].toString()),
                object : TypeToken<Int>() {}.type
            )
            onUpdateGPSRT.onUpdateStats(stats)
            // Wall-clock milliseconds of the latest message, stored whatever the bucket state.
            viewModel.dataRepository.lastCommunicationTime = System.currentTimeMillis()
            // A gps payload with no bucketId throws a NullPointerException here, and the rest of
            // the message is skipped.
            val bucketId: Int = gpsModel.bucketId!!
            val bucketFound = viewModel.gpsBuckets.contains(bucketId)
            if (!bucketFound) {
                viewModel.gpsBuckets.add(bucketId)
            }

            // This is true only the first time a bucket id is seen. For example, after buckets 1
            // and 2 have been stored, a second message for bucket 1 gives false.
            val bucketProcessing = !bucketFound

            //TODO again check for vehicleList null condition
            if (!bucketProcessing || gpsModel.vehicleList.isNullOrEmpty()) {

                // This runs on every repeated-bucket or empty message, so it is called again for
                // each live update and not only once.
                onUpdateGPSRT.doneLoadingAllVehicles()
                gpsModel.vehicleList?.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            if (item != null) {
                                // Live updates reuse the cached vehicleInfo before the map entry
                                // is replaced. A vehicle not yet in the map gets null.
                                item.vehicleInfo = viewModel.dataRepository.vehiclesMap[item.vehicleId]?.vehicleInfo
                                onUpdateGPSRT.onUpdateGPSRT(item)
                                // A null vehicleId is stored under key 0 and matches no selected
                                // vehicle.
                                viewModel.dataRepository.vehiclesMap[item.vehicleId ?: 0] = item
                                // postValue is used because this runs on the socket callback
                                // thread. Only the vehicle currently selected in the repository is
                                // published.
                                if (viewModel.dataRepository.selectedVehicleId == item.vehicleId) {
                                    viewModel.dataRepository.gpsrtLiveData.postValue(
                                        Resource(
                                            Resource.Status.SUCCESS,
                                            item,
                                            null
                                        )
                                    )
                                }
                            }
                        }
                        // The clusters are refreshed once per message, after all items are stored.
                        onUpdateGPSRT.onUpdateCluster()
                    }


                }
            } else {
                // A newly seen bucket with vehicles: store them and ask for the next bucket
                gpsModel.vehicleList?.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            if (item != null) {
                                // In a newly seen bucket, the item keeps the vehicleInfo it was
                                // parsed with, and nothing is copied from the cache.
                                onUpdateGPSRT.onUpdateGPSRT(item)
                                viewModel.dataRepository.vehiclesMap[item.vehicleId ?: 0] = item
                                if (viewModel.dataRepository.selectedVehicleId == item.vehicleId) {
                                    viewModel.dataRepository.gpsrtLiveData.postValue(
                                        Resource(
                                            Resource.Status.SUCCESS,
                                            item,
                                            null
                                        )
                                    )
                                }
                            }
                        }
                        onUpdateGPSRT.onUpdateCluster()
                    }
                }

                // Each new non-empty or empty-listed bucket asks for the next one. The chain stops
                // only when the server repeats a bucket id.
                viewModel.socket.emit("getnextbucket", "")
            }


        }
    }
}
