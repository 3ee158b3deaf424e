/*
 * Renders MapClusterItem markers and their clusters on a Google map. A single item gets a state
 * icon from the view model, rotated to its heading and centred on its position. The item is also
 * serialized into the snippet so that the info window adapters can read it back. A cluster gets a
 * bitmap from an IconGenerator that shows the item count on a custom layout with no background.
 */
package `in`.mirelin.track.custom

import android.widget.FrameLayout

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseActivity
import `in`.mirelin.track.base.BaseViewModel
import `in`.mirelin.track.data.models.cluster.MapClusterItem

import kotlin.math.cos
import kotlin.math.sin

class OwnIconRenderer(var context: BaseActivity, map: GoogleMap, clusterManager: ClusterManager<MapClusterItem>, private var mViewModel: BaseViewModel) : DefaultClusterRenderer<MapClusterItem>(context, map, clusterManager)
{
    val mClusterIconGenerator: IconGenerator = IconGenerator(context)

    init {
        // The inflated layout becomes the generator's content, and clearing the background leaves
        // only that layout in each cluster icon.
        mClusterIconGenerator.setContentView(context.layoutInflater.inflate(R.layout.layout_custom_cluster_item, FrameLayout(context)))
        mClusterIconGenerator.setBackground(null)
    }

    override fun onBeforeClusterItemRendered(item: MapClusterItem, markerOptions: MarkerOptions)
    {
        markerOptions.icon(mViewModel.getIconFromState(context, item.state))
        // The whole item is stored as JSON so that HomeMarkerInfoWindow can rebuild it from the
        // marker.
        markerOptions.snippet(Gson().toJson(item))
        // A null rotation throws here, before the anchors are set.
        markerOptions.rotation(item.rotation!!.toFloat())
        markerOptions.anchor(0.5f, 0.5f)
        val rotation = item.rotation!!
        // At rotation 0 the anchor is (0.5, 0), the top centre. At 90 degrees the angle is -π/2,
        // giving (0, 0.5), the left edge midpoint, which a 90 degree clockwise turn brings to the
        // top.
        val angle = -rotation * Math.PI / 180
        // Keep the info window anchored to the top of the rotated icon
        markerOptions.infoWindowAnchor((0.5 + 0.5 * sin(angle)).toFloat(), (-(0.5 * cos(angle) - 0.5)).toFloat())
    }

    override fun onBeforeClusterRendered(cluster : Cluster <MapClusterItem>, markerOptions: MarkerOptions)
    {
        // The label is the number of items in the cluster, for example "12".
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap (mClusterIconGenerator.makeIcon (cluster.size.toString ())))
    }
}
