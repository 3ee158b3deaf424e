// Stand-in for Google Maps' Projection: screen pixels <-> latitude/longitude for the map's camera, size
// and padding (Web Mercator, 256dp tiles; bearing and tilt ignored).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double scale, centreX, centreY, targetX, targetY;

    Projection(GoogleMap map) {
        View view = map.getView();
        int[] p = map.getPadding();
        int w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
        CameraPosition camera = map.getCameraPosition();
        scale = worldSize(view, camera.zoom);
        centreX = p[0] + (w - p[0] - p[2]) / 2.0;
        centreY = p[1] + (h - p[1] - p[3]) / 2.0;
        targetX = x(camera.target.longitude, scale);
        targetY = y(camera.target.latitude, scale);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centreX + x(location.longitude, scale) - targetX),
                (int) Math.round(centreY + y(location.latitude, scale) - targetY));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = targetX + point.x - centreX, wy = targetY + point.y - centreY;
        double lng = wx / scale * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
        return new LatLng(lat, lng);
    }

    /** The world's width in pixels at this zoom. */
    static double worldSize(View view, float zoom) {
        float density = view == null ? 1f : view.getResources().getDisplayMetrics().density;
        return 256.0 * density * Math.pow(2, zoom);
    }

    static double x(double longitude, double scale) { return (longitude + 180.0) / 360.0 * scale; }

    static double y(double latitude, double scale) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
    }
}
