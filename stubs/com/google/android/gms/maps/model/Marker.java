// Stand-in for Google Maps' Marker: a marker on the stand-in GoogleMap, keeping its position, icon,
// rotation, anchors, title, snippet and tag.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title, snippet;
    private float rotation;
    private final float anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions o) {
        this.map = map;
        position = o.position;
        icon = o.icon;
        title = o.title;
        snippet = o.snippet;
        rotation = o.rotation;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        infoWindowAnchorU = o.infoWindowAnchorU;
        infoWindowAnchorV = o.infoWindowAnchorV;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    /** {u, v, info window u, info window v} */
    public float[] getAnchors() { return new float[] {anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV}; }

    public void remove() { map.removeMarker(this); }
    public void showInfoWindow() { map.showInfoWindow(this); }
    public void hideInfoWindow() { if (isInfoWindowShown()) map.hideInfoWindow(); }
    public boolean isInfoWindowShown() { return map.getInfoWindowMarker() == this; }
}
