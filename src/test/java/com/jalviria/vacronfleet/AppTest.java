/*
 * Base for the app's Robolectric tests. Before each test it boots the server through Host.boot and
 * sets the version the server reports to 2.1.0. Subclasses then open the login screen, fill it as
 * a user would, and follow the intents it starts. Waits go through Host.await, which takes a
 * condition and a limit, so the app's background work can finish before a check. Started intents
 * and shown dialogs are read from Robolectric's shadows.
 */
package com.jalviria.vacronfleet;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;
import standin.StandInServer;

/** Starts the app's process as the phone does, with the stand-in server, and drives its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set anew by boot before each test. Subclasses change its fields, such as serverVersion, or
     * read its counts, such as openStreams, to steer or check what the app meets.
     */
    protected StandInServer server;

    @Before
    public void boot() throws Exception {
        server = Host.boot();
        // LoginActivityTest expects no update dialog at this version and one at 2.2.0, so every
        // test starts without the update prompt.
        server.serverVersion = "2.1.0";
    }

    protected LoginActivity openLogin() {
        // setup runs create, start and resume, so the screen is fully up before it is filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The condition is already true, so this returns without waiting. It is called for what
        // Host.await does along the way, before the screen is handed to the caller.
        Host.await(() -> true, 0);
        return login;
    }

    /** Fills the login screen as a user does and taps Login. */
    protected void login(LoginActivity login, int choice, String address, String account, String password, boolean remember) {
        ((Spinner) login.findViewById(R.id.spnServerAddress)).setSelection(choice);
        // Choosing a server refills the fields with what was remembered for that choice (see
        // rememberedAccountIsKeptPerServerChoice). That handling must settle before typing, or it
        // could overwrite the typed values.
        Host.await(() -> true, 0);
        ((EditText) login.findViewById(R.id.etServerAddress)).setText(address);
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.chk01)).setChecked(remember);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
    }

    /**
     * Logs in without remembering and builds MainActivity from the intent that the login started.
     * It fails the test if the login starts nothing within the wait.
     */
    protected MainActivity loginAndOpenMain(int choice, String address, String account, String password) {
        LoginActivity login = openLogin();
        login(login, choice, address, account, password, false);
        Intent intent = awaitStarted(login);
        assertNotNull(intent);
        // Robolectric only records the started intent and does not launch it, so the main screen
        // is built from it here.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The activity the given one starts next, once it does; null when it starts none. */
    protected static Intent awaitStarted(Activity activity) {
        // A one-element array lets the lambda hand the intent out, since a lambda may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        Host.await(() -> {
            // getNextStartedActivity takes the intent off Robolectric's queue, so a later call on
            // the same activity sees the next one.
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        }, 10000);
        return next[0];
    }

    protected static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The message of the dialog on screen, once it shows. */
    protected String awaitDialog() {
        Host.await(() -> dialog() != null, 10000);
        // The dialog is looked up again after the wait, since the wait can end at its limit with
        // none showing; the result is then null.
        return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
    }

    private static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is skipped, as is a dismissed dialog;
        // only a showing message dialog counts.
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }
}
