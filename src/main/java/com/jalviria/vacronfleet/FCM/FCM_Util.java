/*
 * Keeps a local SQLite record of alarm events that arrive by push and turns new ones into a
 * notification plus an Alarm_Popup screen. generateNotification is the entry point for each push:
 * it checks alarm_data for an identical event, inserts the event if it is new, and throttles
 * bursts through the static lastReceiveGCMTime. The popup and list code reads rows back with
 * popupAlarmListData, marks them with updateIsDisplayFieldAll, and prunes the table with
 * deleteAlarmData. The same class stores a device identifier in imei_data, and
 * sendDeviceDataToServer uploads it together with the saved login server address on a background
 * thread. getDeviceID must have stored an identifier before getDeviceID_New or the upload can find
 * one.
 */
package com.jalviria.vacronfleet.FCM;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalviria.vacronfleet.LoginActivity;
import com.jalviria.vacronfleet.MainActivity;
import com.jalviria.vacronfleet.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCM_Util {
	/**
	 * Time in milliseconds of the last push that was allowed to alert; 0 means none yet. It is
	 * static, so every generateNotification call in the process shares it.
	 */
	private static long lastReceiveGCMTime=0;
	
	public static final String ACTIVITY_TYPE_LOGIN= "LOGIN";
	public static final String ACTIVITY_TYPE_LIVE = "LIVE";
	public static final String ACTIVITY_TYPE_PB   = "PB";
	public static final String ACTIVITY_TYPE_MAIN = "MAIN";
	
	/**
	 * Shared static state holding one of the ACTIVITY_TYPE_ values; it starts as the login type.
	 */
	public static String CurrentActivityType=ACTIVITY_TYPE_LOGIN;
	public static Activity CurrentActivity;
	public static KeyguardManager.KeyguardLock keyguardLock;
	
	/**
	 * Looks only at the single top task. Any other top activity, LoginActivity included, counts as
	 * not in the foreground.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (runningTasks.isEmpty()) {
			return false;
		}
		ComponentName topActivity = runningTasks.get(0).topActivity;
		// Compares fully qualified class names, so a subclass of MainActivity on top gives false.
		return topActivity.getClassName().equals(MainActivity.class.getName()); 
	}

	/**
	 * Returns false for every input. generateNotification uses it to choose between the detailed
	 * playback intent and the plain login intent.
	 */
	public static boolean checkPushVideoPlayBack(String deviceType, String reason){
		return false;
	}
	
	/**
	 * Prefers the telephony device id and falls back to the secure ANDROID_ID when that is null,
	 * empty, or throws. An exception such as a missing permission is swallowed rather than passed
	 * on.
	 */
	public static String getDeviceID(Context context){
		TelephonyManager tm = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
	    try {
	    	imei = tm.getDeviceId();
	    } catch (Exception e) {
	    }

		if (imei == null || imei.equals("")) {
			try {
				if (imei == null || imei.equals(""))
					imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) ;
			} catch (Exception e) {
			}
		}
	    // Each call with a non-empty id inserts another imei_data row without checking for an
	    // existing one. getSQLiteDeviceID reads only the first row returned.
	    if (imei!=null&&!imei.equals("")){
	    	//直接寫到SQLite裡
		    insertIMEIToSQLite(context,imei);
	    }

	    return imei;
    }
	/**
	 * Reads only the stored value and never queries the system, so it returns "" until getDeviceID
	 * has saved an id.
	 */
	public static String getDeviceID_New(Context context){
	    String imei = getSQLiteDeviceID(context);
	    return imei;
    }
	
	/**
	 * Returns "" when imei_data is empty or the query fails.
	 */
	public static String getSQLiteDeviceID(Context context){
		String imei="";
		DBService dbs = null;
		Cursor c = null;
		try{
			dbs = new DBService(context);
		    c = dbs.executeQuery(
		    		" select imei from imei_data "
		    		, new String[]{}
		    );
		    if (c!=null&&c.getCount()>0){
		    	c.moveToFirst();
		    	// The break exits after the first row, so this loop reads at most one value.
		    	while (!c.isAfterLast()){
		    		imei = c.getString(c.getColumnIndex("imei"));
		    		break;
		    	}
		    }
		    c.close();
			dbs.close();
			// Nulling after a successful close lets the finally block skip a second close; on an
			// exception the finally closes whatever is still open.
			c = null;
			dbs = null;
		}catch(Exception ex){
			ex.getStackTrace();
			Log.e("TAG", "getSQLiteIMEI:" + ex.getMessage());
		}finally{
			if (c != null)
				c.close();
			if (dbs != null)
				dbs.close();
		}
		return imei;
	}
	
	/**
	 * Uses the default time zone and locale with slashes, which differs from the dash pattern that
	 * generateNotification parses.
	 */
	public static String getCurrentTime(){
		
		Date nowTime = new Date();
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String retStrFormatNowDate = sdFormatter.format(nowTime);
		return retStrFormatNowDate;
	}
	
	/**ip_address, event_time, channel, stream_port*/
	public static ArrayList<HashMap<String, String>> queryAlarmDataNotUpload(Context context){
		// Collects every row with is_send_to_server = 'N' and maps the columns to the
		// DEVICE_ADDRESS, EVENT_TIME, CHANNEL and STREAM_PORT keys. Rows read before an error are
		// kept, and if the query itself fails the list is empty.
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		DBService dbs = null;
		Cursor c = null;
		try{
			dbs = new DBService(context);
		    c = dbs.executeQuery(
		    		" select ip_address, event_time, channel, stream_port  "
					+ "  from alarm_data "
					+ "  where is_send_to_server = 'N' "
					, new String[]{}
		    );
	    	if (c!=null&&c.getCount()>0){
	    		c.moveToFirst();	
	    		while (!c.isAfterLast()){
	    			HashMap<String, String> map = new HashMap<String, String>();
	    			map.put("DEVICE_ADDRESS", c.getString(c.getColumnIndex("ip_address")));
	    			map.put("EVENT_TIME", c.getString(c.getColumnIndex("event_time")));
	    			map.put("CHANNEL", c.getString(c.getColumnIndex("channel")));
	    			map.put("STREAM_PORT", c.getString(c.getColumnIndex("stream_port")));
	    			dataList.add(map);
	    			map = null;
	    			c.moveToNext();
	    		}
			}
			c.close();
			dbs.close();
			c = null;
			dbs = null;
		}catch(Exception ex){
			Log.e("TAG", "queryAlarmDataNotUpload:" + ex.getMessage());
		}finally{
			if (c != null)
				c.close();
			if (dbs != null)
				dbs.close();
		}
		return dataList;
	}
	
	/**
	 * Stores the event and alerts the user only when the event is new and not inside the 3-second
	 * throttle window. If Time or deviceAddress is empty, or the database step throws, isExist
	 * stays false and isAlarm stays true, so the notification is still shown.
	 */
	public static void generateNotification(	Context context, String EventNum, String Reason, String Channel, String Time, String deviceAddress,
												String deviceType, String Stream_Port, String Account, String Password, String deviceID, String isLogin, String location, String deviceName){
			boolean isExist = false,isAlarm=true;
			SimpleDateFormat formatter=null;

			long now = System.currentTimeMillis();
            formatter = new SimpleDateFormat();
            formatter.applyPattern("yyyy-MM-dd HH:mm:ss");

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Log.i("FCM", "generateNotification Start~~");
			if (Time!=null&&!Time.equals("")&&deviceAddress!=null&&!deviceAddress.equals("")){
				DBService dbs = new DBService(context);
			    Cursor cRead = null;
			    Log.i("FCM", "Time:" + Time + ",Address:" + deviceAddress);
        		//檢查是否有收到過資料
			    try{
				    // An event counts as already received only when all six columns match. A
				    // change in any one of them, such as deviceName, is stored as a new row.
				    cRead = dbs.executeQuery(
				    		" select * from alarm_data "
				    		+ "  where event_time= ? "
				    		+ "    and channel = ? "
				    		+ "    and stream_port = ? "
				    		+ "    and ip_address = ? "
				    		+ "    and device_id = ? "
				    		+ "    and device_name = ? "
				    		, new String[]{Time, Channel, Stream_Port, deviceAddress, deviceID, deviceName}
				    );
			    	if (cRead.getCount()==0){
				    	isExist = false;
				    	// New rows start with is_read 'N'. is_display and is_send_to_server are
				    	// not set here, so their values come from the table's column defaults.
				    	dbs.executeUpdate(
				    			" insert into alarm_data(ip_address, event_time, device_type, channel, event_num, reason, stream_port, account, password, is_read, device_id, location, device_name) "
				    			+ " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				    			, new Object[]{deviceAddress, Time, deviceType, Channel, EventNum, Reason, Stream_Port, Account, Password, 'N', deviceID, location, deviceName}
				    	);
			    	}else{
			    		isExist = true;
			    	}
			    	cRead.close();
			    	dbs.close();
			    	cRead = null;
			    	dbs = null;
			    	// 3秒內重複收到的推播不再提示
			    	Date date = new Date();
			    	// The throttle runs even when the event already exists, and the stored time
			    	// moves only when an alert is allowed. Example: pushes at 10000, 11500 and
			    	// 13500 ms. The first sets the time, the second is 1500 ms later and is
			    	// suppressed, and the third is 3500 ms after 10000 and alerts.
			    	if (lastReceiveGCMTime==0){
			    		lastReceiveGCMTime = date.getTime();
			    	}else{
			    		if (Math.abs(date.getTime() - lastReceiveGCMTime)>3000){
			    			lastReceiveGCMTime = date.getTime();
			    		}else{
			    			isAlarm = false;
			    		}
			    	}
		    		Log.i("FCM", "ADDRESS:"+deviceAddress+",Stream_Port:"+Stream_Port);
				}catch (Exception ex){
					Log.e("FCM", "Util.generateNotification A001:" + ex.getMessage());
					ex.printStackTrace();
				}finally{
					if (cRead != null)
						cRead.close();
					if (dbs != null)
						dbs.close();
				}

		  }else{
			  Log.i("FCM", "<<Data is NULL>>");
		  }
			if (!isExist && isAlarm ){
				Log.i("FCM", "<<Notification>>");

				Notification.Builder builder = new Notification.Builder(context);
				Notification notification;
			 	Intent nfIntent=null;
			 	String appName = context.getString(R.string.app_name);
		    	  // When the check is true, the intent carries a playback window and connection
		    	  // details. Otherwise it only marks the launch as coming from a push.
		    	  if (checkPushVideoPlayBack(deviceType, EventNum)){
		    		  String eventDateTime = "";
		    		  String startDateTime = "";
		    		  String endDateTime = "";
		    		  String tmpTime = Time;
		    		  String timeZone = "+00:00";
		    		  // Time is split into its first 19 characters, a "yyyy-MM-dd HH:mm:ss" stamp,
		    		  // and any suffix such as "+08:00" as the zone. A 19-character value keeps
		    		  // the "+00:00" default.
		    		  if (tmpTime.length() >= 20) {
		    			  eventDateTime = tmpTime.substring(0, 19);
		    			  timeZone = tmpTime.substring(19, tmpTime.length());
		    		  } else
		    			  eventDateTime = tmpTime;
  
		    		  try{
		    			  Date tempDate = formatter.parse(eventDateTime);
		    			  Calendar cal = Calendar.getInstance();
		    			  cal.setTime(tempDate);
		    			  cal.add(Calendar.SECOND, -5);  	//時間減5秒
		    			  tempDate = cal.getTime();
		    			  // The window runs from 5 seconds before the event to 25 seconds after
		    			  // it, for 30 seconds in total. A parse failure leaves that end as "".
		    			  startDateTime = formatter.format(tempDate);
		    			  cal = null;
		    			  tempDate = null;
		    		  }catch(Exception ex){						
		    			  Log.e("FCM", "01 generateNotification:" + ex.getMessage());
		    		  }
		    		  try{
		    			  Date tempDate = formatter.parse(eventDateTime);
		    			  Calendar cal = Calendar.getInstance();
		    			  cal.setTime(tempDate);
		    			  cal.add(Calendar.SECOND, 25);  	//時間加25秒
		    			  tempDate = cal.getTime();
		    			  endDateTime = formatter.format(tempDate);
		    			  cal = null;
		    			  tempDate = null;
		    		  }catch(Exception ex){
		    			  endDateTime =  "";
		    			  Log.e("FCM", "01 generateNotification:" + ex.getMessage());
		    		  }
    		  
		    		  nfIntent = new Intent(context, LoginActivity.class);
		    		  nfIntent.putExtra("ISPUSH", "Y");
		    		  nfIntent.putExtra("TIME", Time);
		    		  nfIntent.putExtra("StartDatTime", startDateTime);
		    		  nfIntent.putExtra("EndDatTime", endDateTime);
		    		  nfIntent.putExtra("IPAddress", deviceAddress);
		    		  nfIntent.putExtra("Stream_Port", Stream_Port);
		    		  nfIntent.putExtra("Account",Account);
		    		  nfIntent.putExtra("Password",Password);
		    		  nfIntent.putExtra("Channel", Channel);
		    		  nfIntent.putExtra("deviceName", deviceName);
		    		  nfIntent.putExtra("deviceType", deviceType);
		    		  nfIntent.putExtra("eventTime", eventDateTime);
		    		  nfIntent.putExtra("timezone", timeZone);
		    		  // Stream port "0" marks a peer-to-peer device, whose address is passed as
		    		  // the UID.
		    		  if (Stream_Port.equals("0")) {
		    			  nfIntent.putExtra("UID",deviceAddress);
		    			  nfIntent.putExtra("ISP2P","Y");
		    		  } else {
		    			  nfIntent.putExtra("UID","");
		    			  nfIntent.putExtra("ISP2P","N");
		    		  }
		    	  }else{
		    		  nfIntent = new Intent(context,LoginActivity.class);
			 		  nfIntent.putExtra("ISPUSH","Y");
		    	  }
			 	
			 	// The login activity opens in a new task when none exists. If it is already on top
			 	// it is reused through CLEAR_TOP and SINGLE_TOP instead of being stacked.
			 	nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
			 					  Intent.FLAG_ACTIVITY_SINGLE_TOP|
			 					  Intent.FLAG_ACTIVITY_CLEAR_TOP
			 					 );
			 	
			 	PendingIntent pendingIntent=null;
			 	// A distinct request code taken from the clock keeps each notification's
			 	// PendingIntent separate, so FLAG_UPDATE_CURRENT does not replace the extras of
			 	// earlier alarms. API 31 and above require an explicit mutability flag.
			 	if(Build.VERSION.SDK_INT >= 31)
			 		pendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), nfIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
			 	else
			 		pendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			 	// 建立Notification物件
			 	builder.setContentTitle(appName);
			 	// deviceName, Channel and Reason are joined as they are, so a null shows up as the
			 	// text "null".
			 	builder.setContentText(context.getResources().getString(R.string.host) + ":" + deviceName + ",CH " + Channel +"," + Reason);
			 	builder.setContentIntent(pendingIntent);
			 	builder.setSmallIcon(R.drawable.ic_launcher);
			 	if (Build.VERSION.SDK_INT >= 26) {
			 		// Channel "ALARM" is created with high importance before first use; creating
			 		// it again with the same id does not add a second channel.
			 		notificationManager.createNotificationChannel(new NotificationChannel("ALARM", appName, NotificationManager.IMPORTANCE_HIGH));
			 		builder.setChannelId("ALARM");
			 	}
			 	notification = builder.build();
			 	// The notification is removed when tapped and uses the default vibration and
			 	// sound.
			 	notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;
				// The clock value cast to int serves as the id, so notifications posted in
				// different milliseconds do not replace one another.
				notificationManager.notify((int) now, notification);
			 	if (!deviceName.equals("")) {
			 		byte[] nameBytes = deviceName.getBytes();
			 		for (int x=0;x<nameBytes.length;x++) {
			 			Integer.parseInt(toHex(nameBytes[x]), 16);
			 		}
			 	}
			 	// The popup is started from a non-activity context, which requires
			 	// FLAG_ACTIVITY_NEW_TASK.
			 	Intent intent = new Intent(context,Alarm_Popup.class);
			 	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			 					Intent.FLAG_ACTIVITY_SINGLE_TOP |
			 					Intent.FLAG_ACTIVITY_CLEAR_TOP
			 				   );
			 	context.startActivity(intent);
			 	Log.i("FCM", "Alarm_Popup00");
		 	 }else{
		 		Log.i("FCM", "<<No Notification>> isExist:" + isExist + ",isAlarm:" + isAlarm);
		 	 }
	}
	
	/**
	 * Trims alarm_data to its 100 newest rows by event_time. Example: with 130 rows, the 30 oldest
	 * are collected and then deleted. With 100 or fewer rows nothing changes.
	 */
	public static void deleteAlarmData (Context context) {
		DBService dbs = null;
		Cursor cRead = null;
		ArrayList<HashMap<String, String>> alarmList = new ArrayList<HashMap<String, String>>();
		try {
			dbs = new DBService(context);
	        cRead = dbs.executeQuery(
	        		" select ip_address, event_time, device_type, channel, event_num, stream_port "
					+ "  from alarm_data "
					+ "  order by event_time", 
					new String[]{}
	        );
	        if (cRead.getCount() > 100) {
	        	int count = cRead.getCount() - 100;
	        	cRead.moveToFirst();	
	        	// Keys are gathered first and the deletes run afterwards, so the table is not
	        	// changed while the cursor is still walking it.
	        	while (!cRead.isAfterLast() && count > 0) {
	        		HashMap<String, String> map = new HashMap<String, String>();
			    	map.put("ip_address", cRead.getString(cRead.getColumnIndex("ip_address")));
		            map.put("event_time", cRead.getString(cRead.getColumnIndex("event_time")));
		            map.put("device_type", cRead.getString(cRead.getColumnIndex("device_type")));
		            map.put("channel", cRead.getString(cRead.getColumnIndex("channel")));
		            map.put("stream_port", cRead.getString(cRead.getColumnIndex("stream_port")));
		            alarmList.add(map);
		            count--;
			    	cRead.moveToNext();
			    }
	        	if (alarmList.size() > 0) {
	        		for (int i = 0; i < alarmList.size(); i++) {
	        			HashMap<String, String> map = alarmList.get(i);
	        			String ipAddress = map.get("ip_address");
	        			String eventTime = map.get("event_time");
	        			String deviceType = map.get("device_type");
	        			String channel = map.get("channel");
	        			String streamPort = map.get("stream_port");
	        			// Deletes by five columns, which removes every row sharing them, including
	        			// rows that differ only in device_id or device_name.
	        			dbs.executeUpdate(
	        					" delete from alarm_data "
								+ "     where ip_address = ? "
								+ "      and event_time =?  "
								+ "  	 and device_type = ? "
								+ "  	 and channel = ? "
								+ "  	 and stream_port = ? "
								,	new Object[]{ipAddress, eventTime, deviceType, channel, streamPort}
							);
	        		}
	        	}
	        }
	        cRead.close();
		    dbs.close();
		    cRead = null;
		    dbs = null;
		} catch (Exception e) {
			Log.e("TAG","deleteAlarmData:" + e.getMessage());
		} finally {
			if (cRead != null)
				cRead.close();
			if (dbs != null)
				dbs.close();
		}
	}
	
	/**將警報事件中的資料,将[is_display]栏位全设定为'Y'*/
	public static void updateIsDisplayFieldAll(Context context, ArrayList<HashMap<String, String>> list){
		// Reads the TIME, ADDRESS, CHANNEL and STREAMPORT keys that popupAlarmListData produces,
		// so its list can be passed straight back. TIME keeps any zone suffix and matches the
		// stored event_time unchanged. An exception stops the loop silently, and rows already
		// updated stay updated.
		DBService dbs = new DBService(context);
		try{
			String event_time = "";
			String ip_address = "";
			String channel = "";
			String stream_port = "";
			for (int i=0; i<list.size(); i++){
				HashMap<String, String> map = list.get(i);
				event_time = map.get("TIME");
				ip_address = map.get("ADDRESS");
				channel = map.get("CHANNEL");
				stream_port = map.get("STREAMPORT");
				//更新本地DB.
				dbs.executeUpdate(
						" update alarm_data "
						+ "           set is_display = 'Y' "
						+ "   where event_time = ? "
						+ "       and ip_address = ? "
						+ "       and stream_port = ? "
						+ "       and channel = ? "
						, new Object[]{event_time, ip_address, stream_port, channel}
				);
			}
		}catch(Exception ex){
		}finally{
			dbs.close();
		}
	}
	
	/**
	 * Defaults to the undisplayed-rows mode.
	 */
	public static ArrayList<HashMap<String, String>> popupAlarmListData(Context context, int count){
		return popupAlarmListData(context, count, "N");
	}
	
	/**
	 * Expects the fully qualified class name, as returned by Class.getName().
	 */
	public static boolean isServiceRunning(String serviceClassName,Context context) {
	     ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
	     for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
	         if (runningServiceInfo.service.getClassName().equals(serviceClassName))
	             return true;
	   }
	     return false;
	 }

	 /**
	  * Formats a byte as two uppercase hex digits; the shift happens before the mask. Example:
	  * (byte)0xA5 is -91, -91 >> 4 is -6, 0xf & -6 is 10, giving 'A', and -91 & 0xf is 5, giving
	  * "A5".
	  */
	 public static String toHex(byte b) {
		return "" + "0123456789ABCDEF".charAt(0xf & b >> 4) + "0123456789ABCDEF".charAt(b & 0xf);
	 }

	/**
	 * With order "Y" it returns at most the single newest row. With any other value it returns
	 * rows with is_display = 'N', newest first, capped at count. Because the cap is checked after
	 * adding a row, a count of 0 or less still returns one row.
	 */
	public static ArrayList<HashMap<String, String>> popupAlarmListData(Context context, int count, String order){
		ArrayList<HashMap<String, String>> mapDataList = new ArrayList<HashMap<String, String>>();
		DBService dbs = null;
		Cursor cRead = null;
		try{
			dbs = new DBService(context);
		    if (order.equals("Y")) { // 顯示最新一筆
		    	cRead = dbs.executeQuery(
		    			" select ip_address, event_time, device_type, channel, event_num, reason, stream_port, account, password, device_id, location, device_name "
			    		+ "  from alarm_data "
			    		+ "  order by event_time desc limit 1"
			    		, new String[]{}
		    	);
		    } else { //只顯示is_display = 'N'的那幾筆
		    	cRead = dbs.executeQuery(
		    			" select ip_address, event_time, device_type, channel, event_num, reason, stream_port, account, password, device_id, location , device_name "
			    		+ "  from alarm_data "
			    		+ "  where is_display = 'N' "
			    		+ "  order by event_time desc"
			    		, new String[]{}
		    	);
		    }

		    if(cRead != null && cRead.getCount() > 0){
		         cRead.moveToFirst();
		         int rowCount = 0;
		         while (!cRead.isAfterLast()) {
			         String reason = cRead.getString(cRead.getColumnIndex("reason"));
			         String channel = cRead.getString(cRead.getColumnIndex("channel"));
			         String eventTime = cRead.getString(cRead.getColumnIndex("event_time"));
			         String deviceId = "";
			         String deviceName = "";
			         String ipAddress = cRead.getString(cRead.getColumnIndex("ip_address"));
			         String deviceType = cRead.getString(cRead.getColumnIndex("device_type"));
			         String streamPort = cRead.getString(cRead.getColumnIndex("stream_port"));
			         String account = cRead.getString(cRead.getColumnIndex("account"));
			         String password = cRead.getString(cRead.getColumnIndex("password"));
			         String eventNum = cRead.getString(cRead.getColumnIndex("event_num"));
			         
			         deviceId = cRead.getString(cRead.getColumnIndex("device_id"));
			         String location = cRead.getString(cRead.getColumnIndex("location"));
			         
			         // device_name is read in its own try, so a failure there leaves deviceName as
			         // "" and does not drop the row.
			         try{
			             deviceName = cRead.getString(cRead.getColumnIndex("device_name"));
			          }catch(Exception ex){
			          }
			         String eventDateTime = "";
			         String timeZone = "+00:00";
			         // Uses the same 19-character split as generateNotification. TIME keeps the
			         // full stored value, while eventTime and timezone hold the two parts.
			         if (eventTime.length() >= 20) {
			        	 eventDateTime = eventTime.substring(0, 19);
			        	 timeZone = eventTime.substring(19, eventTime.length());
			         } else
			        	 eventDateTime = eventTime;
			         HashMap<String, String> map = new HashMap<String, String>();
			         map.put("ADDRESS",    ipAddress);
			         map.put("REASON",     reason);
			         map.put("CHANNEL",    channel);
			         map.put("TIME",       eventTime);
			         map.put("DEVICE_TYPE",deviceType);
			         map.put("STREAMPORT", streamPort);
			         map.put("ACCOUNT",    account);
			         map.put("PASSWORD",   password);
			         map.put("NAME",	   deviceName);
			         map.put("EVENTNUM",   eventNum);
			         map.put("DEVICE_ID",  deviceId);
			         map.put("LOCATION",   location);
			         map.put("eventTime",  eventDateTime);
			         map.put("timezone",   timeZone);
			         mapDataList.add(map);
			         map = null;
			         cRead.moveToNext();
			         rowCount++;
			         if (rowCount >= count) {
			        	 break;
			         }
			       }
			}
		  cRead.close();
		  dbs.close();
		  cRead = null;
		  dbs = null;
		} catch (Exception ex){
		  Log.e("TAG", "initAlarmListData 01A:" + ex.getMessage());
		} finally {
		  if (cRead != null)
			  cRead.close();
		  if (dbs != null)
			  dbs.close();
		}

		return mapDataList;
	}
	
	/**
	 * Returns false only when the insert throws. The connection is closed in both cases.
	 */
	public static boolean insertIMEIToSQLite(Context context, String imei){
		DBService dbs = new DBService(context);
		try{
			dbs.executeUpdate(
					" insert into imei_data(imei) values(?)",
					new Object[]{imei}
			);
		}catch(Exception e){
			Log.e("TAG","insertIMEIToSQLite:"+e.getMessage());
			return false;
		}finally{
			dbs.close();
		}
		return true;
	}

	/**
	 * Sends nothing when no stored id exists or no non-loopback IPv4 address is found. The upload
	 * runs on its own thread, so this method returns before the upload finishes.
	 */
	public static void sendDeviceDataToServer(Context context, String ACC, String PWD){/**直接上傳本地端的Device_ID資料到Server端*/
		/* 要Send to Server */
		String androidID = FCM_Util.getDeviceID_New(context);
		if(androidID == null || androidID.equals("")){
			/**如果androidID為空*/
			Log.d("TAG","sendDeviceDataToServer err AndroidID null");
			return;
		}

		String myIP = FCM_Util.getMyIp();
		if(myIP.equals("") || myIP.equals("127.0.0.1") ){
			return;
		}
		ArrayList<HashMap<String, String>> mapDataList= FCM_Util.getDeviceListData(context, ACC, PWD);
		// Exactly one device entry is passed to the thread, built by getDeviceListData.
		uploadDeviceListDataThread thread = new uploadDeviceListDataThread(androidID, mapDataList, "https://cloudapi.vendor.example/cloudWeb/cloudAPIsAction.do");
		thread.start();	
	}
	
	/**取得要上傳到Server端的設備資料*/
	public static ArrayList<HashMap<String, String>> getDeviceListData(Context context, String ACC, String PWD){
		// Builds one fixed entry describing the login server, using the host and port saved under
		// LoginActivity.ACCDATA_G. If getAccData had to clear its map, the address and port values
		// are null. An exception leaves the list empty.
		ArrayList<HashMap<String, String>> mapDataList = new ArrayList<HashMap<String, String>>();
		
		try{
			Map accData = getAccData(context,LoginActivity.ACCDATA_G);
			
			String xml_s_ip = (String)accData.get("S_IP");
			String xml_s_port = (String)accData.get("S_PORT");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("DEVICE_TYPE", "16");
			map.put("DEVICE_NAME", "MFS");
			map.put("DEVICE_ADDRESS", xml_s_ip);		//Server IP
			map.put("NVRCONNECTTYPE", "1");
			map.put("STREAM_PORT", xml_s_port);  		//Server Port
			map.put("COM_PORT", "24681");
			map.put("ACCOUNT", ACC);					//帳號
			map.put("PASSWORD", PWD);					//密碼
			map.put("CHANNEL", "0");					//頻道 0
			map.put("ENABLE", "Y");			//啟用 Y
			map.put("MAC_ADDRESS", "");   //MAC Address
			mapDataList.add(map);				
				
			map = null;
			accData = null;
		}catch(Exception ex){ex.getStackTrace();}
		
		return mapDataList;
	}
	
	/**
	 * Walks every interface and keeps the last non-loopback IPv4 address found on an interface
	 * whose name does not start with "swlan". Returns "" when nothing qualifies or the lookup
	 * fails.
	 */
	public static String getMyIp(){
		String MyPubIP = "";
		try{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	        while (interfaces.hasMoreElements()) {
	            NetworkInterface networkInterface = interfaces.nextElement();
	            String interfaceName = networkInterface.getName();
	            
	            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
	            while (addresses.hasMoreElements()) {
	              InetAddress address = addresses.nextElement();
	              if (!address.isLoopbackAddress()) {
	            	  if (address instanceof Inet4Address) {
		            	  if (interfaceName != null && !interfaceName.startsWith("swlan")) {
		            		  MyPubIP = address.getHostAddress();
		            	  }
	            	  }
	              }
	            }
	        }
		}catch(SocketException ex){ Log.e("TAG", "Err. 無法取得本機端 IP !!" + ex.toString()); }
		catch(Throwable ex){}
		return MyPubIP;
	}

	/**
	 * 获取存放的账号密码
	 */
	public static Map getAccData(Context context, String Name){
		// Mode 0 is MODE_PRIVATE. A missing value reads as "", so an empty CUSTIP gives an S_IP of
		// "" and an S_PORT of "80".
		Map setMap = new HashMap();
		try{
			SharedPreferences sp = context.getSharedPreferences(Name, 0);
			setMap.put("S_ACC" ,sp.getString("ACC",""));
			setMap.put("S_PWD" ,sp.getString("PWD",""));
			String[] ip = (sp.getString("CUSTIP","")).split(":");
			setMap.put("S_IP" ,ip[0]);
			if (ip.length>1)
				setMap.put("S_PORT" ,ip[1]);
			else
			    setMap.put("S_PORT" ,"80");
		}catch(Exception ex){
			// On any error the caller gets an empty map rather than a partly filled one.
			setMap.clear();
		}
		return setMap;
	}
}
