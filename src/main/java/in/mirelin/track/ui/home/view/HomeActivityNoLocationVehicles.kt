package `in`.mirelin.track.ui.home.view

/**
 * Removes all items from the cluster manager without reclustering.
 */
internal fun HomeActivity.clearNoLocationVehicles()  {
    mClusterManager?.clearItems()

}
