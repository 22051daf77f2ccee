/*
 * Opens the playback screen of the first two-channel device and checks what it asks the server for
 * and what it shows. The checks cover both channel streams from the first record's start, a new
 * start after the time ruler is dragged, the day's GPS track and marker, and a clip download that
 * polls until ready and then saves a file. Each test goes through open(), which also installs a
 * process-wide handler collecting uncaught errors into stopped; leave() tears the activity down
 * and removes that handler. decoding() splits each check: frame-level assertions run only where
 * the decoder loads, and elsewhere it asserts that both streams died inside the FFmpeg libraries.
 */
package com.jalviria.vacronfleet.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalviria.vacronfleet.AppTest;
import com.jalviria.vacronfleet.MainActivity;
import com.jalviria.vacronfleet.R;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

/**
 * GMS playback of a device's day. FFmpeg's natives of this API line exist for x86-64 alone: there the
 * windows show decoded frames and the ruler follows their times; elsewhere each stream goes as far as
 * its first frame, where the decoder can't load.
 */
public class PlayBackTest extends AppTest {

    /**
     * matches needs the whole os.arch value to be one of the two names, so aarch64 or x86 give
     * false.
     */
    static final boolean DECODER = System.getProperty("os.arch").matches("amd64|x86_64");

    private ActivityController<playBackActivity> screen;
    /**
     * Playback threads fill this through the default handler while the test thread polls its size,
     * so every access locks the list.
     */
    private final List<Throwable> stopped = new ArrayList<>();

    @After
    public void leave() {
        // Null when a test failed before open() built the activity.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Putting null back leaves later tests with the JVM's default handling instead of this
        // list.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Opens the Playback action of the first device (2 channels) of the GMS list. */
    private playBackActivity open() {
        MainActivity main = loginAndOpenMain(2, "127.0.0.1", "gmsdemo", "gms123");
        ListView list = main.findViewById(R.id.lvDevice);
        Host.await(() -> list.getAdapter() != null, 10000);
        shadowOf(list).performItemClick(0);
        // Item 2 of the action dialog is Playback.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent intent = awaitStarted(main);
        assertEquals("2", intent.getStringExtra("TOT_CH"));
        // Installed before the activity is built, because the stream threads start during setup
        // and may die at once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            synchronized (stopped) {
                stopped.add(e);
            }
        });
        screen = Robolectric.buildActivity(playBackActivity.class, intent).setup();
        return screen.get();
    }

    private static String recordStart(playBackActivity pb) {
        @SuppressWarnings("unchecked")
        List<Map<String, String>> records = (List<Map<String, String>>) pb.getIntent().getSerializableExtra("PBList");
        return records.get(0).get("start");
    }

    /** Where the decoder loads, waits for the condition; elsewhere, for both streams to stop at FFmpeg's loading. */
    private boolean decoding(java.util.function.BooleanSupplier shown) {
        if (DECODER) {
            // 60 s gives decoding time to produce frames; returning true tells the caller to
            // assert on them.
            assertTrue(Host.await(shown, 60000));
            return true;
        }
        assertTrue(Host.await(() -> {
            synchronized (stopped) {
                // Exactly two errors, one per channel stream; a third keeps the count off 2 until
                // the 30 s wait fails.
                return stopped.size() == 2;
            }
        }, 30000));
        for (Throwable e : stopped) {
            // The message and every frame go onto one line, since . in the regex does not cross
            // line breaks; the library name must appear before the GetGKPlayBackThread.decode
            // frame.
            StringBuilder trace = new StringBuilder(e.toString());
            for (StackTraceElement el : e.getStackTrace()) {
                trace.append(' ').append(el);
            }
            assertTrue(trace.toString(), trace.toString().matches(".*(avutil|avcodec).*GetGKPlayBackThread.decode.*"));
        }
        return false;
    }

    private static String text(playBackActivity pb, int id) {
        return ((TextView) pb.findViewById(id)).getText().toString();
    }

    @Test
    public void playbackShowsTheChannelsWithTheirTimes() {
        playBackActivity pb = open();
        String start = recordStart(pb);
        // Entries read as device, channel and start time, one per channel, e.g. GD001 1 followed
        // by the record's start.
        assertTrue(Host.await(() -> server.playbacks.contains("GD001 1 " + start) && server.playbacks.contains("GD001 2 " + start), 10000));
        // This is the time shown before frames arrive. The later compareTo > 0 requires it to have
        // moved on, and string order gives time order because the text has the fixed-width
        // year-first layout parsed in the drag test.
        String begun = text(pb, R.id.tvNewDate);
        if (decoding(() -> ((ImageView) pb.findViewById(R.id.iv01)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) pb.findViewById(R.id.iv02)).getDrawable() instanceof BitmapDrawable
                && text(pb, R.id.tvNewDate).compareTo(begun) > 0)) {
            assertEquals(pb.getString(R.string.PlayBackAction3), text(pb, R.id.tvProcessStatus));
            // substring(11) drops the date and its space, leaving HH:mm:ss, which must begin the
            // total-time text.
            assertTrue(text(pb, R.id.tvTotalTime).startsWith(text(pb, R.id.tvNewDate).substring(11)));
        }
    }

    /**
     * All three events share down time t, lie at y 10 and are 50 ms apart, so the view sees one
     * gesture that ends at toX.
     */
    private static void drag(TimeScaleView ruler, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void draggingTheRulerRestartsFromTheNewTime() throws Exception {
        playBackActivity pb = open();
        Host.await(() -> server.playbacks.size() >= 2, 10000);
        String before = text(pb, R.id.tvNewDate);
        // a drag of 120 px to the left brings the day on by an hour
        drag(pb.findViewById(R.id.timeScaleView), 200, 80);
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Epoch seconds of the newly shown time, which must be within 5 s of one hour after the
        // earlier one.
        long picked = local.parse(text(pb, R.id.tvNewDate)).getTime() / 1000;
        assertEquals(local.parse(before).getTime() / 1000 + 3600, picked, 5);
        // Runs main-looper work due within a second, so delayed work set off by the drag has run
        // before the server is checked for both channels at the picked second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(Host.await(() -> server.playbacks.contains("GD001 1 " + picked) && server.playbacks.contains("GD001 2 " + picked), 10000));
    }

    @Test
    public void gpsTrackOfTheDayDrawsOnTheMap() {
        playBackActivity pb = open();
        assertTrue(Host.await(() -> !pb.aryGPS_Data.isEmpty(), 10000));
        assertEquals(recordStart(pb), pb.aryGPS_Data.get(0).get("TIME"));
        assertEquals(24.066891, Double.parseDouble(pb.aryGPS_Data.get(0).get("LAT")), 1e-5);
        if (decoding(() -> pb.marker != null)) {
            // Exact double equality, so the marker must sit on one of the track's own points
            // rather than between them.
            assertTrue(pb.aryGPS_Data.stream().anyMatch(p -> Double.parseDouble(p.get("LAT")) == pb.marker.getPosition().latitude));
        }
    }

    @Test
    public void downloadAsksForTheClipAndSavesIt() throws Exception {
        playBackActivity pb = open();
        pb.findViewById(R.id.btnDownload).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spnDownloadDuration)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spnDownloadCH)).setSelection(2);
        Host.await(() -> true, 0);
        WebView page = pb.findViewById(R.id.PBWebView);
        // the WebView loads each page it is given
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        dialog.findViewById(R.id.btnDownloadConfirm).performClick();
        String ask = shadowOf(page).getLastLoadedUrl();
        // The password is sent as its SHA-256 digest, and spbtime is the first record's start.
        assertEquals("http://127.0.0.1:7001/web.cgi?type=lopbmp4ask&user=gmsdemo&password=" + standin.StandInServer.sha256("gms123")
                + "&deviceid=GD001&ch=2&spbtime=" + recordStart(pb) + "&duration=120", ask);

        // the page answers HANDLING at first: the same ask again a second later; then DOWNLOAD OK: the get
        for (String answer : new String[] {"HANDLING", "DOWNLOAD OK"}) {
            String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains(answer));
            Host.await(() -> shadowOf(page).getLastEvaluatedJavascriptCallback() != null, 5000);
            // evaluateJavascript delivers a script's result JSON-encoded, so the page text,
            // stripped of its html tags, is quoted the same way.
            shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(html.replaceAll("</?html>", "")));
            // 1300 ms covers the one-second repeat of the ask after HANDLING; after DOWNLOAD OK
            // the get is expected at once.
            Host.await(() -> false, answer.equals("HANDLING") ? 1300 : 0);
            assertEquals(answer.equals("HANDLING") ? ask : ask.replace("ask", "get"), shadowOf(page).getLastLoadedUrl());
        }
        String get = ask.replace("ask", "get");
        // the get answers an attachment, which the WebView hands to the download listener
        shadowOf(page).getDownloadListener().onDownloadStart(get, "", "attachment; filename=clip.mp4", "video/mp4", 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/GD001_"
                + text(pb, R.id.tvNewDate).substring(0, 10).replace('-', '_') + "_00_00_2.mp4");
        // The save runs apart from the test thread, so this waits up to 10 s until the file has
        // the served clip's length.
        assertTrue(Host.await(() -> saved.length() == new File("stubs/streams/clip.mp4").length(), 10000));
    }
}
