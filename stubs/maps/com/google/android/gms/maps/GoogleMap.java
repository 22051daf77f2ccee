// Stand-in for Google Maps' GoogleMap (Google Play services draws real maps; it can't be had here):
// it keeps the camera, markers and polylines it is given and draws them plainly around the camera
// target, markers as their icons or dots, polylines as lines.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera moves and each added marker or polyline invalidate the fragment's view, whose onDraw
 * repaints everything from these lists through draw. Unlike Google Maps, which clamps zoom to its
 * range and keeps tilt and bearing, any zoom is stored as given and getCameraPosition always
 * reports tilt and bearing 0.
 */
public class GoogleMap {

    private final View view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    GoogleMap(View view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /** Moves at once: the stand-in draws no frames in between. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition.Builder().target(target).zoom(zoom).build();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, view);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    void draw(Context context, Canvas canvas, int width, int height) {
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xE0));
        // plain equirectangular projection: 256 px for the whole world at zoom 0
        double scale = 256 * Math.pow(2, zoom) / 360;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polyline line : polylines) {
            paint.setColor(line.options.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.options.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1), scale, width), y(points.get(i - 1), scale, height),
                        x(points.get(i), scale, width), y(points.get(i), scale, height), paint);
            }
        }
        for (Marker marker : markers) {
            MarkerOptions o = marker.options;
            if (!o.isVisible()) {
                continue;
            }
            float px = x(o.getPosition(), scale, width);
            float py = y(o.getPosition(), scale, height);
            Bitmap icon = o.getIcon() != null && o.getIcon().resourceId != 0
                    ? BitmapFactory.decodeResource(context.getResources(), o.getIcon().resourceId)
                    : o.getIcon() != null ? o.getIcon().bitmap : null;
            if (icon != null) {
                Paint alpha = new Paint();
                alpha.setAlpha(Math.round(o.getAlpha() * 255));
                canvas.drawBitmap(icon, px - o.getAnchorU() * icon.getWidth(), py - o.getAnchorV() * icon.getHeight(), alpha);
            } else {
                // the default marker: a pin in its hue, standing on the point
                float hue = o.getIcon() != null ? o.getIcon().hue : 0;
                paint.setColor(Color.HSVToColor(new float[] {hue, 1, 0.9f}));
                paint.setStrokeWidth(3);
                canvas.drawLine(px, py, px, py - 14, paint);
                canvas.drawCircle(px, py - 22, 10, paint);
            }
        }
    }

    private float x(LatLng p, double scale, int width) {
        return (float) ((p.longitude - target.longitude) * scale + width / 2.0);
    }

    private float y(LatLng p, double scale, int height) {
        return (float) ((target.latitude - p.latitude) * scale + height / 2.0);
    }
}
