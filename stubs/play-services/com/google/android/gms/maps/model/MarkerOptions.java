// Stand-in for Google Play services' map marker options.
package com.google.android.gms.maps.model;

/**
 * Keeps the icon, position and draggable flag it is given but has no getters, unlike Play
 * services' MarkerOptions, which offers getIcon, getPosition and isDraggable.
 */
public class MarkerOptions {
    private BitmapDescriptor icon;
    private LatLng position;
    private boolean draggable;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
