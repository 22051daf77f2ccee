/*
 * Tests PlayerActivityPB in its playback, tracking, stops and download uses. Each test logs in to
 * the fleet cloud and reads, from the page's HTML, the quoted arguments of the bridge call it
 * needs. It then makes that call on MainActivity.FleetBridge directly and builds the activity from
 * the intent MainActivity started. Screen time passes by idling the main looper. Saved files are
 * checked under DCIM/Camera of external storage against stubs/streams/clip.mp4. screen keeps the
 * controller, so leave can tear the activity down after each test.
 */
package com.jalviria.vacronfleet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** The fleet cloud's playback, tracking, stops and downloads, opened from its page through the bridge. */
public class PlaybackTest extends AppTest {

    /**
     * The downloads' expected size and content.
     */
    private static final java.nio.file.Path CLIP = java.nio.file.Paths.get("stubs/streams/clip.mp4");

    private MainActivity main;
    private MainActivity.FleetBridge bridge;
    private ActivityController<PlayerActivityPB> screen;

    @After
    public void leave() {
        // Null in tests that never opened the player, such as blobClipOfThePageIsSaved.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Logs in to the fleet cloud (an account whose password has symbols) and reads the arguments of a call that its page makes to the bridge. */
    private String[] pageCall(String method) throws Exception {
        main = loginAndOpenMain(0, "", "fleetops", "ops&fleet+1%");
        WebView page = main.findViewById(R.id.wvFleet);
        bridge = (MainActivity.FleetBridge) shadowOf(page).getJavascriptInterface("Android");
        // The page's HTML is fetched again from its last loaded URL, so the test reads the same
        // markup the WebView loaded.
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // &quot; is turned back into a quote first, since a call may sit inside an HTML attribute.
        // The group takes everything between the method's parentheses up to the first closing one.
        Matcher call = Pattern.compile(method + "\\(([^)]*)\\)").matcher(html.replace("&quot;", "\""));
        assertTrue(call.find());
        List<String> args = new ArrayList<>();
        // Only single-quoted arguments are collected, so the returned indices count quoted
        // arguments alone; unquoted numbers are skipped.
        for (Matcher arg = Pattern.compile("'([^']*)'").matcher(call.group(1)); arg.find(); ) {
            args.add(arg.group(1));
        }
        return args.toArray(new String[0]);
    }

    private PlayerActivityPB openScreen() {
        // The bridge started the activity on main, and the intent must target PlayerActivityPB.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivityPB.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(PlayerActivityPB.class, intent).setup();
        return screen.get();
    }

    private static void play(long ms) {
        // Advances the main looper's clock and runs what falls due, which moves playback progress
        // and timers here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the playback of the vehicle's recordings and waits for both channels to play. */
    private PlayerActivityPB playback() throws Exception {
        String[] call = pageCall("Android.openPlayback");
        // The page's three quoted arguments are passed on unchanged.
        bridge.openPlayback(call[0], call[1], call[2]);
        PlayerActivityPB pb = openScreen();
        VideoView first = pb.findViewById(R.id.vv01);
        VideoView second = pb.findViewById(R.id.vv02);
        // Both video views must be playing before a test goes on.
        assertTrue(Host.await(() -> first.isPlaying() && second.isPlaying(), 10000));
        return pb;
    }

    @Test
    public void playbackPlaysTheChannelsInStepAndFollowsTheTrack() throws Exception {
        PlayerActivityPB pb = playback();
        // Both URLs the screen plays must be among those the server handed out.
        assertTrue(server.clipUrls.contains(pb.pburl) && server.clipUrls.contains(pb.pburl2));
        CustomVideoView first = pb.findViewById(R.id.vv01);
        VideoView second = pb.findViewById(R.id.vv02);
        // Pausing or starting the first view must do the same to the second, which keeps the two
        // in step.
        first.pause();
        assertFalse(second.isPlaying());
        first.start();
        assertTrue(second.isPlaying());

        // the marker takes the GPSDATA record of the main window's progress, one record a tick
        play(1000);
        double startLat = pb.marker.getPosition().latitude;
        // After one second the marker sits on the first record, within 1e-4 of 24.066891.
        assertEquals(24.066891, startLat, 1e-4);
        play(3000);
        // Three more seconds move it to later records with a greater latitude.
        assertTrue(pb.marker.getPosition().latitude > startLat);
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.a3), pb.marker.getIcon());
    }

    @Test
    public void trackingDrawsTheVehicleFromThePagesPosition() throws Exception {
        String[] call = pageCall("Android.setGPS");
        // The page's quoted arguments fill the device, vehicle and address slots of setGPS. The
        // coordinates and a heading of 180 are given here.
        bridge.setGPS(call[0], call[1], 24.07, 120.54, 180, call[2]);
        bridge.openTrack(call[0]);
        PlayerActivityPB pb = openScreen();
        play(1000);
        assertEquals(24.07, pb.marker.getPosition().latitude, 1e-9);
        assertEquals(120.54, pb.marker.getPosition().longitude, 1e-9);
        // With heading 180 the marker must use drawable a9 and carry the device id as its title.
        // The video area llA01 is hidden in tracking.
        assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.a9), pb.marker.getIcon());
        assertEquals(call[0], pb.marker.getTitle());
        assertEquals(View.GONE, pb.findViewById(R.id.llA01).getVisibility());
    }

    /** Whether the map shows a pixel of this colour. */
    private static boolean mapShows(PlayerActivityPB pb, int colour) {
        View map = ((SupportMapFragment) pb.getSupportFragmentManager().findFragmentById(R.id.mapview)).getView();
        // Draws the map view into an off-screen bitmap of its size and scans every pixel for an
        // exact match. The view must have a non-zero width and height, or createBitmap throws.
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (shot.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void stopsModeDrawsTheRouteAndItsStops() throws Exception {
        String[] call = pageCall("Android.openStops");
        bridge.openStops(call[0], call[1], call[2]);
        PlayerActivityPB pb = openScreen();
        // The total distance label must end in 4.5 km.
        assertTrue(((android.widget.TextView) pb.findViewById(R.id.tv_total_km)).getText().toString().endsWith("4.5 km"));
        play(1000);
        assertTrue(mapShows(pb, Color.RED));
        // Besides red, the map must show the violet and green marker hues at full saturation and
        // 0.9 value. Matching is exact, so any other shade doesn't count.
        assertTrue(mapShows(pb, Color.HSVToColor(new float[] {BitmapDescriptorFactory.HUE_VIOLET, 1, 0.9f})));
        assertTrue(mapShows(pb, Color.HSVToColor(new float[] {BitmapDescriptorFactory.HUE_GREEN, 1, 0.9f})));
    }

    private static File camera(String name) {
        // The folder where both download tests and the blob test expect their saved files.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    @Test
    public void downloadSavesTheRecordingUnderDcim() throws Exception {
        PlayerActivityPB pb = playback();
        pb.findViewById(R.id.btnDownload).performClick();
        // Item 2 of the download dialog's list is chosen; it must save the file named below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        File saved = camera("FD001_2026_12_01_08_00_00_2.mp4");
        // The wait ends only when the saved length equals the clip's, so a partly written file
        // doesn't pass.
        assertTrue(Host.await(() -> saved.length() == CLIP.toFile().length(), 10000));
        assertTrue(Host.await(() -> pb.getString(R.string.alert_msg11).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void sdCardDownloadWaitsForTheConversionAndSaves() throws Exception {
        PlayerActivityPB pb = playback();
        pb.findViewById(R.id.btnDownload_sd).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 leads to a dialog holding lv_sd, which shows later and so is awaited.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_sd) != null, 10000);
        android.app.Dialog times = ShadowDialog.getLatestDialog();
        ListView list = times.findViewById(R.id.lv_sd);
        // Row 1 must read 08:01. Picking it and pressing OK must save the file named for that
        // minute.
        assertEquals("08:01", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        times.findViewById(R.id.btn_ok).performClick();
        File saved = camera("FD001_2026_12_01_08_01_00_2.mp4");
        assertTrue(Host.await(() -> saved.length() == CLIP.toFile().length(), 10000));
    }

    @Test
    public void blobClipOfThePageIsSaved() throws Exception {
        String[] call = pageCall("fetch");
        WebView page = main.findViewById(R.id.wvFleet);
        // A blob URL on the logged-in domain, like one the page creates.
        String blob = "blob:" + Util.USE_DOMAIN + "/5e1f";
        shadowOf(page).getDownloadListener().onDownloadStart(blob, "", "attachment; filename=\"clip.mp4\"", "application/octet-binary", 0);
        // The listener must not fetch the blob itself; it must load a javascript: URL that names
        // the blob.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:") && shadowOf(page).getLastLoadedUrl().contains(blob));
        // the script reads the blob, the clip the page fetched, and hands it to the bridge
        byte[] clip = new URL(Util.USE_DOMAIN + call[0]).openStream().readAllBytes();
        // Hands the bridge what the script sends back: a data URL with the clip in Base64, without
        // line breaks.
        bridge.getBase64FromBlobData("data:application/octet-binary;base64," + Base64.encodeToString(clip, Base64.NO_WRAP));
        Host.await(() -> ShadowToast.getLatestToast() != null, 5000);
        // alert_msg11 is the saved message, the same one downloadSavesTheRecordingUnderDcim
        // expects.
        assertEquals(main.getString(R.string.alert_msg11), ShadowToast.getTextOfLatestToast());
        // The saved file takes its name from the Content-Disposition given to the listener.
        assertArrayEquals(clip, Files.readAllBytes(camera("clip.mp4").toPath()));
        // a blob of another type is saved the same way
        assertTrue(camera("clip.mp4").delete());
        // Another MIME type in the data URL must not change where or how the clip is saved.
        bridge.getBase64FromBlobData("data:video/mp4;base64," + Base64.encodeToString(clip, Base64.NO_WRAP));
        assertArrayEquals(clip, Files.readAllBytes(camera("clip.mp4").toPath()));
    }
}
