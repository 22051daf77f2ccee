// Stand-in for Google Maps' CameraUpdate (Google Play services draws real maps; it can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A change of the camera: a new target, a new zoom, or both (null: kept). */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
