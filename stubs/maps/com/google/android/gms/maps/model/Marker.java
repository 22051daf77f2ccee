// Stand-in for Google Maps' Marker (Google Play services draws real maps; it can't be had here).
package com.google.android.gms.maps.model;

/**
 * No setters or remove() here, unlike Google Maps' Marker.
 */
public final class Marker {

    public final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
