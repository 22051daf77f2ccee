/*
 * Tests the main screen after login. For GMS it checks the device list rows, the device
 * registration sent to the server, and the alarmCheckService started. With a changed password it
 * checks for an empty list and the alert_msg16 toast. For the fleet cloud it checks the loaded
 * page, and that the page's setGPS call fills MainActivity's static position fields.
 */
package com.jalviria.vacronfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalviria.vacronfleet.FCM.FCM_Util;
import com.jalviria.vacronfleet.service.alarmCheckService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

public class MainActivityTest extends AppTest {

    @Test
    public void gmsMainScreenListsTheAccountsDevices() {
        MainActivity main = loginAndOpenMain(2, "127.0.0.1", "gmsdemo", "gms123");
        ListView list = main.findViewById(R.id.lvDevice);
        Host.await(() -> list.getAdapter() != null, 10000);
        // Two rows, each a label and a status string joined by two spaces; the online and offline
        // texts come from resources.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("BUS-12  " + text(R.string.status_online), list.getAdapter().getItem(0));
        assertEquals("GD002  " + text(R.string.status_offline), list.getAdapter().getItem(1));
        // Registration is keyed by FCM_Util.getDeviceID_New and may arrive after the list, so it
        // is awaited; its body must name the account.
        Host.await(() -> server.registeredDevices.containsKey(FCM_Util.getDeviceID_New(main)), 10000);
        assertTrue(server.registeredDevices.get(FCM_Util.getDeviceID_New(main)).contains("\"ACCOUNT\":\"gmsdemo\""));
        assertEquals(alarmCheckService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failedDeviceListShowsTheGmsMessage() {
        MainActivity main = loginAndOpenMain(2, "127.0.0.1", "gmsdemo", "gms123");
        Host.await(() -> ((ListView) main.findViewById(R.id.lvDevice)).getAdapter() != null, 10000);
        // Copies the logged-in intent and changes only pwd, so this second screen's device query
        // is refused.
        Intent wrong = new Intent(main.getIntent()).putExtra("pwd", "changed");
        MainActivity other = Robolectric.buildActivity(MainActivity.class, wrong).setup().get();
        ListView list = other.findViewById(R.id.lvDevice);
        Host.await(() -> list.getAdapter() != null, 10000);
        // A refused query still sets an adapter, an empty one, which is what the wait above waits
        // for.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(text(R.string.alert_msg16), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fleetMainScreenShowsTheCloudPageAndTakesItsPositions() {
        MainActivity main = loginAndOpenMain(0, "", "fleetdemo", "fleet123");
        WebView web = main.findViewById(R.id.wvFleet);
        // The page is the domain from login choice 0 with /cloud appended.
        assertEquals("https://login.example/cloud", shadowOf(web).getLastLoadedUrl());
        ((MainActivity.FleetBridge) shadowOf(web).getJavascriptInterface("Android"))
                .setGPS("FD001", "TRUCK-7", 24.066891, 120.539395, 90.0, "1 Harbour Road");
        // setGPS stores into statics of MainActivity, so they are read off the class and compared
        // exactly.
        assertEquals("FD001", MainActivity.deviceID);
        assertEquals("TRUCK-7", MainActivity.vehicleID);
        assertEquals(24.066891, MainActivity.mLat, 0);
        assertEquals(120.539395, MainActivity.mLon, 0);
        assertEquals(90.0, MainActivity.vAngle, 0);
        assertEquals("1 Harbour Road", MainActivity.addr);
    }
}
