// Stand-in for the phone that runs the app: starts it in Robolectric from its launcher activity,
// with the stand-in server, and lets a user drive it from the terminal.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalviria.vacronfleet.FCM.Alarm_Popup;
import com.jalviria.vacronfleet.LoginActivity;
import com.jalviria.vacronfleet.MainActivity;
import com.jalviria.vacronfleet.R;
import com.jalviria.vacronfleet.service.MyFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String shown = "";

    @Test
    public void run() throws Exception {
        Host.boot();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println(((TextView) login.findViewById(R.id.tv_ver)).getText());
        Host.await(() -> false, 3000);
        report();
        while (true) {
            Spinner server = login.findViewById(R.id.spnServerAddress);
            for (int i = 0; i < server.getCount(); i++) {
                System.out.println(i + ": " + server.getItemAtPosition(i));
            }
            String choice = ask("Server [" + server.getSelectedItemPosition() + "]");
            if (choice == null) {
                return;
            }
            if (!choice.isEmpty()) {
                server.setSelection(Integer.parseInt(choice));
                Host.await(() -> true, 0);
            }
            if (server.getSelectedItemPosition() >= 2) {
                fill(login, R.id.etServerAddress, "Address");
            }
            fill(login, R.id.etAccount, "Account");
            fill(login, R.id.etPassword, "Password");
            CheckBox remember = login.findViewById(R.id.chk01);
            String r = ask("Remember (y/n) [" + (remember.isChecked() ? "y" : "n") + "]");
            if (r != null && !r.isEmpty()) {
                remember.setChecked(r.startsWith("y"));
            }
            ((Button) login.findViewById(R.id.btnLogin)).performClick();
            Intent next = awaitNext(login);
            if (next != null) {
                showMain(Robolectric.buildActivity(MainActivity.class, next).setup().get());
                pushAlarms();
                return;
            }
        }
    }

    private void showMain(Activity main) throws Exception {
        System.out.println("== " + main.getClass().getSimpleName());
        ListView list = main.findViewById(R.id.lvDevice);
        if (list.getVisibility() != View.VISIBLE) {
            String url = shadowOf((WebView) main.findViewById(R.id.wvFleet)).getLastLoadedUrl();
            System.out.println("web page " + url);
            String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("  " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            List<String> scripts = new ArrayList<>();
            for (Matcher link = Pattern.compile("onclick=\"([^\"]*)\">([^<]*)</a>").matcher(html); link.find(); ) {
                System.out.println(scripts.size() + ": " + link.group(2));
                scripts.add(link.group(1).replace("&quot;", "\""));
            }
            while (true) {
                String pick = ask("Link (empty: quit)");
                if (pick == null || pick.isEmpty()) {
                    return;
                }
                click(shadowOf((WebView) main.findViewById(R.id.wvFleet)).getJavascriptInterface("Android"), scripts.get(Integer.parseInt(pick)));
                Intent next = awaitNext(main);
                if (next != null) {
                    showScreen(next);
                }
            }
        }
        Host.await(() -> list.getAdapter() != null, 15000);
        report();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println(i + ": " + list.getAdapter().getItem(i));
        }
        while (true) {
            String row = ask("Device (empty: quit)");
            if (row == null || row.isEmpty()) {
                return;
            }
            shadowOf(list).performItemClick(Integer.parseInt(row));
            AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
            for (int i = 0; i < actions.getListView().getCount(); i++) {
                System.out.println("  " + i + ": " + actions.getListView().getItemAtPosition(i));
            }
            String action = ask("Action");
            if (action == null || action.isEmpty()) {
                actions.dismiss();
                continue;
            }
            shadowOf(actions).clickOnItem(Integer.parseInt(action));
            Intent next = awaitNext(main);
            if (next != null) {
                showScreen(next);
            }
        }
    }

    /** Does a link's calls to the page's "Android" bridge, as the WebView's script engine would. */
    private static void click(Object bridge, String script) throws Exception {
        for (String statement : script.split(";")) {
            Matcher call = Pattern.compile("\\s*Android\\.(\\w+)\\((.*)\\)\\s*").matcher(statement);
            // Unlike a WebView's JavaScript engine, which runs the whole onclick script, only
            // statements of the form Android.name(args) run here, in order, and the first other
            // statement drops the rest. Arguments are read only as single-quoted strings or plain
            // numbers; only double parameters are converted, and every other parameter gets the
            // string.
            if (!call.matches()) {
                System.out.println("(the page's own script, which needs a browser: " + statement.trim() + ")");
                return;
            }
            List<String> args = new ArrayList<>();
            for (Matcher arg = Pattern.compile("'([^']*)'|(-?[\\d.]+)").matcher(call.group(2)); arg.find(); ) {
                args.add(arg.group(1) != null ? arg.group(1) : arg.group(2));
            }
            for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(call.group(1)) && m.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = m.getParameterTypes()[i] == double.class ? Double.parseDouble(args.get(i)) : args.get(i);
                    }
                    m.invoke(bridge, values);
                }
            }
        }
    }

    /** Opens the screen, saves what it shows to target/NAME.png and takes the user's Back. */
    @SuppressWarnings("unchecked")
    private void showScreen(Intent intent) throws Exception {
        ActivityController<Activity> controller =
                Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        Activity screen = controller.get();
        try {
            controller.setup();
            // streams come in real time, and the main looper's clock follows the time waited
            for (long start = System.currentTimeMillis(), waited = 0; waited < 3000; ) {
                Thread.sleep(20);
                long now = System.currentTimeMillis() - start;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - waited));
                waited = now;
            }
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            System.out.println("stopped at " + e);
            controller.close();
            return;
        }
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String file = "target/" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (what it shows: " + file + ")");
        if (screen instanceof Alarm_Popup) {
            System.out.println(((TextView) root.findViewById(R.id.tvPopupTitle)).getText() + ": "
                    + ((TextView) ((ViewGroup) root.findViewById(R.id.svOrderList)).getChildAt(0)).getText());
            screen.findViewById(R.id.btnPopupClose).performClick();
        } else {
            ask("Back [enter]");
        }
        for (View v : root.getTouchables()) {
            // Back here only clicks a touchable Button whose text matches R.string.back, ignoring
            // case. It does not call onBackPressed as a device's Back key would, so a screen
            // without such a button stays open.
            if (v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(screen.getString(R.string.back))) {
                v.performClick();
            }
        }
        System.out.println(screen.isFinishing() ? "closed" : "still open");
    }

    /** Does the push service's part: delivers the alarms the user types to the app's messaging service. */
    private void pushAlarms() throws Exception {
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        while (true) {
            String reason = ask("Push an alarm: reason (empty: quit)");
            if (reason == null || reason.isEmpty()) {
                return;
            }
            String device = ask("Device name");
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
            fcm.onMessageReceived(new RemoteMessage.Builder("push").addData("EVENT", "1").addData("REASON", reason)
                    .addData("CHANNEL", "0").addData("TIME", time).addData("ADDRESS", "127.0.0.1").addData("DEVICE_TYPE", "1")
                    .addData("STREAMPORT", "80").addData("DEVICE_ID", device).addData("NAME", device).build());
            for (Notification n : shadowOf(notices).getAllNotifications()) {
                System.out.println("notification: " + shadowOf(n).getContentText());
            }
            Intent popup = shadowOf(app).getNextStartedActivity();
            if (popup != null) {
                showScreen(popup);
            }
        }
    }

    /** Runs the app until the activity starts another, or shows a toast or dialog (then null). */
    private Intent awaitNext(Activity activity) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Host.await(() -> true, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || report()) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Prints a toast or dialog the app has shown since the last call; true when there was one. */
    private boolean report() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog instanceof ProgressDialog) {
            dialog = null;
        }
        String text = dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null ? "dialog: " + shadowOf(dialog).getMessage()
                : ShadowToast.getLatestToast() != null ? "toast: " + ShadowToast.getTextOfLatestToast() : "";
        if (text.isEmpty() || text.equals(shown)) {
            return false;
        }
        shown = text;
        System.out.println(text);
        if (dialog != null) {
            dialog.dismiss();
        }
        return true;
    }

    private void fill(Activity a, int id, String label) throws Exception {
        EditText field = a.findViewById(id);
        String value = ask(label + " [" + field.getText() + "]");
        if (value != null && !value.isEmpty()) {
            field.setText(value);
        }
    }

    private String ask(String prompt) throws Exception {
        System.out.print(prompt + ": ");
        System.out.flush();
        return in.readLine();
    }
}
