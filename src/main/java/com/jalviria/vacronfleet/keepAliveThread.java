/*
 * Polls the live-info endpoint at USE_DOMAIN + FLEET_DOMAIN03 with deviceid and live=Y until
 * setRunning(false) is called. On STATUS "000" it fills slots 0 to 7 from LIVE_URL to LIVE_URL07
 * and sends message 1 to the handler. Any exception, including an interrupt during sleep, ends the
 * thread silently.
 */
package com.jalviria.vacronfleet;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class  keepAliveThread extends Thread{
	/**
	 * Volatile so that setRunning from another thread is seen on the next loop check.
	 */
	private volatile boolean isRunning= true;
	private String deviceID="";
	private String[] url= new String[8];
	private Handler hand= null;
	public keepAliveThread(String deviceID, Handler hand) { 
		this.deviceID= deviceID;
		this.hand= hand;
	 }
	public void setRunning(boolean running) { this.isRunning= running; }
	public void run()  {
		  for (int i=0; i<url.length; i++)
		  {
			  url[i]="";
		  }
		  try {
			   // Never reset, so once any URL has been seen the poll stays at 1 second for the
			   // life of the thread.
			   boolean hasURL= false;
			   while(isRunning) { 
				   webConnect gc= new webConnect();
				   String tmp= "deviceid="+deviceID+"&live=Y";
				   String rtn= gc.doPost(Util.USE_DOMAIN+Util.FLEET_DOMAIN03, tmp,null,null);
				   if (rtn!=null && !rtn.equals("")) {
					   JSONObject json= new JSONObject(rtn); 
					   if (json.getString("STATUS").equals("000"))
					   {
						   // These checks look for substrings in the raw text. "LIVE_URL" is also
						   // a prefix of every numbered key, so that one asks the JSON itself.
						   if (rtn.indexOf("LIVE_URL07")>=0)
						   {
							   url[7]= json.getString("LIVE_URL07");
							   hasURL= true;
						   }
						   if (rtn.indexOf("LIVE_URL06")>=0)
						   {
							   url[6]= json.getString("LIVE_URL06");
							   hasURL= true;
						   }
						   if (rtn.indexOf("LIVE_URL05")>=0)
						   {
							   url[5]= json.getString("LIVE_URL05");
							   hasURL= true;
						   }
						   if (rtn.indexOf("LIVE_URL04")>=0)
						   {
							   url[4]= json.getString("LIVE_URL04");
							   hasURL= true;
						   }
						   if (rtn.indexOf("LIVE_URL03")>=0)
						   {
							   url[3]= json.getString("LIVE_URL03");
							   hasURL= true;
						   }
						   if (rtn.indexOf("LIVE_URL02")>=0)
						   {
							   url[2]= json.getString("LIVE_URL02");
							   hasURL= true;
						   }
						   if (rtn.indexOf("LIVE_URL01")>=0)
						   {
							   url[1]= json.getString("LIVE_URL01");
							   hasURL= true;
						   }
						   if (json.has("LIVE_URL")) {
							   url[0]= json.getString("LIVE_URL"); 
							   hasURL= true;
						   }
						   Message message= new Message();
						   message.what= 1;
						   // The same array object is sent every time, and slots missing from a
						   // reply keep their earlier values, so the handler sees later writes
						   // too.
						   message.obj=  url;
						   hand.sendMessage(message);
					   }
				   }
				   if (hasURL) { Thread.sleep(1000); }
			       else { Thread.sleep(5000); } 
			   }
		  }
		  catch(Exception e) {
		  }
	}
}
