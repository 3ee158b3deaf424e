// Stand-in for the map utilities' DefaultClusterRenderer: groups the items on a 100dp screen grid (a cell
// of 4 or more items is drawn as a cluster) and draws each item or cluster as a marker on the stand-in
// GoogleMap, calling the subclass hooks onBeforeClusterItemRendered / onBeforeClusterRendered first.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;
    private static final int GRID_DP = 100;

    private final GoogleMap map;
    private final MarkerManager.Collection markers;
    private final float density;
    private final Map<Marker, T> itemOf = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterOf = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        this.markers = clusterManager.getMarkerCollection();
        this.density = context.getResources().getDisplayMetrics().density;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {}

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {}

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) { return cluster.getSize() >= MIN_CLUSTER_SIZE; }

    /** The item a marker stands for, or null (ClusterManager's click routing; a host can use it too). */
    public T getClusterItem(Marker marker) { return itemOf.get(marker); }

    /** The cluster a marker stands for, or null. */
    public Cluster<T> getCluster(Marker marker) { return clusterOf.get(marker); }

    /** Replaces the markers drawn last time with markers for these items. */
    public void render(Collection<T> items) {
        // Rebuilds every marker at once, while the library keeps unchanged markers and animates
        // the rest.
        clear();
        Projection projection = map.getProjection();
        double cell = GRID_DP * density;
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            if (item == null || item.getPosition() == null) continue;
            Point p = projection.toScreenLocation(item.getPosition());
            String key = Math.floor(p.x / cell) + ":" + Math.floor(p.y / cell);
            List<T> inCell = cells.get(key);
            if (inCell == null) cells.put(key, inCell = new ArrayList<>());
            inCell.add(item);
        }
        for (List<T> inCell : cells.values()) {
            StaticCluster<T> cluster = new StaticCluster<>(inCell);
            if (shouldRenderAsCluster(cluster)) {
                // No count icon is set here, so without onBeforeClusterRendered a cluster shows
                // the default marker; the library draws a numbered bubble.
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterOf.put(markers.addMarker(options), cluster);
            } else {
                for (T item : inCell) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .title(item.getTitle()).snippet(item.getSnippet());
                    onBeforeClusterItemRendered(item, options);
                    itemOf.put(markers.addMarker(options), item);
                }
            }
        }
    }

    /** Removes the markers this renderer drew. */
    public void clear() {
        markers.clear();
        itemOf.clear();
        clusterOf.clear();
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        StaticCluster(List<T> items) {
            this.items = items;
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            position = new LatLng(lat / items.size(), lng / items.size());
        }

        @Override public LatLng getPosition() { return position; }
        @Override public Collection<T> getItems() { return items; }
        @Override public int getSize() { return items.size(); }
    }
}
