// Stand-in for Google Maps' SupportMapFragment (Google Play services draws real maps; it can't be had
// here): its view draws what the map was given, plainly.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new MapCanvas(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /** Calls back on the main thread with the map once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map != null) {
                callback.onMapReady(map);
            } else {
                getMapAsync(callback);
            }
        });
    }

    private class MapCanvas extends View {

        MapCanvas(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            map.draw(getContext(), canvas, getWidth(), getHeight());
        }
    }
}
