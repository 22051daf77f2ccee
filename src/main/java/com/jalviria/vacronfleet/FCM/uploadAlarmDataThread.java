/*
 * Uploads this device's alarm records that the server has not yet received, then applies the
 * server's reply. It reads the last contact time from SettingsInfo and does nothing if less than
 * 10 seconds have passed. Otherwise it builds a JSON request from FCM_Util.queryAlarmDataNotUpload
 * and posts it through webConnect. The reply's first array sets the per-alarm send flag in
 * alarm_data through DBService, and its second array is turned into notifications with
 * FCM_Util.generateNotification. The current time is stored afterwards, whether the upload worked
 * or failed.
 */
package com.jalviria.vacronfleet.FCM;

import android.content.Context;
import android.util.Log;

import com.jalviria.vacronfleet.webConnect;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class uploadAlarmDataThread extends Thread {
	String MAC = "";
	String URL = "";
	Context context = null;
	public uploadAlarmDataThread(String MAC,String URL,Context context){
		this.MAC = MAC;
		this.URL = URL;
		this.context = context;
	}
	@Override
	public void run() {
		// "0" is the fallback, so on a first run the elapsed time is the whole epoch time and the
		// 10-second check passes.
		String lastConnTime = "0";
		JSONObject jsonObj = new JSONObject();
		JSONArray json_DeviceData = new JSONArray();
		SettingsInfo settings = new SettingsInfo("");
		// Any exception while reading the stored time leaves the fallback "0" in place.
		try{
			String tmpTime = settings.getFCMConnServerTime();
			if(tmpTime!=null && !tmpTime.equals("")){
				lastConnTime = tmpTime;
			}
		}catch(Exception ex){
			
		}
		Log.i("TAG","uploadAlarmDataThread lastConnTime:"+lastConnTime);
		//先判斷過了十秒後，再決定要執行(可避免一次開好幾個thread)
		if( ((new Date()).getTime()-Long.valueOf(lastConnTime))>10000){
			Log.d("TAG","<<uploadAlarmDataThread Start>>");
			// Declared outside the try so that the catch can close a connection that an exception
			// left open.
			DBService DB_srv = null;
			try{
				// Each row map is read for DEVICE_ADDRESS, STREAM_PORT, CHANNEL and EVENT_TIME,
				// and these become one entry of DEVICES.
				ArrayList<HashMap<String, String>> deviceData = FCM_Util.queryAlarmDataNotUpload(context);
				jsonObj.put("ACTION", "006");
				jsonObj.put("MAC", MAC);
				for(int i=0;i<deviceData.size();i++){
					HashMap<String, String> tmpData = deviceData.get(i);
					JSONObject json_para = new JSONObject();
					json_para.put("DEVICE_ADDRESS", tmpData.get("DEVICE_ADDRESS"));
					json_para.put("STREAM_PORT", tmpData.get("STREAM_PORT"));
					json_para.put("CHANNEL", tmpData.get("CHANNEL"));
					json_para.put("EVENT_TIME", tmpData.get("EVENT_TIME"));
					json_DeviceData.put(json_para);
				}
				jsonObj.put("DEVICES", json_DeviceData);
				
				webConnect conn = new webConnect();
				// The JSON text is joined to the form body as it is, with no encoding done at this
				// point.
				String para = "method=pushData&devices="+jsonObj.toString();
				String ResData = conn.doPost(URL, para, null, null, "UTF-8");
				Log.i("TAG","uploadAlarmDataThread ResData:"+ResData);
				// A null or empty reply skips all database and notification work, but the time
				// stamp below is still written.
				if(ResData!=null && !ResData.equals("")){
					// The reply must be an array that holds at least two inner arrays; if not,
					// getJSONArray throws and the catch logs the message.
					JSONArray jarray = new JSONArray(ResData);
					JSONArray ServerData = jarray.getJSONArray(0);
					JSONArray NotificationData = jarray.getJSONArray(1);
					DB_srv = new DBService(context);
					for(int i = 0; i<ServerData.length();i++){
						JSONObject obj = ServerData.getJSONObject(i);
						String EVENT_TIME = obj.getString("EVENT_TIME");
						String CHANNEL = obj.getString("CHANNEL");
						String DEVICE_ADDRESS = obj.getString("DEVICE_ADDRESS");
						String STREAM_PORT = obj.getString("STREAM_PORT");
						String SERVER_UPDATE_FLAG = obj.getString("SERVER_UPDATE_FLAG");
						// Each server row sets is_send_to_server to the server's flag on the
						// alarm_data rows that match its address, event time, channel and port.
						// The order of obj_sql must stay the same as the order of the
						// placeholders.
						String sql = " update alarm_data                   set is_send_to_server = ?      where ip_address = ?               and event_time = ?               and channel = ?                  and stream_port = ?          ";
						Object[] obj_sql = {SERVER_UPDATE_FLAG, DEVICE_ADDRESS, EVENT_TIME, CHANNEL, STREAM_PORT};
						DB_srv.executeUpdate(sql, obj_sql);
					}
					// Closed and set to null before notifications start, so the catch does not
					// close it a second time.
					DB_srv.close();
					DB_srv = null;
					
					for(int i = 0; i<NotificationData.length();i++){
						JSONObject obj = NotificationData.getJSONObject(i);
						String EVENT = obj.getString("EVENT");
						String REASON = obj.getString("REASON");
						String CHANNEL = obj.getString("CHANNEL");
						String DEVICE_TYPE = obj.getString("DEVICE_TYPE");
						String EVENT_TIME = obj.getString("EVENT_TIME");
						String ADDRESS = obj.getString("ADDRESS");
						String STREAMPORT = obj.getString("STREAMPORT");
						String ACCOUNT = obj.getString("ACCOUNT");
						String PASSWORD = obj.getString("PASSWORD");
						String DEVICE_ID = obj.getString("DEVICE_ID");
						// Only NAME may be absent or JSON null, in which case it stays empty. Any
						// other missing key makes getString throw, and the remaining notifications
						// are skipped.
						String NAME = "";
						if(!obj.isNull("NAME")){
							NAME = obj.getString("NAME");
						}
						// These two arguments are always passed empty from this path.
						String VACRONLPRIVATEDB = "";
						String GPSLOGPATH = "";
						
						FCM_Util.generateNotification(context, EVENT, REASON, CHANNEL, EVENT_TIME, ADDRESS, DEVICE_TYPE, STREAMPORT, 
								ACCOUNT, PASSWORD, DEVICE_ID, VACRONLPRIVATEDB, GPSLOGPATH, NAME);
					}
				}else{
					Log.d("TAG","uploadAlarmDataThread Server 回傳的資料為空值!!");
				}
			}catch(Exception ex){
				Log.e("TAG","uploadAlarmDataThread:"+ex.getMessage());
				if(DB_srv!=null){
					DB_srv.close();
				}
			}
			//更新現在時間
			settings.setFCMConnServerTime((new Date()).getTime()+"");
			Log.d("TAG","<<uploadAlarmDataThread End>>");
		}
	}
}
