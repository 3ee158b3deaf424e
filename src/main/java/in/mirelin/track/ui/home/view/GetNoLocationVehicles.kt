package `in`.mirelin.track.ui.home.view

import android.content.Intent
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.ui.search.view.SearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collects every vehicle that carries the given bucket id and opens the search screen in
 * no-location mode.
 */
suspend fun HomeActivity.getNoLocationVehicles(bucketId: Int) {
    val noLocationVehicleList = ArrayList<GprsModel>()
    dataRepository.noLocationMap.clear()
    withContext(Dispatchers.Main) {
        dataRepository.vehiclesMap.forEach {
            it.value.bucket?.forEach { bucketType ->
                if (bucketType.bucketId != null && bucketType.bucketId == bucketId) {
                    noLocationVehicleList.add(it.value)
                }
            }
        }
        // The list is filled first and copied in one step, so the shared map is empty, not
        // partial, while filtering runs.
        dataRepository.noLocationMap.addAll(noLocationVehicleList)
        val intent = Intent(this@getNoLocationVehicles, SearchActivity::class.java)
            .putExtra("showNoLocationVehicles", true)
        executeIntent(intent)
    }
}
