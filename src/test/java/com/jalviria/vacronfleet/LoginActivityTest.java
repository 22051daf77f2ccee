/*
 * Tests the login screen against the server. Each of the four server choices must reach
 * MainActivity with its type and set Util.USE_DOMAIN. Wrong passwords and an unanswered GMS
 * address must end in toasts, and a blank field in a dialog. Remembered credentials must come back
 * per choice, and a newer server version must prompt for an update. Each login opens a new
 * LoginActivity and fills it through AppTest.login.
 */
package com.jalviria.vacronfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

public class LoginActivityTest extends AppTest {

    @Test
    public void eachServerChoiceReachesTheMainScreen() {
        // Columns: spinner choice, typed address, account, password, expected s_type extra, and
        // expected Util.USE_DOMAIN. Choices 0 and 1 ignore the address and use fixed domains.
        // Choice 2 builds the domain with http and choice 3 with https.
        String[][] cases = {
                {"0", "", "fleetdemo", "fleet123", "F", "https://login.example"},
                {"1", "", "fleetops", "ops&fleet+1%", "F", "https://portal.example"},
                {"2", "127.0.0.1", "gmsdemo", "gms123", "G", "http://127.0.0.1"},
                {"3", "127.0.0.1", "fleetdemo", "fleet123", "F", "https://127.0.0.1"}};
        for (String[] c : cases) {
            LoginActivity login = openLogin();
            login(login, Integer.parseInt(c[0]), c[1], c[2], c[3], false);
            Intent main = awaitStarted(login);
            assertNotNull("choice " + c[0], main);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(c[4], main.getStringExtra("s_type"));
            assertEquals(c[2], main.getStringExtra("acc"));
            // USE_DOMAIN is static and each case overwrites it, so it is checked right after each
            // login.
            assertEquals(c[5], Util.USE_DOMAIN);
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        login(login, 0, "", "fleetdemo", "nope", false);
        // Nothing starts, so awaitStarted runs to its limit and returns null.
        assertNull(awaitStarted(login));
        assertEquals(text(R.string.alert_msg03), ShadowToast.getTextOfLatestToast());

        login = openLogin();
        login(login, 2, "127.0.0.1", "gmsdemo", "nope", false);
        assertNull(awaitStarted(login));
        // A refused GMS login shows alert_msg16, where the fleet refusal showed alert_msg03.
        assertEquals(text(R.string.alert_msg16), ShadowToast.getTextOfLatestToast());

        // no GMS server answers at the address: the login ends with the same message
        ShadowToast.reset();
        login = openLogin();
        // The address carries port 9, on which the test expects no GMS server to answer. The toast
        // may come late, hence the count wait.
        login(login, 2, "127.0.0.1:9", "gmsdemo", "gms123", false);
        assertTrue(Host.await(() -> ShadowToast.shownToastCount() > 0, 10000));
        assertEquals(text(R.string.alert_msg16), ShadowToast.getTextOfLatestToast());
        // The latest dialog, the one shown while logging in, must be closed once the login fails.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyFieldAsksForIt() {
        LoginActivity login = openLogin();
        // A password of a single space must count as empty and bring the alert_msg01 dialog.
        login(login, 0, "", "fleetdemo", " ", false);
        assertEquals(text(R.string.alert_msg01), awaitDialog());
    }

    @Test
    public void rememberedAccountIsKeptPerServerChoice() {
        LoginActivity login = openLogin();
        // Remember is ticked, so choice 2's address, account and password are kept.
        login(login, 2, "127.0.0.1", "gmsdemo", "gms123", true);
        assertNotNull(awaitStarted(login));

        login = openLogin();
        // A fresh screen restores the last remembered choice and its fields.
        assertEquals(2, ((Spinner) login.findViewById(R.id.spnServerAddress)).getSelectedItemPosition());
        assertEquals("gmsdemo", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
        assertEquals("gms123", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) login.findViewById(R.id.etServerAddress)).getText().toString());
        ((Spinner) login.findViewById(R.id.spnServerAddress)).setSelection(0);
        // Switching to choice 0, which has nothing remembered, must clear the account and untick
        // remember.
        Host.await(() -> true, 0);
        assertEquals("", ((EditText) login.findViewById(R.id.etAccount)).getText().toString());
        assertEquals(false, ((CheckBox) login.findViewById(R.id.chk01)).isChecked());
    }

    @Test
    public void newerServerVersionPromptsForUpdate() {
        LoginActivity login = openLogin();
        // Waits for login.process to become null before checking that version 2.1.0 brought no
        // dialog.
        Host.await(() -> login.process == null, 10000);
        assertNull("same version", ShadowAlertDialog.getLatestAlertDialog());
        // Only a newly opened screen asks again, so the second openLogin is the one that meets
        // 2.2.0.
        server.serverVersion = "2.2.0";
        openLogin();
        assertEquals(text(R.string.alert_msg08), awaitDialog());
    }
}
