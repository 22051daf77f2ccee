// Stand-in for Google Maps' BitmapDescriptor (Google Play services draws real maps; it can't be had here).
package com.google.android.gms.maps.model;

import java.util.Objects;

/** A marker image: a drawable resource, or the default marker in a hue. */
public final class BitmapDescriptor {

    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId && ((BitmapDescriptor) o).hue == hue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceId, hue);
    }
}
