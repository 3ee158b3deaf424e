// Stand-in for the map utilities' ClusterItem: what a ClusterManager groups and draws.
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

interface ClusterItem {
    /**
     * Nullable in this stub; the library's ClusterItem declares a non-null position.
     */
    fun getPosition(): LatLng?
    fun getTitle(): String?
    fun getSnippet(): String?
}
