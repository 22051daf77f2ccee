package com.jalviria.vacronfleet.FCM;

import android.app.Activity;

/** Sends the stored FCM token to the push server when it has not reached it yet. */
public class FCMTask extends Thread {

	Activity act;
	boolean sendToken;

	public FCMTask(Activity act, boolean sendToken) {
		this.act = act;
		this.sendToken = sendToken;
	}

	@Override
	public void run() {
		if (!sendToken) {
			return;
		}
		SettingsInfo info = new SettingsInfo("");
		String token = info.getFCMTokenID();
		String deviceID = FCM_Util.getDeviceID_New(act);
		// Sends only when a token is stored, its flag is not yet "Y", and a device id is known.
		// Otherwise the thread ends without a request.
		if (!token.equals("") && !info.getFCMTokenIDSendFlag().equals("Y") && deviceID != null && !deviceID.equals("")) {
			ServerUtilities.FCM_TokenID_To_Server(act, token, deviceID);
		}
	}
}
