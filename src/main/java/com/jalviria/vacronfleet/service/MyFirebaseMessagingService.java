/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is recorded in a
 * SettingsInfo marked as unsent and is passed to ServerUtilities together with the device ID. Each
 * data message is unpacked into named string fields and handed to FCM_Util.generateNotification,
 * unless the account filter for device type 16 holds it back. Both callbacks share only the TAG
 * constant.
 */
package com.jalviria.vacronfleet.service;

import android.util.Log;

import com.jalviria.vacronfleet.FCM.FCM_Util;
import com.jalviria.vacronfleet.FCM.ServerUtilities;
import com.jalviria.vacronfleet.FCM.SettingsInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken: "+token);

        // Records the new token with its send flag set to N. This method does not change that flag
        // after the upload call below.
        SettingsInfo info = new SettingsInfo("");
        info.setFCMTokenID(token);
        info.setFCMTokenIDSendFlag("N");

        String deviceID = FCM_Util.getDeviceID_New(this);
        Log.d(TAG, "only: "+deviceID);
        // The upload is skipped when getDeviceID_New returns null or an empty string, so in that
        // case the token is only logged and recorded here.
        if (deviceID != null && !deviceID.equals(""))
        {
            ServerUtilities.FCM_TokenID_To_Server(this, token, deviceID);
            Log.d(TAG, "Send to Server: "+deviceID+","+token);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(TAG, "From: "+message.getFrom());

        Map<String, String> strMap = message.getData();
        Set<String> keys = strMap.keySet();
        for (String key:keys) {
            System.out.println(key);
        }
        // A CHANNEL value that is not an integer makes Integer.valueOf throw
        // NumberFormatException. The catch below only logs it, so no notification is shown for
        // that message.
        try
        {
            // Each key is looked up twice, and an absent key becomes "". The equals and indexOf
            // checks below therefore work on empty strings rather than null.
            String event = (strMap.get("EVENT") == null) ? "" : strMap.get("EVENT");
            String reason = (strMap.get("REASON") == null) ? "" : strMap.get("REASON");
            String ch = (strMap.get("CHANNEL") == null) ? "" : strMap.get("CHANNEL");
            String time = (strMap.get("TIME") == null) ? "" : strMap.get("TIME");
            String address = (strMap.get("ADDRESS") == null) ? "" : strMap.get("ADDRESS");
            String device_type = (strMap.get("DEVICE_TYPE") == null) ? "" : strMap.get("DEVICE_TYPE");
            String httpPort = (strMap.get("STREAMPORT") == null) ? "" : strMap.get("STREAMPORT");
            String account = (strMap.get("ACCOUNT") == null) ? "" : strMap.get("ACCOUNT");
            String password = (strMap.get("PASSWORD") == null) ? "" : strMap.get("PASSWORD");
            String dev_ID = (strMap.get("DEVICE_ID") == null) ? "": strMap.get("DEVICE_ID");
            String alarmAccount = (strMap.get("ALARM_ACCOUNT") == null) ? "" : strMap.get("ALARM_ACCOUNT");
        //由雲端傳 device WGS經緯度座標 & 名稱,供APP於FCM推播時顯示
            String wgs84latlon = (strMap.get("LOCATION") == null) ? "": strMap.get("LOCATION");
            String name = (strMap.get("NAME") == null) ? "": strMap.get("NAME");

            //ch 同步+1
            if (!ch.equals("")) ch = String.valueOf(Integer.valueOf(ch) + 1);
            // The logged channel is already the incremented value: a payload CHANNEL of "0"
            // appears here as 1.
            Log.i(TAG, "Message data payload: DEVICE_TYPE:"+device_type+",EVENT:"+event+",REASON:"+ reason +",CHANNEL:"+ch+",TIME:"+time+",ADDRESS:"+address
            +",STREAMPORT:" + httpPort + ",ACCOUNT:"+ account + ",PASSWORD:***"+",Device_ID:"+ dev_ID);

            //device type=16 時，僅在 alarmAccount 包含 account 時才通知（不分大小寫）
            boolean bNotify = true;
            // For device type 16 the check is a case-insensitive substring test. Account "ab"
            // against alarm account "XABY" still notifies, but against "XYZ" it does not. If
            // either value is empty, the message notifies.
            if (device_type.equals("16")) {
                String upperAlarmAccount = alarmAccount.toUpperCase();
                String upperAccount = account.toUpperCase();
                if (!upperAlarmAccount.equals("") && !upperAccount.equals("")) {
                    if (upperAlarmAccount.indexOf(upperAccount) < 0) { //not found
                        bNotify = false;
                    }
                }
            }

            // All thirteen payload strings, including the shifted channel, are passed on in this
            // fixed order.
            if (bNotify == true) {
                FCM_Util.generateNotification(this, event, reason, ch, time, address, device_type, httpPort, account, password, dev_ID, alarmAccount, wgs84latlon, name);
            }
        }
        catch (Exception e)
        {
            // Any failure in parsing or notifying is logged and swallowed, so one bad message does
            // not end the callback with an exception.
            e.printStackTrace();
            Log.e(TAG,"onMessageReceived:"+e.getMessage());
        }
    }


    private void sendNotification(String body)
    {
        Log.i("Jerry", "sendNotification:"+body);
    }
}
