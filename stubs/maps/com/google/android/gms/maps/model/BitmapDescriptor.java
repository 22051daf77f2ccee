// Stand-in for Google Maps' BitmapDescriptor (Google Play services draws real maps; it can't be had here).
package com.google.android.gms.maps.model;

import java.util.Objects;

/** A marker image: a drawable resource, a bitmap, or the default marker in a hue. */
public final class BitmapDescriptor {

    public final int resourceId;
    public final float hue;
    public final android.graphics.Bitmap bitmap;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
        this.bitmap = null;
    }

    BitmapDescriptor(android.graphics.Bitmap bitmap) {
        this.resourceId = 0;
        this.hue = 0;
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId && ((BitmapDescriptor) o).hue == hue
                && ((BitmapDescriptor) o).bitmap == bitmap;
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceId, hue);
    }
}
