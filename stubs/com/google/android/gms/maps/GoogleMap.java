// Stand-in for Google Maps' GoogleMap (the real renderer needs Google Play services):
// draws no tiles; keeps what the app gives it (markers, camera, map type, style, padding, adapters and
// listeners) and hands it back, so a host can read the map and call the app's listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnInfoWindowCloseListener { void onInfoWindowClose(Marker marker); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private final int[] padding = new int[4];
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private OnCameraIdleListener onCameraIdleListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    /** The map shown in view (a SupportMapFragment's view): its size is the map's size. */
    public GoogleMap(View view) { this.view = view; }

    public View getView() { return view; }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return cameraPosition; }
    public Projection getProjection() { return new Projection(this); }
    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public MapStyleOptions getMapStyle() { return mapStyle; }
    public boolean setMapStyle(MapStyleOptions style) { mapStyle = style; return true; }
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
    }
    /** left, top, right, bottom */
    public int[] getPadding() { return padding.clone(); }

    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public OnMarkerClickListener getOnMarkerClickListener() { return onMarkerClickListener; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { onMarkerClickListener = l; }
    public OnInfoWindowClickListener getOnInfoWindowClickListener() { return onInfoWindowClickListener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { onInfoWindowClickListener = l; }
    public OnInfoWindowCloseListener getOnInfoWindowCloseListener() { return onInfoWindowCloseListener; }
    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener l) { onInfoWindowCloseListener = l; }
    public OnCameraIdleListener getOnCameraIdleListener() { return onCameraIdleListener; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { onCameraIdleListener = l; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    public void clear() {
        for (Marker marker : getMarkers()) marker.remove();
    }

    /** Marker.remove(): the marker leaves the map, closing its info window. */
    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) hideInfoWindow();
        markers.remove(marker);
    }

    /** Marker.showInfoWindow(): the adapter's view for the marker becomes the map's info window. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) hideInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = marker;
        infoWindow = window;
    }

    /** Closes the open info window, if any, and tells the close listener. */
    public void hideInfoWindow() {
        Marker marker = infoWindowMarker;
        if (marker == null) return;
        infoWindowMarker = null;
        infoWindow = null;
        if (onInfoWindowCloseListener != null) onInfoWindowCloseListener.onInfoWindowClose(marker);
    }

    public Marker getInfoWindowMarker() { return infoWindowMarker; }
    /** The view the info window adapter made for the open info window (null if none is open). */
    public View getInfoWindow() { return infoWindow; }

    /**
     * What a tap on the marker does: the marker click listener runs; unless it consumes the click, the
     * camera centres on the marker and its info window opens.
     */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return true;
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
        return false;
    }

    /** What a tap on the open info window does. */
    public void performInfoWindowClick() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null)
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.positionFor(this);
        main.post(this::cameraIdle);
    }

    /** No animation: the camera moves at once. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) main.post(callback::onFinish);
    }

    private void cameraIdle() {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }
}
