/*
 * Feeds alarm messages to the app's Firebase messaging service and checks what follows. A new
 * alarm gets a notification and an Alarm_Popup entry; a repeat, or an alarm for another account,
 * adds nothing. The tests also cover paging through stored alarms, the keyguard lock toggled
 * around a paused popup, a new token reaching the server, and a boot-time service that uploads
 * stored alarms and pulls held notifications. Tests that need a fresh notice sleep first, because
 * a push arriving less than 3 s after the previous notice is stored without one.
 */
package com.jalviria.vacronfleet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalviria.vacronfleet.AppTest;
import com.jalviria.vacronfleet.FCM.Alarm_Popup;
import com.jalviria.vacronfleet.FCM.FCM_Util;
import com.jalviria.vacronfleet.FCM.ScrollView;
import com.jalviria.vacronfleet.FCM.SettingsInfo;
import com.jalviria.vacronfleet.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Host;

public class AlarmTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setupService creates the service through Robolectric, so onMessageReceived and onNewToken
     * can be called on it directly.
     */
    private final MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);

    private void push(String time, String reason, String type, String account, String alarmAccount, String name) {
        // CHANNEL is zero-based: 0 is shown as CH 1. ALARM_ACCOUNT may be empty or a comma list
        // that includes ACCOUNT; the second test shows that a value without ACCOUNT drops the
        // alarm.
        fcm.onMessageReceived(new RemoteMessage.Builder("fleet@push").addData("EVENT", "1").addData("REASON", reason)
                .addData("CHANNEL", "0").addData("TIME", time).addData("ADDRESS", "127.0.0.1").addData("DEVICE_TYPE", type)
                .addData("STREAMPORT", "80").addData("ACCOUNT", account).addData("PASSWORD", "gms123")
                .addData("DEVICE_ID", name).addData("ALARM_ACCOUNT", alarmAccount).addData("LOCATION", "")
                .addData("NAME", name).build());
    }

    private List<Notification> notifications() {
        // Every notification posted so far in this test's application.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Alarm_Popup openPopup() {
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each popup
        // intent can be read only once.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(Alarm_Popup.class.getName(), popup.getComponent().getClassName());
        return Robolectric.buildActivity(Alarm_Popup.class, popup).setup().get();
    }

    private static String title(Alarm_Popup popup) {
        return ((TextView) popup.findViewById(R.id.tvPopupTitle)).getText().toString();
    }

    private static int arrow(Alarm_Popup popup, int id) {
        // getCreatedFromResId tells which arrow drawable is set: the normal one or its none
        // variant.
        return shadowOf(((ImageView) popup.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Pushes shown less than 3 s apart are stored without a new notice. */
    private static void afterThePreviousNotice() throws InterruptedException {
        // 100 ms beyond the 3 s gap.
        Thread.sleep(3100);
    }

    @Test
    public void pushedAlarmIsNotifiedAndShownInThePopup() throws Exception {
        afterThePreviousNotice();
        push("2026-12-13 10:00:00", "Motion", "16", "gmsdemo", "gmsdemo,ops", "BUS-12");
        assertEquals(1, notifications().size());
        // The text is the host label followed by name, one-based channel and reason, e.g.
        // :BUS-12,CH 1,Motion after the label.
        assertEquals(text(R.string.host) + ":BUS-12,CH 1,Motion", shadowOf(notifications().get(0)).getContentText());

        Alarm_Popup popup = openPopup();
        assertEquals(text(R.string.Alarm_popup_Title) + " (1/1)", title(popup));
        String item = ((TextView) ((ScrollView) popup.findViewById(R.id.svOrderList)).getChildAt(0)).getText().toString();
        assertTrue(item, item.contains("2026-12-13 10:00:00") && item.contains("BUS-12") && item.contains("CH: 1")
                && item.contains("Motion"));
    }

    @Test
    public void repeatedOrOtherAccountsPushesAddNothing() throws Exception {
        afterThePreviousNotice();
        push("2026-12-13 11:00:00", "Video loss", "1", "gmsdemo", "", "BUS-12");
        // Counted after the first push, so the later check compares with whatever that push
        // posted.
        int shown = notifications().size();
        push("2026-12-13 11:00:00", "Video loss", "1", "gmsdemo", "", "BUS-12");
        push("2026-12-13 11:05:00", "Motion", "16", "gmsdemo", "someoneelse", "BUS-12");
        assertEquals(shown, notifications().size());
        // A single stored row shows that neither the repeat nor the other account's alarm was
        // stored.
        assertEquals(1, FCM_Util.popupAlarmListData(app, 50).size());
    }

    @Test
    public void popupPagesThroughTheStoredAlarms() {
        push("2026-12-13 12:00:00", "Motion", "1", "gmsdemo", "", "BUS-12");
        push("2026-12-13 12:01:00", "Video loss", "1", "gmsdemo", "", "GD002");
        // The second push comes within 3 s of the first, so it is stored without a notice; the
        // popup, built without an intent, still lists both.
        Alarm_Popup popup = Robolectric.buildActivity(Alarm_Popup.class).setup().get();
        assertEquals(text(R.string.Alarm_popup_Title) + " (1/2)", title(popup));
        assertEquals(R.drawable.arrow_left1none, arrow(popup, R.id.ivLeft));
        // On page 1 of 2 the left arrow uses its none drawable and the right arrow its normal one;
        // page 2 swaps them.
        assertEquals(R.drawable.arrow_right1, arrow(popup, R.id.ivRight));

        ScrollView pages = popup.findViewById(R.id.svOrderList);
        // The swipe starts 5 px from the right edge, so the list must already have a laid-out
        // width.
        assertTrue(pages.getWidth() > 0);
        // A right-to-left swipe from width - 5 to x 5 at y 20 turns to the next page.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pages.getWidth() - 5, 20, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 20, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 20, 0));
        assertEquals(text(R.string.Alarm_popup_Title) + " (2/2)", title(popup));
        assertEquals(R.drawable.arrow_left1, arrow(popup, R.id.ivLeft));
        assertEquals(R.drawable.arrow_right1none, arrow(popup, R.id.ivRight));
    }

    @Test
    public void popupClosedAfterALaterAlarmGivesTheLockScreenBack() {
        push("2026-12-13 12:30:00", "Motion", "1", "gmsdemo", "", "BUS-12");
        ActivityController<Alarm_Popup> popup = Robolectric.buildActivity(Alarm_Popup.class).setup();
        popup.pause();
        // Sends the popup's own action string while the popup is paused; after it, the keyguard
        // lock must be disabled.
        app.sendBroadcast(new Intent("com.jalviria.vacronfleet.FCM.Alarm_Popup"));
        Host.await(() -> true, 0);
        assertFalse(shadowOf(FCM_Util.keyguardLock).isEnabled());
        popup.stop().destroy();
        // Destroying the popup enables the keyguard lock again.
        assertTrue(shadowOf(FCM_Util.keyguardLock).isEnabled());
    }

    @Test
    public void newTokenReachesThePushServer() {
        openLogin();
        // The server keys tokens by this phone id.
        String phone = FCM_Util.getDeviceID_New(app);
        fcm.onNewToken("token-7");
        assertEquals("token-7", server.tokens.get(phone));
        // The Y flag in SettingsInfo records that the token was sent.
        assertEquals("Y", new SettingsInfo("").getFCMTokenIDSendFlag());
    }

    @Test
    public void bootStartsTheUploadThatMarksAlarmsSentAndShowsHeldNotifications() throws Exception {
        openLogin();
        String phone = FCM_Util.getDeviceID_New(app);
        push("2026-12-13 13:00:00", "Motion", "1", "gmsdemo", "", "BUS-12");
        Map<String, String> held = new HashMap<>(Map.of("EVENT", "1", "REASON", "Door open", "CHANNEL", "1",
                "DEVICE_TYPE", "1", "EVENT_TIME", "2026-12-13 13:02:00", "ADDRESS", "127.0.0.1", "STREAMPORT", "80",
                "ACCOUNT", "gmsdemo", "PASSWORD", "gms123", "DEVICE_ID", "GD002"));
        held.put("NAME", "GD002");
        server.heldNotifications.put(phone, List.of(held));
        // The push above has just posted a notice, so without this wait the held alarm would be
        // stored without its own notice.
        afterThePreviousNotice();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.await(() -> true, 0);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(alarmCheckService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, running the service the boot receiver
        // asked for.
        Robolectric.buildService(alarmCheckService.class, service).create().startCommand(0, 1);

        // the uploaded alarm is marked sent; the held one is stored, not yet sent
        assertTrue(Host.await(() -> {
            // Waits up to 10 s until only the held alarm is left unuploaded: the pushed alarm has
            // gone to the server, and the held one was stored after the upload.
            List<HashMap<String, String>> left = FCM_Util.queryAlarmDataNotUpload(app);
            return left.size() == 1 && left.get(0).get("EVENT_TIME").equals("2026-12-13 13:02:00");
        }, 10000));
        assertTrue(server.uploadedAlarms.get(phone).get(0).contains("2026-12-13 13:00:00"));
        assertEquals("GD002", FCM_Util.popupAlarmListData(app, 1, "Y").get(0).get("NAME"));
        assertTrue(Host.await(() -> notifications().stream().anyMatch(n -> shadowOf(n).getContentText().toString()
                .equals(text(R.string.host) + ":GD002,CH 1,Door open")), 5000));
    }
}
