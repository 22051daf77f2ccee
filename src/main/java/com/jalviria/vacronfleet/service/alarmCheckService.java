/*
 * Service that keeps itself restarting through a repeating AlarmManager alarm, about every five
 * minutes. On each start request it launches an uploadAlarmDataThread that sends this device's
 * alarm data to a fixed cloud endpoint. onCreate schedules the alarm and registers receiverScreen
 * for screen on/off broadcasts, which restarts the service if it has stopped. onDestroy cancels
 * the alarm and unregisters that receiver, so all three are kept in fields.
 */
package com.jalviria.vacronfleet.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.jalviria.vacronfleet.FCM.FCM_Util;
import com.jalviria.vacronfleet.FCM.uploadAlarmDataThread;

public class alarmCheckService extends Service {
    AlarmManager alarmManager;
    PendingIntent pendingintent;
    MyBinder myBinder = new MyBinder();
    /**
     * Base repeat interval in seconds, converted to milliseconds when the alarm is set.
     */
    long  repeatTime = 5*60;
    int diffSec = 0;//個別手機啟動時間的秒數，作為Repeating間隔的variance
    BroadcastReceiver mReceiver = null;
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("TAG", "push 2-1");
        //先計算目前秒數差
        String curTime = FCM_Util.getCurrentTime();
        // Characters 17 and 18 of the timestamp are taken as the seconds. A shorter string makes
        // substring throw, and onCreate then fails.
        diffSec = Integer.parseInt(curTime.substring(17,19));//秒數
        // Values above 10 keep only their last digit, so the offset ends up in 0..10. Second 47
        // gives 7, and second 10 stays 10.
        if (diffSec > 10)
            diffSec = diffSec % 10;

        //start schedule
        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        if ( Build.VERSION.SDK_INT >= 31) {
            Log.e("TAG", "push 2");
            Intent i = new Intent(this, alarmCheckService.class);
            pendingintent = PendingIntent.getService(
                this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            Intent i = new Intent(this, alarmCheckService.class);
            pendingintent = PendingIntent.getService(
                this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        }
        // A trigger time of 0 lies in the past, so the first alarm fires at once. The interval is
        // 300 s plus the offset, for example 307000 ms for an offset of 7. An RTC alarm does not
        // wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC, 0, repeatTime*1000 + diffSec*1000, pendingintent);

        try
        {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            // 萤幕Off跟On的intent broadcast action是不太一樣，
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            // 動態註冊BroadcastReceiver
            mReceiver = new receiverScreen();
            if ( Build.VERSION.SDK_INT >= 34 && getApplicationInfo().targetSdkVersion >= 34 ) {
                //Android 14 以上需指定 exported 旗標
                registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mReceiver, filter);
            }

        }
        catch (Exception e) {
            Log.d("TAG",e.toString());
        }


    }


    /**
     * Binder returned by onBind. Its package-private getService gives bound callers in this
     * package the live service instance.
     */
    public class MyBinder extends Binder {
        alarmCheckService getService() {
            return alarmCheckService.this;
        }
    }


    /**
     * Runs for every start request, including each alarm firing and each start from the receivers,
     * so each of them triggers an upload attempt.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        sendAlarmDataToServer();
    }

    public void sendAlarmDataToServer()
    {
        String serverURL = "";
        String deviceID = FCM_Util.getDeviceID_New(this);
        if (deviceID != null && !deviceID.equals("")) {
            String curIP = FCM_Util.getMyIp();
            if (curIP.equals("") == false && curIP.equals("127.0.0.1") == false) {
                //目前暫時固定送往此服務器
                serverURL = "https://cloudapi.fleet.example/cloudWeb/cloudAPIsAction.do";
                uploadAlarmDataThread instance = new uploadAlarmDataThread(deviceID, serverURL, this);
                instance.start();//執行緒
            }
        }
    }

    @Override
    public void onDestroy() {
        // The alarm is cancelled before pendingintent is cancelled and nulled, because
        // AlarmManager.cancel needs that reference.
        alarmManager.cancel(pendingintent);
        alarmManager = null;
        pendingintent.cancel();
        pendingintent = null;

        if (mReceiver != null)
            this.unregisterReceiver(mReceiver);

        super.onDestroy();
    }
}
