/*
 * Applies live socket updates for vehicles and bucket stats to the shared state of HomeActivity
 * and its data repository. A GPS update rebuilds one vehicle's map item, swaps it into the cluster
 * map and cluster manager, and syncs the vehicle's ids in the per-bucket lists. A stat update
 * merges counts into bucketHashMap, then builds the four-column stat grid once and only refreshes
 * its labels after that. The other callbacks end loading, recluster or log out.
 */
package `in`.mirelin.track.ui.home.view

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import `in`.mirelin.track.R
import `in`.mirelin.track.base.BucketIdComparator
import `in`.mirelin.track.data.models.buckets.BucketType
import `in`.mirelin.track.data.models.cluster.MapClusterItem
import `in`.mirelin.track.data.models.socket.GprsModel
import `in`.mirelin.track.data.models.socket.Stat
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.ceil

class HomeSocketCallback(private val activity: HomeActivity) : HomeViewModel.OnUpdateGPSRT {
    override fun onUpdateGPSRT(gpsrt: GprsModel) {
        val mViewModel = activity.mViewModel
        val mapClusterItem = MapClusterItem().apply {
            vehicleId = gpsrt.vehicleId?.toString() ?: ""
            vehicleNo = gpsrt.vehicleInfo?.vehicleNo ?: ""
            model = gpsrt.vehicleInfo?.modelInfo?.model ?: ""
            // The state is the enum entry whose id matches the chosen bucket id, or ALL if none
            // does. Only ids 3..7 score 1, and maxByOrNull keeps the first top scorer, so buckets
            // 1 and 5 give 5. With no id in that range, the first bucket in comparator order wins,
            // and a missing list looks up id 0.
            state = BucketType.values().firstOrNull {
                // buckets with ids 3..7 take precedence for the marker state
                val state = (((gpsrt.bucket?.sortedWith(BucketIdComparator()))?.maxByOrNull { bucketType ->
                    if ((bucketType.bucketId ?: 0) in 3..7) 1 else 0
                })?.bucketId ?: 0)
                it.id == state
            } ?: BucketType.ALL
            bucket = gpsrt.bucket
            mPosition = LatLng(gpsrt.latitude ?: 0.0, gpsrt.longitude ?: 0.0)
            rotation = gpsrt.direction ?: 0.0
        }
        // The item also goes into tempClusterMap, keyed by the numeric vehicle id, only while a
        // vehicle is selected.
        if (mViewModel.dataRepository.selectedVehicleId != 0) {
            mViewModel.dataRepository.tempClusterMap[mapClusterItem.vehicleId!!.toInt()] = mapClusterItem
        }
        // The old item is taken out of the cluster manager before the entry is replaced, so no
        // stale marker stays for the same vehicle; a null vehicle id is keyed as 0 throughout.
        if (activity.dataRepository.clusterMap.containsKey(gpsrt.vehicleId ?: 0)) {
            activity.mClusterManager?.removeItem(activity.dataRepository.clusterMap[gpsrt.vehicleId ?: 0])
        }
        activity.dataRepository.clusterMap[gpsrt.vehicleId ?: 0] = mapClusterItem
        // The vehicle ids of each bucket (the panic list reads bucket 9): the vehicle leaves the
        // buckets it is no longer in and joins the ones it is in.
        activity.dataRepository.bucketMap.forEach { (bucketId, ids) ->
            if (gpsrt.bucket?.any { it.bucketId == bucketId } != true) ids.remove(gpsrt.vehicleId ?: 0)
        }
        // getOrPut creates the list for a bucket seen for the first time, and the contains check
        // keeps each id listed once.
        gpsrt.bucket?.forEach { bucket ->
            bucket.bucketId?.let { bucketId ->
                val ids = activity.dataRepository.bucketMap.getOrPut(bucketId) { CopyOnWriteArrayList() }
                if (!ids.contains(gpsrt.vehicleId ?: 0)) ids.add(gpsrt.vehicleId ?: 0)
            }
        }

        // Because the old item was already removed, a vehicle that has left the selected bucket
        // drops off the map, and while an info window is open nothing is added back.
        if (!activity.isInfoWindowOpen) {
            gpsrt.bucket?.forEach {
                if (it.bucketId == activity.selectedBucket) activity.mClusterManager?.addItem(
                    mapClusterItem
                )
            }
        }

        // Percentage of vehicles received so far, e.g. 50 of 200 gives 25.
        val pb = activity.findViewById<ProgressBar>(R.id.pbBucketLoader)
        pb.progress =
            ((activity.dataRepository.vehiclesMap.size.toFloat() / activity.dataRepository.totalVehicleCount.toFloat()) * 100).toInt()
    }

    override fun onUpdateStats(statList: List<Stat>) {
        // Known keys get their count updated on the stored Stat; new keys, with null as 0, are
        // stored as they are.
        statList.onEach {
            if (activity.bucketHashMap.containsKey(it.key)) {
                activity.bucketHashMap[it.key]?.count = it.count ?: 0
            } else activity.bucketHashMap[it.key ?: 0] = it
        }
        activity.runOnUiThread {
            if (!activity.isStatUiAdded) {
                var row: LinearLayout? = null
                val totalColumns = 4
                val totalCount = kotlin.math.abs(activity.bucketHashMap.size / 4.0)
                // The cell count is padded up to whole rows of four, e.g. 10 buckets give
                // ceil(2.5) = 3 rows, which is 12 cells.
                var totalRows = ceil(totalCount)
                totalRows *= 4
                //now I add horizontal LinearLayouts in which I add cells
                activity.bucketHashMap.onEachIndexed { index, bucket ->
                    if (index % totalColumns == 0) {
                        row = LinearLayout(activity)
                        val lparams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        row?.layoutParams = lparams
                        row?.orientation = LinearLayout.HORIZONTAL
                        //this line adds rows vertically
                        activity.findViewById<LinearLayout>(R.id.bottom_ui).addView(row)
                        //now we have a row that we can put cells in
                        activity.addSingleItem(bucket.value, row!!)
                    } else {
                        //add items to existing row
                        if (row != null) {
                            activity.addSingleItem(bucket.value, row!!)
                        }
                    }
                }
                // Blank cells of weight 1 fill out the last row, two for 10 buckets, and none when
                // the count divides by four.
                for (j in 1..(totalRows - activity.bucketHashMap.size).toInt()) {
                    val lparams = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    val textLayout = LinearLayout(activity)
                    textLayout.layoutParams = lparams
                    textLayout.orientation = LinearLayout.VERTICAL
                    textLayout.gravity = Gravity.CENTER_HORIZONTAL
                    val paddingDp = 5
                    val density = activity.resources.displayMetrics.density
                    val paddingPixel = (paddingDp * density).toInt()
                    textLayout.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel)
                    row?.addView(textLayout)
                }
                // Set so the grid is built once; later calls only refresh the labels.
                activity.isStatUiAdded = true
            } else {
                //update stat here
                activity.bucketHashMap.onEach {
                    // The cell is found by the bucket key as its view id and its label by key +
                    // 100, so these must match the ids given when the cells were built.
                    activity.findViewById<LinearLayout>(R.id.bottom_ui).findViewById<LinearLayout>(
                        it.value.key ?: 0
                    ).findViewById<TextView>((it.value.key ?: 0) + 100).text =
                        it.value.count.toString()
                }
            }
        }

    }

    override fun doneLoadingAllVehicles() {
        activity.isVehicleLoadedFully = true
        activity.stopShimmer()
    }

    override fun onUpdateCluster() {
        // Reclustering waits while an info window is open.
        if (!activity.isInfoWindowOpen)
            activity.runOnUiThread {
                activity.mClusterManager?.cluster()
            }
    }

    override fun authFailed() {
        activity.runOnUiThread {
            activity.toaster.show("Token Expired")
            activity.logout()
        }
    }
}
