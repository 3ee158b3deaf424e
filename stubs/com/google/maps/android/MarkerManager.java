// Stand-in for the map utilities' MarkerManager: groups of markers on one stand-in GoogleMap.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MarkerManager {
    private final GoogleMap map;

    public MarkerManager(GoogleMap map) { this.map = map; }

    public Collection newCollection() { return new Collection(); }

    /** Markers added through it, and the info window adapter set for them. */
    public class Collection {
        private final List<Marker> markers = new ArrayList<>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public List<Marker> getMarkers() { return new ArrayList<>(markers); }

        public void clear() {
            for (Marker marker : markers) marker.remove();
            markers.clear();
        }

        public GoogleMap.InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }
        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    }
}
