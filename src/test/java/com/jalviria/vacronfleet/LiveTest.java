/*
 * Drives PlayerActivityLive, opened either from the GMS device list's action dialog or from the
 * fleet page's bridge, and checks its windows, audio and stream lifetime against the server. Each
 * opening helper stores its controller in live, so leave can tear the screen down after the test.
 * The video decoder loads only on x86-64, so every step that starts streams runs inside decoding.
 * There it either returns true, letting the test check pictures and sound, or checks that the
 * failure came from loading avutil or avcodec under GetVideoThread and the expected starter. The
 * audio checks find pitch from zero crossings and expect a 440 Hz tone.
 */
package com.jalviria.vacronfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalviria.audio.G711UCodec;
import com.jalviria.audio.jni.nativefaadAudio;
import com.jalviria.vacronviewer.jni.nativeG726Audio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.Host;

/**
 * Live view. FFmpeg's natives of this API line exist for x86-64 alone: there the windows show
 * decoded pictures; elsewhere each view goes as far as opening the decoder, which can't load.
 */
public class LiveTest extends AppTest {

    /**
     * os.arch must match amd64 or x86_64 exactly. On any other architecture every stream start is
     * expected to fail at loading.
     */
    static final boolean DECODER = System.getProperty("os.arch").matches("amd64|x86_64");

    private ActivityController<PlayerActivityLive> live;

    /** Leaves the live view, which stops its streams and polling, as leaving the screen does. */
    @After
    public void leave() {
        try {
            // Throwable is caught because a screen whose start failed with a linkage error may
            // throw again while pausing or stopping. In tests that open no live view, live is null
            // and the NullPointerException also lands here.
            live.pause().stop().destroy();
        } catch (Throwable e) {
            // a view that stopped at the decoder has nothing running
        }
    }

    private ActivityController<PlayerActivityLive> gmsLive() {
        // Defaults to the first list row: device GD001 with two channels.
        return gmsLive(0, "GD001", "2");
    }

    /** Opens the live view of a device row of the GMS list by its Live action. */
    private ActivityController<PlayerActivityLive> gmsLive(int row, String device, String channels) {
        // Choice 2 is the GMS server at the typed address; the list fills once the device query
        // returns, hence the wait below.
        MainActivity main = loginAndOpenMain(2, "127.0.0.1", "gmsdemo", "gms123");
        ListView list = main.findViewById(R.id.lvDevice);
        Host.await(() -> list.getAdapter() != null, 10000);
        // Tapping a row opens an action dialog. Its item 1 is Live, whose intent must carry the
        // type G, the device id and the channel count.
        shadowOf(list).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = awaitStarted(main);
        assertEquals("G", intent.getStringExtra("S_TYPE"));
        assertEquals(device, intent.getStringExtra("DEVICE_ID"));
        assertEquals(channels, intent.getStringExtra("CH"));
        // The controller is only built, not created, so each test decides how far through the
        // lifecycle to go before streams start.
        return live = Robolectric.buildActivity(PlayerActivityLive.class, intent);
    }

    /** Opens the fleet live view of a vehicle from the page, after the page gave its position. */
    private ActivityController<PlayerActivityLive> fleetLive(String device) {
        MainActivity main = loginAndOpenMain(0, "", "fleetdemo", "fleet123");
        MainActivity.FleetBridge bridge = (MainActivity.FleetBridge) shadowOf((android.webkit.WebView) main.findViewById(R.id.wvFleet))
                .getJavascriptInterface("Android");
        // The position goes to the bridge before openLive. The live view shows it, and
        // fleetLiveViewFollowsThePagesPositionWithoutHoldingTheScreen expects this address and
        // these coordinates.
        bridge.setGPS(device, "TRUCK-9", 24.07, 120.54, 90, "9 Quay Street");
        bridge.openLive(device, "2");
        // Read at once, without awaiting, so the test relies on openLive starting the activity
        // within the same call.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("F", intent.getStringExtra("S_TYPE"));
        return live = Robolectric.buildActivity(PlayerActivityLive.class, intent);
    }

    private static boolean pictures(View root, int... ids) {
        for (int id : ids) {
            ImageView iv = root.findViewById(id);
            // A window counts as showing a picture only when its drawable is a BitmapDrawable; one
            // id without one makes the whole result false.
            if (!(iv.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    /** Runs a step that starts streams: where the decoder loads, true; elsewhere it must stop at FFmpeg's loading. */
    private static boolean decoding(Runnable step, String starter) {
        try {
            step.run();
            if (DECODER) {
                return true;
            }
            // Without natives, getting to the end of the step means FFmpeg loaded anyway, which
            // must fail.
            fail("FFmpeg loaded without natives");
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            if (DECODER) {
                // On x86-64 a linkage error is a real failure, so it is rethrown unchanged.
                throw e;
            }
            // The error text and every stack frame are joined into one line. A single regex can
            // then require avutil or avcodec, then GetVideoThread, then the starter, in that order
            // from the innermost frame outward.
            StringBuilder trace = new StringBuilder(e.toString());
            for (StackTraceElement el : e.getStackTrace()) {
                trace.append(' ').append(el);
            }
            assertTrue(trace.toString(), trace.toString().matches(".*(avutil|avcodec).*GetVideoThread.*" + starter + ".*"));
        }
        // Reached only off x86-64, after a linkage error whose trace matched.
        return false;
    }

    private static Fragment tab(FragmentActivity a) {
        // The tab host's current fragment, which holds the windows the tests inspect.
        return a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void gmsLiveViewFillsTheDevicesWindows() {
        gmsLive();
        // Create and start run outside decoding; only resume and visible are expected to start the
        // streams through StartVideo_G.
        live.create().start();
        if (decoding(() -> live.resume().visible(), "StartVideo_G")) {
            View root = tab(live.get()).getView();
            // A long limit gives both windows time to receive decoded frames. Once they have them,
            // window 1's connecting label must be gone.
            assertTrue(Host.await(() -> pictures(root, R.id.iv01, R.id.iv02), 60000));
            assertEquals(View.GONE, root.findViewById(R.id.tvConnect01).getVisibility());
        } else {
            // Without the decoder, window 2's connect label must show alert_msg07.
            assertEquals(live.get().getString(R.string.alert_msg07),
                    ((TextView) tab(live.get()).getView().findViewById(R.id.tvConnect02)).getText().toString());
        }
    }

    /** Opens the fleet live view on a tab and waits for its windows 1 and 2 to show pictures. */
    private void fleetWindows(int tabIndex, Class<? extends Fragment> fragment, String starter) {
        // Only created, so the tab can be switched before start and resume bring up that tab's
        // fragment.
        fleetLive("FD001").create();
        ((TabHost) live.get().findViewById(android.R.id.tabhost)).setCurrentTab(tabIndex);
        // The lambda cannot assign a local, so the wait's result leaves through this array. It is
        // checked only where the decoder loaded.
        boolean[] shown = {false};
        if (decoding(() -> {
            live.start().resume().visible();
            assertTrue(fragment.isInstance(tab(live.get())));
            View root = tab(live.get()).getView();
            shown[0] = Host.await(() -> pictures(root, R.id.iv01, R.id.iv02), 60000);
        }, starter)) {
            assertTrue(shown[0]);
        }
    }

    @Test
    public void fleetLiveViewShowsTheCloudsStreams() {
        // Tab 0 must hold LiveFragment4, whose StartVideo is the expected starter.
        fleetWindows(0, LiveFragment4.class, "LiveFragment4.StartVideo");
    }

    @Test
    public void nineWindowTabStartsItsChannels() {
        // Tab 1 must hold LiveFragment9, whose own StartVideo is the expected starter.
        fleetWindows(1, LiveFragment9.class, "LiveFragment9.StartVideo");
    }

    @Test
    public void nineWindowTabStartsItsChannelsAgainAfterAPause() {
        fleetWindows(1, LiveFragment9.class, "LiveFragment9.StartVideo");
        // Reached only if fleetWindows passed. Off x86-64 the fragment exists, but its windows
        // never played.
        LiveFragment9 nine = (LiveFragment9) tab(live.get());
        // Pausing must clear every window's WIN_IS_Play flag.
        live.pause();
        for (boolean playing : nine.WIN_IS_Play) {
            assertFalse(playing);
        }
        boolean[] started = {false};
        if (decoding(() -> {
            live.resume();
            // Resuming must set the flags of windows 1 and 2 again, which starting their channels
            // does.
            started[0] = Host.await(() -> nine.WIN_IS_Play[0] && nine.WIN_IS_Play[1], 10000);
        }, "LiveFragment9.StartVideo")) {
            assertTrue(started[0]);
        }
    }

    /** The fleet live view of a vehicle whose streams the cloud doesn't offer. */
    private PlayerActivityLive fleetLiveWithoutStreams() {
        // The server offers no streams for FD404, so setup runs the whole lifecycle without
        // starting a stream, on any architecture.
        return fleetLive("FD404").setup().get();
    }

    @Test
    public void fleetLiveViewFollowsThePagesPositionWithoutHoldingTheScreen() {
        PlayerActivityLive pal = fleetLiveWithoutStreams();
        long start = System.nanoTime();
        // Idling a simulated second must take under a real second. The position polling on the
        // main looper must not block the main thread, for example with a sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        TextView address = pal.findViewById(R.id.tvAddress);
        // The address and coordinates are the ones fleetLive passed to setGPS.
        assertTrue(Host.await(() -> "9 Quay Street".equals(address.getText().toString()), 10000));
        assertEquals(24.07, pal.marker.getPosition().latitude, 1e-9);
        assertEquals(120.54, pal.marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void doubleTapMaximisesWindowOneOfTheFleetView() {
        View root = tab(fleetLiveWithoutStreams()).getView();
        root.findViewById(R.id.iv01).performClick();
        root.findViewById(R.id.iv01).performClick();
        // Two taps on window 1 maximise it. Window 2's row llP02 collapses to height 0, and window
        // 1 takes the height of area llA01.
        assertEquals(0, root.findViewById(R.id.llP02).getLayoutParams().height);
        assertEquals(root.findViewById(R.id.llA01).getHeight(), root.findViewById(R.id.iv01).getLayoutParams().height);
    }

    /** The u-law encoder gives back the level its decoder plays. */
    @Test
    public void muLawEncoderKeepsTheDecodersLevel() {
        // u-law steps grow with the level, so each value is checked within a sixteenth of its
        // size. For example, 8000 may come back anywhere from 7500 to 8500, and 100 within 6.25.
        short[] in = {100, 1000, 8000, 30000, -100, -1000, -8000, -30000};
        byte[] ulaw = new byte[in.length];
        short[] out = new short[in.length];
        G711UCodec codec = new G711UCodec();
        codec.encode(in, in.length, ulaw, 0);
        codec.decode(out, ulaw, in.length, 0);
        for (int i = 0; i < in.length; i++) {
            assertEquals(in[i], out[i], Math.abs(in[i]) / 16.0);
        }
    }

    /** The pitch of 16-bit PCM in Hz, from the zero crossings of its first channel. */
    private static double pitch(byte[] pcm, AudioFormat format) {
        // Bytes per frame: two per 16-bit sample times the channel count, so i visits only the
        // first channel's samples.
        int step = 2 * format.getChannelCount();
        int crossings = 0;
        short last = 0;
        for (int i = 0; i + 1 < pcm.length; i += step) {
            // Little-endian: the low byte is masked to unsigned, and the high byte keeps its sign
            // when shifted.
            short sample = (short) (pcm[i] & 0xFF | pcm[i + 1] << 8);
            // A crossing counts on every sign change. last starts at 0, which counts as
            // non-negative, so a first negative sample adds one.
            crossings += (sample < 0) != (last < 0) ? 1 : 0;
            last = sample;
        }
        // A cycle has two crossings over frames/rate seconds. For example, 8000 mono frames of a
        // 440 Hz tone give about 880 crossings, and 880 / 2 * 8000 / 8000 = 440. The frame count
        // uses integer division.
        return crossings / 2.0 * format.getSampleRate() / (pcm.length / step);
    }

    /** Taps a window of a device's live view: where the decoder loads, its track plays the channel's tone. */
    private void tapHearsTheTone(int row, String device, String channels, int window, int rate) {
        gmsLive(row, device, channels);
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        AudioFormat[] format = new AudioFormat[1];
        // Added before the screen starts, so no written audio is missed. The lock guards heard and
        // format, which the listener writes while the test's waiting condition reads heard.
        ShadowAudioTrack.addAudioDataListener((track, data, f) -> {
            synchronized (heard) {
                format[0] = f;
                heard.write(data, 0, data.length);
            }
        });
        live.create().start();
        if (decoding(() -> {
            live.resume().visible();
            tab(live.get()).getView().findViewById(window).performClick();
            // 4 * rate bytes is two seconds of 16-bit mono, or one second of stereo: at 8000 Hz
            // mono, 32000 bytes are 16000 samples.
            Host.await(() -> heard.size() > 4 * rate, 30000);
        }, "StartVideo_G")) {
            synchronized (heard) {
                assertEquals(rate, format[0].getSampleRate());
                // Both the track's rate and the tone's pitch (within 30 Hz of 440) are checked
                // under the same lock as the writes.
                assertEquals(440, pitch(heard.toByteArray(), format[0]), 30);
            }
        }
    }

    @Test
    public void tappedWindowPlaysItsAudio() {
        tapHearsTheTone(0, "GD001", "2", R.id.iv01, 8000);
    }

    @Test
    public void tappedWindowPlaysItsG726Audio() {
        // Window 2 of GD001, expected to carry G.726 audio, also plays at 8000 Hz.
        tapHearsTheTone(0, "GD001", "2", R.id.iv02, 8000);
    }

    @Test
    public void tappedWindowPlaysItsAacAudio() {
        // Row 1 is GD002 with four channels; its window 4 plays AAC at 16000 Hz.
        tapHearsTheTone(1, "GD002", "4", R.id.iv04, 16000);
    }

    /** The JNI decoders, which load on every machine, turn the streams' G.726 and AAC into the tone. */
    @Test
    public void nativeDecodersGiveTheTone() throws Exception {
        // Read relative to the working directory of the test run.
        byte[] g726 = Files.readAllBytes(Paths.get("stubs/streams/tone.g726"));
        nativeG726Audio g726Decoder = new nativeG726Audio();
        g726Decoder.nativeInitAudioG726Decoder();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        short[] out = new short[2048];
        // Decodes in 160-byte blocks and drops any shorter tail. Each block must give 320 samples,
        // four bits per sample.
        for (int off = 0; off + 160 <= g726.length; off += 160) {
            int samples = g726Decoder.nativeDoAudioG72632Decode(Arrays.copyOfRange(g726, off, off + 160), 160, out);
            assertEquals(320, samples);
            // The samples are packed little-endian to match what pitch reads.
            ByteBuffer bytes = ByteBuffer.allocate(2 * samples).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(out, 0, samples);
            pcm.write(bytes.array());
        }
        assertEquals(440, pitch(pcm.toByteArray(), new AudioFormat.Builder().setSampleRate(8000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()), 30);

        byte[] aac = Files.readAllBytes(Paths.get("stubs/streams/tone.aac"));
        nativefaadAudio faad = new nativefaadAudio();
        pcm.reset();
        for (int off = 0, len; off + 7 <= aac.length; off += len) {
            // The 13-bit frame length of the ADTS header: the low 2 bits of byte 3, all of byte 4,
            // and the top 3 bits of byte 5. For example, 0, 0x2E and 0x80 give 0 | 368 | 4 = 372.
            // The loop needs at least 7 bytes, one header, to read it.
            len = (aac[off + 3] & 3) << 11 | (aac[off + 4] & 0xFF) << 3 | (aac[off + 5] & 0xFF) >> 5;
            byte[] frame = Arrays.copyOfRange(aac, off, off + len);
            if (off == 0) {
                // The decoder is initialised once, from the first frame, and must not return a
                // negative value.
                assertTrue(faad.nativeAACInit(frame, len) >= 0);
            }
            // The output is appended as bytes, which pitch reads as 16-bit stereo at 16000 Hz.
            pcm.write(faad.nativeAACDecode(frame, len));
        }
        // Released after the last frame, since the decoder was initialised once for the whole
        // file.
        faad.nativeAACClose();
        assertEquals(440, pitch(pcm.toByteArray(), new AudioFormat.Builder().setSampleRate(16000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()), 30);
    }

    @Test
    public void backStopsTheStreams() {
        gmsLive();
        live.create().start();
        // Counted before resume, so earlier logins' streams don't affect the check.
        int before = server.openStreams();
        boolean streaming = decoding(() -> {
            live.resume().visible();
            // Two channels, so two more streams must open on the server.
            Host.await(() -> server.openStreams() == before + 2, 30000);
        }, "StartVideo_G");
        // Back only marks the activity finishing. The streams stay open until pause, stop and
        // destroy run, which the checks below confirm.
        live.get().findViewById(R.id.btnBack).performClick();
        assertTrue(live.get().isFinishing());
        if (streaming) {
            assertEquals(before + 2, server.openStreams());
            live.pause().stop().destroy();
            // After destroy, the count must drop back to what it was before this view.
            assertTrue(Host.await(() -> server.openStreams() == before, 10000));
        }
    }
}
