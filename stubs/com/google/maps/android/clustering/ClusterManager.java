// Stand-in for the map utilities' ClusterManager: keeps the app's items and, on cluster(), has its renderer
// (the app's DefaultClusterRenderer subclass) draw them as markers on the stand-in GoogleMap; as the map's
// marker / info window click listener it hands clicks to the app's cluster and item listeners.
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterClickListener<T extends ClusterItem> { boolean onClusterClick(Cluster<T> cluster); }
    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }
    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> { void onClusterItemInfoWindowClick(T item); }

    private final Context context;
    private final GoogleMap map;
    private final MarkerManager.Collection markers;
    private final Set<T> items = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        markers = new MarkerManager(map).newCollection();
    }

    public MarkerManager.Collection getMarkerCollection() { return markers; }

    public DefaultClusterRenderer<T> getRenderer() {
        if (renderer == null) renderer = new DefaultClusterRenderer<>(context, map, this);
        return renderer;
    }

    /**
     * Unlike the library's setRenderer, this does not re-cluster; call cluster() to draw with the
     * new renderer.
     */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        if (this.renderer != null) this.renderer.clear();
        this.renderer = renderer;
    }

    public OnClusterClickListener<T> getOnClusterClickListener() { return onClusterClickListener; }
    public void setOnClusterClickListener(OnClusterClickListener<T> l) { onClusterClickListener = l; }
    public OnClusterItemClickListener<T> getOnClusterItemClickListener() { return onClusterItemClickListener; }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) { onClusterItemClickListener = l; }
    public OnClusterItemInfoWindowClickListener<T> getOnClusterItemInfoWindowClickListener() {
        return onClusterItemInfoWindowClickListener;
    }
    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> l) {
        onClusterItemInfoWindowClickListener = l;
    }

    public void addItem(T item) { items.add(item); }
    public void removeItem(T item) { items.remove(item); }
    public void clearItems() { items.clear(); }

    public Collection<T> getItems() {
        synchronized (items) { return new ArrayList<>(items); }
    }

    /** Draws the items as they are now: at once on the main thread, else posted to it. */
    public void cluster() {
        // The library clusters on a background thread; this stub groups and draws synchronously on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) getRenderer().render(getItems());
        else main.post(() -> getRenderer().render(getItems()));
    }

    @Override
    public void onCameraIdle() { cluster(); }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = getRenderer().getCluster(marker);
        if (cluster != null) return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        T item = getRenderer().getClusterItem(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = getRenderer().getClusterItem(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null)
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
    }
}
