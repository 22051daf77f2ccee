/*
 * Posts the device id and token as URL-encoded form fields to Util.SERVER_URL, then URL-decodes
 * the reply and parses it as JSON. Only a STATUS of "000" sets the send flag and returns true. Any
 * exception, including a reply with no STATUS, is logged and gives false, and the flag is left
 * unchanged.
 */
package com.jalviria.vacronfleet.FCM;

import android.content.Context;
import android.util.Log;

import com.jalviria.vacronfleet.Util;
import com.jalviria.vacronfleet.webConnect;

import java.net.URLEncoder;
import java.net.URLDecoder;

import org.json.JSONObject;

public class ServerUtilities {

	/** Sends this phone's FCM token to the push server; the send flag becomes "Y" once it is taken. */
	public static boolean FCM_TokenID_To_Server(Context context, String token, String deviceID) {
		try {
			String para = "method=registerToken&APP_TYPE=L&MAC=" + URLEncoder.encode(deviceID, "UTF-8")
					+ "&TOKEN_ID=" + URLEncoder.encode(token, "UTF-8");
			String res = new webConnect().doPost(Util.SERVER_URL, para, null, null);
			if (res != null && !res.equals("")
					&& new JSONObject(URLDecoder.decode(res, "UTF-8")).getString("STATUS").equals("000")) {
				new SettingsInfo("").setFCMTokenIDSendFlag("Y");
				return true;
			}
		} catch (Exception e) {
			Log.e("FCM", "FCM_TokenID_To_Server: " + e);
		}
		return false;
	}
}
