// Stand-in for Google Maps' CameraUpdateFactory: the camera moves the app asks for.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng != null ? latLng : c.target, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng != null ? latLng : c.target, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    /** Centres on the bounds at the largest zoom that shows them inside the map less padding px a side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            View view = map.getView();
            int[] p = map.getPadding();
            float zoom = c.zoom;
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                double w0 = Projection.worldSize(view, 0f);
                double dx = Projection.x(bounds.northeast.longitude, w0) - Projection.x(bounds.southwest.longitude, w0);
                double dy = Projection.y(bounds.southwest.latitude, w0) - Projection.y(bounds.northeast.latitude, w0);
                double w = view.getWidth() - p[0] - p[2] - 2.0 * padding, h = view.getHeight() - p[1] - p[3] - 2.0 * padding;
                double fit = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
                zoom = fit <= 0 ? 0f : (float) Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2));
            }
            return new CameraPosition(bounds.getCenter(), Math.max(0f, zoom), c.tilt, c.bearing);
        });
    }
}
