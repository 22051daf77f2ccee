/*
 * Drives the device list's GPS action from the main screen. A device with a position opens
 * gpsActivity, which must show a marker there with its icon, center the camera on it and close
 * from its Back button. A device without a position only gets a toast and starts nothing.
 */
package com.jalviria.vacronfleet.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jalviria.vacronfleet.AppTest;
import com.jalviria.vacronfleet.MainActivity;
import com.jalviria.vacronfleet.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

public class GpsActivityTest extends AppTest {

    private void chooseGps(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.lvDevice);
        // The list fills asynchronously after login, so the click waits up to 10 s for an adapter;
        // a row clicked before that has nothing to select.
        Host.await(() -> list.getAdapter() != null, 10000);
        shadowOf(list).performItemClick(row);
        // Item 0 of the action dialog opened by the row click is the GPS action, as the started
        // intent in the first test shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void gpsActionShowsTheVehicleOnTheMap() {
        MainActivity main = loginAndOpenMain(2, "127.0.0.1", "gmsdemo", "gms123");
        chooseGps(main, 0);
        Intent intent = awaitStarted(main);
        assertEquals(gpsActivity.class.getName(), intent.getComponent().getClassName());

        gpsActivity gps = Robolectric.buildActivity(gpsActivity.class, intent).setup().get();
        // Lets main-looper work due within 600 ms run, so the marker and camera exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(24.066891, gps.marker.getPosition().latitude, 1e-5);
        assertEquals(120.539395, gps.marker.getPosition().longitude, 1e-5);
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.a5), gps.marker.getIcon());
        // The camera target is compared with the marker position itself, so the map must be
        // centered exactly on the vehicle.
        assertEquals(gps.marker.getPosition(), gps.gMap.getCameraPosition().target);
        assertTrue(((SupportMapFragment) gps.getSupportFragmentManager().findFragmentById(R.id.gpsmapview)).getView().isShown());

        gps.findViewById(R.id.btnGPSBack).performClick();
        assertTrue(gps.isFinishing());
    }

    @Test
    public void deviceWithoutFixShowsAToast() {
        MainActivity main = loginAndOpenMain(2, "127.0.0.1", "gmsdemo", "gms123");
        chooseGps(main, 1);
        Host.await(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(main.getString(R.string.no_gps_fix), ShadowToast.getTextOfLatestToast());
        // A null here shows the toast came instead of a screen change, not before one.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
