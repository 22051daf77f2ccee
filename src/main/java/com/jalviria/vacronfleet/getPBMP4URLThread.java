/*
 * Looks up playback MP4 URLs on a worker thread. It logs in with acc and pwd at USE_DOMAIN +
 * FLEET_DOMAIN01, where STATUS "000" means success, and then posts each source name to
 * FLEET_DOMAIN04. The first GPSDATA returned is kept. The result always goes to the handler as
 * message 3, a HashMap with "GPS_DATA" and the 8-slot "MP4_URL" array, even when login fails and
 * every slot is still "".
 */
package com.jalviria.vacronfleet;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

class getPBMP4URLThread extends Thread {
	private String[] srcFileName = null;
	private String[] MP4URL = new String[8];
	private Handler hand = null;
	private String GPS_Data= "";
	HashMap rtnValue = new HashMap();
	String acc = "";
	String pwd = "";

	public getPBMP4URLThread(String[] srcFileName, Handler hand, String acc, String pwd) {
		this.srcFileName = srcFileName;
		this.hand = hand;
		this.acc= acc;
		this.pwd= pwd;
	}

	public void run() {
		boolean isLogin = false;

		// 取回 Vcar 名稱 --> 對應 Video 名稱 --> 呼叫HTTP取回 Video URL
		for (int j = 0; j < srcFileName.length; j++) {
			// Only names containing a slash are rewritten: the last segment is kept and each "mp4"
			// in it becomes "h264", e.g. "a/b/cam1.mp4" becomes "cam1.h264". The caller's array is
			// changed in place.
			if (srcFileName[j] != null && !srcFileName[j].equals("")) {
				String[] temp = srcFileName[j].split("/");
				if (temp.length > 1) {
					srcFileName[j] = temp[(temp.length - 1)].replaceAll(
							"mp4", "h264");
				}
			}
		}

		for (int j = 0; j < MP4URL.length; j++)
			MP4URL[j] ="";

		try {
			webConnect connect = new webConnect();
			String tmp="acc="+Uri.encode(acc)+"&pwd="+Uri.encode(pwd);
			String rtn= connect.doPost(Util.USE_DOMAIN + Util.FLEET_DOMAIN01, tmp,null,null);
   			if (rtn != null && !rtn.equals("")) {
				JSONObject json = new JSONObject(rtn);
				if (json.getString("STATUS").equals("000")) {
					Log.i("TAG","Login Success~~");
					isLogin = true;
				}
			}
   			
   			
   			if (isLogin) {
	   			// Three passes; a later pass only retries names whose URL is still "", so a failed
	   			// lookup gets two more tries.
	   			for (int k = 0; k < 3; k++) {
				// Index j also addresses MP4URL, so more than 8 source names throws. The
				// message still goes out, with the URLs found so far.
				for (int j = 0; j < srcFileName.length; j++) {
					if (srcFileName[j]!=null && !srcFileName[j].equals(""))
					{
						Log.i("TAG", "getPBMP4URLThread 001:" + srcFileName[j]);
						
						if (MP4URL[j].equals("")) {
							
							// 由http取得MP4 URL
							String tmp1 = "filename=" + srcFileName[j];
        					String rtn1= connect.doPost(Util.USE_DOMAIN
									+ Util.FLEET_DOMAIN04, tmp1,null,null);
							Log.i("TAG", "getPBMP4URLThread 002-1:"+Util.USE_DOMAIN
				        			+ Util.FLEET_DOMAIN04+","+tmp1);
							Log.i("TAG", "getPBMP4URLThread 002-3:"+rtn1);
						
							if (rtn1 != null && !rtn1.equals("")) {
								JSONObject json1 = new JSONObject(rtn1);
								if (json1.getString("STATUS").equals("000")) {
									// Only the first GPSDATA received is kept, even if later
									// replies carry another.
									if(GPS_Data.equals(""))
										GPS_Data= json1.getString("GPSDATA");
									// A raw-text check, so any occurrence of "URL" in the reply
									// passes, and a missing key then throws into the outer catch.
									if (rtn1.indexOf("URL") >= 0) {
										MP4URL[j] = json1
												.getString("URL");
										Log.i("TAG", "getPBMP4URLThread 002-2:" + MP4URL[j]);
									}
								}
							}
						}
					}
				} // for (int j = 0; j < srcFileName.length; j++)
			} // for (int k = 0; k < 3; k++)
   		} // if (isLogin) 

		} catch (Exception e) {
			// 發生錯誤時
			e.printStackTrace();
		}
		rtnValue.put("GPS_DATA",GPS_Data);
		rtnValue.put("MP4_URL", MP4URL);
		Message message = new Message();
		message.what = 3;
		message.obj = rtnValue;
		hand.sendMessage(message);
	}
}
