/*
 * Holds one vehicle's marker data for the Google Maps Android clustering utility, which reads
 * position, title and snippet through the ClusterItem overrides. The remaining fields travel along
 * for the app's own use.
 */
package `in`.mirelin.track.data.models.cluster

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.data.models.socket.BucketListModel

class MapClusterItem: ClusterItem {
    var mPosition: LatLng? = null
    var vehicleNo: String = ""
    var vehicleId: String? = null
    var model: String = ""
    var state: BucketType = BucketType.ALL
    var bucket: List<BucketListModel>? = null
    var rotation: Double? = null

    override fun getPosition(): LatLng? = mPosition

    override fun getTitle(): String = vehicleNo

    override fun getSnippet(): String = model

}
