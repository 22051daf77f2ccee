/*
 * Broadcast receiver that starts alarmCheckService only when FCM_Util reports it is not already
 * running. The service is looked up by its fully qualified class name.
 */
package com.jalviria.vacronfleet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalviria.vacronfleet.FCM.FCM_Util;

public class StartupAlarmCheckReceiver  extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Log.i("TAG", "StartupAlarmCheckReceiver onReceive");
        //若 alarmCheckService 尚未執行，則啟動它

        final boolean alarmRunning = (FCM_Util.isServiceRunning("com.jalviria.vacronfleet.service.alarmCheckService", context));
        // The name string above must match alarmCheckService's package and class exactly, or the
        // running check cannot find it.
        if (alarmRunning == false) {
            Intent service = new Intent(context, alarmCheckService.class);
            context.startService(service);
        }
    }
}
