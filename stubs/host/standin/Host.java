// Stand-in for the parts of Android's host that Robolectric leaves to the caller: it creates the
// FirebaseInitProvider at process start as the phone does, starts the stand-in server, lets the media
// player play the stand-in's clips and runs the main looper while the app's threads talk to it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Other sources get null, which Robolectric's player refuses where a phone would try them; the 0
 * prepares clips at once.
 */
public final class Host {

    private Host() {
    }

    /** Starts the process as Android would, with the stand-in server running. */
    public static StandInServer boot() throws Exception {
        StandInServer server = StandInServer.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalviria.vacronfleet.firebaseinitprovider");
        // every phone has its own ANDROID_ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5ca1ab1e0ddba11");
        // the user allows what the app asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS);
        // the phone's shared storage has its camera folder
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        // the phone's media player plays the MP4s the cloud hands out, for the length of the clip
        int clipMs = StandInServer.clipMs();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String url : server.clipUrls) {
                if (DataSource.toDataSource(url).equals(source)) {
                    return new ShadowMediaPlayer.MediaInfo(clipMs, 0);
                }
            }
            return null;
        });
        return server;
    }

    /** Runs the main looper until the condition holds; false when it does not within the time. */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
