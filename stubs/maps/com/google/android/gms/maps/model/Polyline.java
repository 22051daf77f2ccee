// Stand-in for Google Maps' Polyline (Google Play services draws real maps; it can't be had here).
package com.google.android.gms.maps.model;

import android.view.View;

public final class Polyline {

    public final PolylineOptions options;
    private final View view;
    private float width = 10;

    public Polyline(PolylineOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    /**
     * Only the width changes here; Google Maps' Polyline also has setPoints, setColor and remove.
     */
    public void setWidth(float width) {
        this.width = width;
        view.invalidate();
    }

    public float getWidth() {
        return width;
    }
}
