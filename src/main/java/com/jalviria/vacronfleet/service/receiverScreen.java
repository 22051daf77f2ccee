/*
 * Screen on/off receiver registered by alarmCheckService. It restarts that service when FCM_Util
 * reports it is not running, so a stopped service resumes at the next screen change.
 */
package com.jalviria.vacronfleet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalviria.vacronfleet.FCM.FCM_Util;

public class receiverScreen extends  BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRunning = (FCM_Util.isServiceRunning("com.jalviria.vacronfleet.service.alarmCheckService", context));
        if (isRunning == false) {
            context.startService(new Intent(context, alarmCheckService.class));
        }
    }
}
