/*
 * Fetches GPS data for one device over a start-to-end range from the server's /api/gps endpoint
 * and returns the raw body to a Handler. run takes the host part of Util.USE_DOMAIN and calls
 * sendPost over plain http on Util.USE_HTTP_PORT. The result goes back as message 13 together with
 * the caller's list index. sendPost sends the account, the SHA-256 hex of the password, the device
 * id and both dates as a form POST, and byte2hex formats the digest.
 */
package com.jalviria.vacronfleet.gms;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalviria.vacronfleet.Util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GMS_GPS_Data_Thread extends Thread{
	String Acc = "";
	String Pwd = "";
	String deviceID = "";
	String pbSDate = "";
	String pbEDate = "";
	Handler Hand = null;
	/**
	 * Given back unchanged in the reply, so the receiver can match the result to the row that
	 * asked for it.
	 */
	String listIndex = "-1";
	public GMS_GPS_Data_Thread(String Account,String Password,String deviceID,String startDate,String endDate,Handler MyHand,String listIndex){
		this.Acc = Account;
		this.Pwd = Password;
		this.Hand = MyHand;	
		this.deviceID = deviceID;
		this.pbSDate = startDate;
		this.pbEDate = endDate;
		this.listIndex = listIndex;
	}
	@Override
	public void run(){
		String useDomain = Util.USE_DOMAIN.toLowerCase().trim();
		String domainName = "";
		// The scheme prefix is removed by length: 7 characters for the http prefix and 8 for
		// https. Any other start leaves domainName empty.
		if(useDomain.startsWith("http:")){
			domainName = useDomain.substring(7,useDomain.length());
		}else if(useDomain.startsWith("https:")){
			domainName = useDomain.substring(8,useDomain.length());
		}
		
		// The request always uses plain http on USE_HTTP_PORT, whatever scheme USE_DOMAIN had.
		String rtnGMS_GPS_JSon_Data = sendPost("http://"+domainName+":"+Util.USE_HTTP_PORT+"/api/gps",Acc,Pwd,this.deviceID,this.pbSDate,this.pbEDate);
		Message hand_Mess = new Message();
		hand_Mess.what = 13;		
		// The receiver must cast obj to String[], with index 0 holding the body (possibly empty)
		// and index 1 holding listIndex.
		hand_Mess.obj = new String[] {rtnGMS_GPS_JSon_Data,this.listIndex};
		// Hand must not be null. The message is handled on the Handler's own thread, not on this
		// one.
		Hand.sendMessage(hand_Mess);
	}
	private String sendPost(String url, String Account,String Password,String deviceID,String pbSDate,String pbEDate){
		String rtnValue = "";
		HttpPost httpRequest =new HttpPost(url);  
		DefaultHttpClient client = new DefaultHttpClient();
		List <NameValuePair> params =new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("username",Account));  
		MessageDigest digester = null;
		try{
			digester = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so the hash depends on how the password
			// text is encoded.
			digester.update(Password.getBytes());
		}catch(Exception ex){
						
		}
		// A SHA-256 digest is 32 bytes, which gives a 64-character uppercase hex string.
		String sha_pwd = byte2hex(digester.digest());

		params.add(new BasicNameValuePair("password",sha_pwd));
		params.add(new BasicNameValuePair("deviceid",deviceID));
		params.add(new BasicNameValuePair("start",pbSDate));
		params.add(new BasicNameValuePair("end",pbEDate));		
		Log.i("TAG","sendPost para:"+deviceID+","+pbSDate+","+pbEDate);
		// These headers are added to every request; the Content-Type value matches the UTF-8 form
		// entity set below.
		httpRequest.addHeader("Accept", "application/json, text/javascript, */*; q=0.01");
		httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		httpRequest.addHeader("Origin", "http://www.codefrom.com");
		httpRequest.addHeader("Referer", "http://www.codefrom.com/login");
		httpRequest.addHeader("X-Requested-With", "XMLHttpRequest");
		try{
	        httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
	        HttpResponse httpResponse = client.execute(httpRequest);  
	         
	        // A non-200 status or any exception leaves the return value as an empty string.
	        if(httpResponse.getStatusLine().getStatusCode()==200){  
	            rtnValue= EntityUtils.toString(httpResponse.getEntity());
	        }			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			client.getConnectionManager().shutdown();
		}
		return rtnValue;
	}
	private String byte2hex(byte[] b) {
        String hs="";
        String stmp="";
        for (int n=0;n<b.length;n++) {
            // Masking with 0xFF turns a signed byte into 0 to 255, and single digits get a leading
            // zero. Example: byte 10 gives "a", then "0a", then "0A"; byte -1 gives "ff", then
            // "FF".
            stmp=(Integer.toHexString(b[n] & 0XFF));
            if (stmp.length()==1){
            	hs += ("0"+stmp);
            }else{
            	hs += stmp;
            }
        }
        return hs.toUpperCase();
    }

}
