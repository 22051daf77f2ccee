/*
 * Runs one of three server requests on a background thread, chosen by type. Type "1" fetches the
 * full device list, type "2" fetches one device's status and turns its GPRMC text into coordinates
 * and an address, and type "3" requests an MP4 playback download. Each request hashes the password
 * with SHA-256 into 64 uppercase hex digits and addresses web.cgi or dlplayback on Util.USE_DOMAIN
 * and USE_DATA_STREAM_PORT. The result is posted to Hand with what set to 1, 2 or 21. Any other
 * type sends no message.
 */
package com.jalviria.vacronfleet.gms;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalviria.vacronfleet.Util;
import com.jalviria.vacronfleet.webConnect;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GMS_GetDeviceList_Thread extends Thread {
	String acc = "";
	String pwd = "";
	Handler Hand = null;//用來送結果回UI Handler
	String type = "";
	String deviceid = "";
	Activity act = null;
	String downloadTime = "";
	String Duration = "";
	String FileName = "";
	String CH = "";
	/**
	 * Fills only the fields type "1" needs; deviceid stays empty and act stays null.
	 */
	public GMS_GetDeviceList_Thread(String account,String password,Handler hand,String type){
		this.acc = account;
		this.pwd = password;
		this.Hand = hand;
		this.type = type;
	}
	/**
	 * Used for type "2", which needs act as the context for the address lookup.
	 */
	public GMS_GetDeviceList_Thread(String acc,String pwd,Handler hand,String type,String deviceid,Activity act){
		//用以取得裝置狀態
		this.acc = acc;
		this.pwd = pwd;
		this.Hand = hand;
		this.type = type;
		this.deviceid = deviceid;
		this.act = act;
	}
	/**
	 * Used for type "3", whose download path is built from the last four parameters.
	 */
	public GMS_GetDeviceList_Thread(String acc,String pwd,Handler hand,String type,String deviceid,Activity act,String downloadTime,String Duration,String FileName,String CH){
		this.acc = acc;
		this.pwd = pwd;
		this.Hand = hand;
		this.type = type;
		this.deviceid = deviceid;
		this.act = act;
		this.downloadTime = downloadTime;
		this.Duration = Duration;
		this.FileName = FileName;
		this.CH = CH;
	}
	@Override
	public void run(){
		// Exact string match, so an unknown type ends the thread and the Handler never hears back.
		if(type.equals("1")){
			getDevice_List();
		}else if(type.equals("2")){
			getDevice_Status();
		}else if(type.equals("3")){
			getMP4_Download(deviceid,downloadTime,Duration,FileName,acc,pwd,CH);
		}
	}
	
	
	private void getDevice_List(){
		webConnect theLink = new webConnect();
		String tmpPassword = "";
		try{
			// hash the pwd
			MessageDigest digest;
			digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			digest.update(this.pwd.trim().getBytes("utf8"));
			// A positive BigInteger formatted with %064x keeps leading zero bytes, so the hash is
			// always 64 digits. If hashing throws, the password stays empty and the request is
			// still sent.
			tmpPassword =  String.format("%064x", new BigInteger(1, digest.digest())).toUpperCase();
		}catch(Exception ex){
			
		}
		// The account is URI-encoded; the hex hash needs no encoding.
		String para = "type=alllist&user="+Uri.encode(this.acc.trim())+"&password="+tmpPassword;
		String rtnValue = theLink.doGet(Util.USE_DOMAIN+":"+Util.USE_DATA_STREAM_PORT+"/web.cgi?"+para, null, null);
		
		Message hand_Mess = new Message();
		hand_Mess.what = 1;//Device List
		// Whatever doGet returns is passed on unchanged, with no parsing here.
		hand_Mess.obj = rtnValue;
		Hand.sendMessage(hand_Mess);
	}
	private void getDevice_Status(){
		// Sent empty if the reply is empty, has no GPRMC, or any parsing step throws.
		HashMap<String, String> rtnInfo = new HashMap<String, String>();
		webConnect theLink = new webConnect();
		String tmpPassword = "";
		try{
			// hash the pwd
			MessageDigest digest;
			digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			digest.update(this.pwd.trim().getBytes("utf8"));
			tmpPassword =  String.format("%064x", new BigInteger(1, digest.digest())).toUpperCase();
		}catch(Exception ex){
			
		}
		String para = "type=device&user="+Uri.encode(this.acc.trim())+"&password="+tmpPassword+"&deviceid="+Uri.encode(this.deviceid);
		String rtnValue = sendGet(Util.USE_DOMAIN+":"+Util.USE_DATA_STREAM_PORT+"/web.cgi?"+para);
		if(rtnValue!=null && !rtnValue.equals("")){
			try{
				JSONObject theJsonObj = new JSONObject(rtnValue);
				//Decode GPS information.
				String tmpGPS = theJsonObj.getString("gps");
				if( tmpGPS!=null && !tmpGPS.equals("") ){
					if(tmpGPS.indexOf("GPRMC") >=0){
						//GPRMC sentence: fields 3-6 hold latitude/longitude, field 8 the heading
						String tmpLat = "";
						String tmpLng = "";
						String tmpAngle = "";
						String[] gpsFields = tmpGPS.split(",");
						// Needs exactly 13 fields and status "A" in field 2. Otherwise only NAME
						// is set, at the put below.
						if(gpsFields.length==13 && gpsFields[2].equalsIgnoreCase("A")){
							tmpLat = gpsFields[3].trim();
							String LATType = gpsFields[4].trim().toUpperCase();
							tmpLng = gpsFields[5].trim();
							String LNGType = gpsFields[6].trim().toUpperCase();
							tmpAngle = gpsFields[8];
					        //算出實際座標
							String[] tmpStrLat = String.valueOf(Double.parseDouble(tmpLat)/100).split("\\.");
							String[] tmpStrLng = String.valueOf(Double.parseDouble(tmpLng)/100).split("\\.");
							double tempLat = (Math.floor(Double.parseDouble("0."+tmpStrLat[1])*100/60*1000000)/1000000);
							double tempLng = (Math.floor(Double.parseDouble("0."+tmpStrLng[1])*100/60*1000000)/1000000);
							double MyLat =Double.parseDouble(tmpStrLat[0])+tempLat;
							double MyLng =Double.parseDouble(tmpStrLng[0])+tempLng;
							// South latitude and west longitude become negative values.
							if(LATType.equals("S")){
								MyLat =MyLat*(-1);
							}
							if(LNGType.equals("W")){
								MyLng =MyLng*(-1);
							}
					        //轉換為address字串
							String MyAddress = Util.convertLatLngToAddressForGeoCoder(String.valueOf(MyLat),String.valueOf(MyLng),act);
							rtnInfo.put("LAT", String.valueOf(MyLat));
							rtnInfo.put("LNG", String.valueOf(MyLng));
							rtnInfo.put("ADDR", MyAddress);
							rtnInfo.put("ANGLE", tmpAngle);
						}
						// Set whenever the text contains GPRMC, even when the fix was rejected, so
						// the receiver may get NAME without LAT, LNG, ADDR or ANGLE.
						rtnInfo.put("NAME", theJsonObj.getString("deviceid"));
						
					}
				}
			}catch(Exception ex){
				
			}
		}
		Message hand_Mess = new Message();
		// The receiver should check for keys, since the map may be empty, hold only NAME, or hold
		// all five entries.
		hand_Mess.what = 2;//Device Status
		hand_Mess.obj = rtnInfo;
		Hand.sendMessage(hand_Mess);
	}
	private void getMP4_Download(String deviceId,String downloadTime,String Duration,String FileName,String acc,String pwd,String CH){
		webConnect theLink = new webConnect();
		String tmpPassword = "";
		try{
			// hash the pwd
			MessageDigest digest;
			digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			digest.update(pwd.trim().getBytes("utf8"));
			tmpPassword =  String.format("%064x", new BigInteger(1, digest.digest())).toUpperCase();
		}catch(Exception ex){
		}
		acc = acc.trim();
		String para = "";
		//DOMAIN Name IP address + datastream port + "/dlplayback/" + GPS deviceID + "@" + NVR channel + "/" + 播放時間長度 + "/" + 播放時間 + "/" + 使用者帳號 + "/" + 加密過的傳入密碼 
		para = Util.USE_DOMAIN+":"+Util.USE_DATA_STREAM_PORT+"/dlplayback/"+deviceId+"@"+CH+"/"+Duration+"/"+downloadTime+"/"+acc+"/"+tmpPassword;
		Log.i("TAG","URL:"+para);
		String rtnValue = sendGet(para);
		Log.i("TAG","rtnValue:"+rtnValue);
		
		Message hand_Mess = new Message();
		// obj is the raw body from sendGet, which is empty only when the request threw.
		hand_Mess.what = 21;//MP4 download result
		hand_Mess.obj = rtnValue;
		Hand.sendMessage(hand_Mess);
	}
	
	/**
	 * Returns the body for any HTTP status, or an empty string on an exception. A new client is
	 * used for each call and shut down in finally.
	 */
	private String sendGet(String urlPath) {
        String result = "";
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(urlPath);
            Log.d("TAG", "Try to open => " + urlPath);
            HttpResponse res = client.execute(get);
            HttpEntity entity = res.getEntity();
            result = EntityUtils.toString(entity); // 回傳的內容
            Log.d("TAG", "Server response for request:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }


}
