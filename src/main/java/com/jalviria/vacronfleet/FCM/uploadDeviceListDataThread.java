/*
 * Sends a caller-supplied device list to the server, retrying until the server accepts it. run
 * copies selected keys of each device map into a DEVICES array, together with ACTION "005", MAC
 * and APP_TYPE "L". It then posts this JSON up to three times to URL with method=pushData, and
 * stops at the first reply whose RET is "000". sendDeviceDatatoServer performs a single HTTP form
 * POST with Apache DefaultHttpClient. It returns the URL-decoded body on status 200, or an empty
 * string in every other case.
 */
package com.jalviria.vacronfleet.FCM;

import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class uploadDeviceListDataThread extends Thread {
	String MAC = "";
	ArrayList<HashMap<String, String>> deviceList = null;
	String URL = "";
	public uploadDeviceListDataThread(String MAC,ArrayList<HashMap<String, String>> deviceList,String URL){
		this.MAC = MAC;
		// The list is read only inside run, so any changes the caller makes before the thread
		// reaches that point are included.
		this.deviceList = deviceList;
		this.URL = URL;
	}
	@Override
	public void run(){
		JSONObject jsonObj = new JSONObject();
		JSONArray json_DeviceData = new JSONArray();
		try{
			jsonObj.put("ACTION", "005");
			jsonObj.put("MAC", MAC);
			jsonObj.put("APP_TYPE", "L");
			// A null deviceList throws here, and the outer catch ends the thread without sending
			// anything.
			for(int i=0;i<deviceList.size();i++){
				HashMap<String, String> tmpData = deviceList.get(i);
				JSONObject json_para = new JSONObject();
				json_para.put("DEVICE_NAME", tmpData.get("DEVICE_NAME"));
				json_para.put("DEVICE_ADDRESS", tmpData.get("DEVICE_ADDRESS"));
				json_para.put("STREAM_PORT", tmpData.get("STREAM_PORT"));
				json_para.put("DEVICE_TYPE", tmpData.get("DEVICE_TYPE"));
				json_para.put("COM_PORT", tmpData.get("COM_PORT"));
				json_para.put("ACCOUNT", tmpData.get("ACCOUNT"));
				json_para.put("PASSWORD", tmpData.get("PASSWORD"));
				json_para.put("CHANNEL", tmpData.get("CHANNEL"));
				json_para.put("ENABLE", tmpData.get("ENABLE"));
				// DXENABLE takes the map's ENABLE entry, so it always carries the same value as
				// ENABLE.
				json_para.put("DXENABLE", tmpData.get("ENABLE"));
				json_para.put("MAC_ADDRESS", tmpData.get("MAC_ADDRESS"));
				json_para.put("NVRCONNECTTYPE", tmpData.get("NVRCONNECTTYPE"));
				json_DeviceData.put(json_para);
			}
			
			jsonObj.put("DEVICES", json_DeviceData);
			
			//Retry 3 times
			for(int i=0;i<3;i++){
				// Each attempt rebuilds the same JSON text, and nothing in jsonObj changes between
				// retries.
				String ResponseData = sendDeviceDatatoServer(URL+ "?method=pushData",jsonObj.toString());
				if(ResponseData!=null && !ResponseData.equals("")){
					try{
						JSONObject jsonObjR = new JSONObject(ResponseData);
						// RET must be the String "000". A numeric RET fails equals, and a missing
						// RET throws into the inner catch, so both lead to another attempt.
						if(jsonObjR.get("RET").equals("000")){
							Log.d("TAG", "upload Device List Data OK");
							break;
						}else{
							Log.d("TAG", "upload Device List Data Err response:"+jsonObjR.toString());
						}
					}catch(Exception ex){
						Log.d("TAG", "uploadDeviceListDataThread responseData err");
					}
				}else{
					Log.d("TAG", "Server response null!");
				}
				// Runs only after a failed attempt, because success breaks out first. Example:
				// fail, fail, succeed gives three posts and two 300 ms pauses. Three failures give
				// three pauses.
				Thread.sleep(300L);
			}
		}catch(Exception ex){
			Log.e("TAG","uploadDeviceListDataThread:"+ex.getMessage());
		}
	}
	/**
	 * Posts devices as a UTF-8 form field named "devices" to the given URL and returns the reply
	 * body, or an empty string on a non-200 status or any exception.
	 */
	private String sendDeviceDatatoServer(String URL,String devices){
		String rtnValue = "";
		HttpPost httpRequest =new HttpPost(URL);  
		// A new client is created for each call and always shut down in finally, so no connection
		// is reused between retries.
		DefaultHttpClient client = new DefaultHttpClient();
		List <NameValuePair> params =new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("devices",devices));  
		try {  
		        //發出HTTP request  
		        httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
		        //取得HTTP response  
		        HttpResponse httpResponse=client.execute(httpRequest);  
		         
		        //若狀態碼為200，Server響應成功  
		        if(httpResponse.getStatusLine().getStatusCode()==200)  
		        {  
		                //取出回應字串  
		                String strResult=EntityUtils.toString(httpResponse.getEntity());  
		                // Stays empty when the status is not 200, which the caller treats the same
		                // as a null reply.
		                rtnValue = strResult;
		                //非空字串時做URL解碼  
		                if(!strResult.equals(""))  
		                {  
		                	// URL decoding turns '+' into a space and %XX sequences into
		                	// characters before the caller parses the JSON.
		                	rtnValue = URLDecoder.decode(strResult, HTTP.UTF_8);
		                }  
		        }  
		} catch (Exception e) {  
		        Log.e("TAG", e.toString());  
		} finally {
		        client.getConnectionManager().shutdown();
		}
		
		return rtnValue;
	}
}
