package `in`.mirelin.track.ui.home.view

import com.google.android.gms.maps.CameraUpdateFactory

import `in`.mirelin.track.data.models.cluster.MapClusterItem
import `in`.mirelin.track.data.models.socket.BucketListModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows only the vehicles in the given bucket and fits the camera to them.
 */
internal suspend fun HomeActivity.filterVehicles(bucketID: Int) {
    withContext(Dispatchers.IO){ mClusterManager?.clearItems()}
    withContext(Dispatchers.Main){
        for (hm: MutableMap.MutableEntry<Int, MapClusterItem> in dataRepository.clusterMap) {
            val id: Int = hm.key
            val clusterItem = hm.value
            if (clusterItem.bucket != null)
                for (bucketList: BucketListModel in clusterItem.bucket!!) {

                    if (bucketList.bucketId != null)
                        if (bucketList.bucketId == bucketID) {
                            mClusterManager?.addItem(clusterItem)
                            // Positions with a null coordinate, or latitude or longitude between
                            // minus three and three, stay clustered but are left out of the
                            // bounds, e.g. (0.5, 77.6) is skipped.
                            val isLatMinusthreeOrGreaterThanThree =clusterItem.mPosition?.latitude==null|| clusterItem.mPosition?.longitude ==null|| ((clusterItem.mPosition?.latitude!! > -3.0 && clusterItem.mPosition?.latitude?.toInt()!! < 3)
                                    || (clusterItem.mPosition?.longitude!! > -3.0 && clusterItem.mPosition?.longitude?.toInt()!! < 3)
                                    || (clusterItem.mPosition?.latitude == 0.0 && clusterItem.mPosition?.longitude == 0.0))

                            if (!isLatMinusthreeOrGreaterThanThree)
                                latLngBuilder.include(clusterItem.mPosition)
                        }
                }

        }
        mClusterManager?.cluster()
        // build throws when no point was included, so an empty selection leaves the camera where
        // it is.
        try {
            val bounds = latLngBuilder.build()
            mGoogleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
