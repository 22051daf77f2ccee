/*
 * Starts the alarm service if it is not running and registers itself with FCM_Util as the current
 * activity. For a G account it shows the device list fetched on a background thread. Picking a row
 * offers a GPS lookup, live view or today's playback. Otherwise it loads the fleet page in a
 * WebView with JavaScript on. The page calls FleetBridge to store the chosen vehicle's position in
 * the static fields and to open the live, playback, track or stops screens.
 */
package com.jalviria.vacronfleet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jalviria.vacronfleet.FCM.FCM_Util;
import com.jalviria.vacronfleet.gms.GMS_GetDeviceList_Thread;
import com.jalviria.vacronfleet.gms.JavaScriptInterfaceBlobDownload;
import com.jalviria.vacronfleet.gms.gpsActivity;
import com.jalviria.vacronfleet.gms.playBackActivity;
import com.jalviria.vacronfleet.service.alarmCheckService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The main screen: the device list of a GMS account (G), or the fleet cloud's web app (F), whose
 * page reports the chosen vehicle's position through the "Android" bridge.
 */
public class MainActivity extends Activity {

	// position of the vehicle chosen on the fleet page
	public static String deviceID = "";
	/**
	 * Static, so other screens can read the last vehicle and position the page reported; each
	 * setGPS call overwrites all six.
	 */
	public static String vehicleID = "";
	public static String addr = "";
	public static double mLon = 0;
	public static double mLat = 0;
	public static double vAngle = 0;

	String acc = "";
	String pwd = "";
	String s_type = "";
	ListView lvDevice = null;
	WebView wvFleet = null;
	DataTransferActivity dataTrans = new DataTransferActivity();
	List<Map<String, String>> devices = new ArrayList<Map<String, String>>();

	/**
	 * The device-list threads and the blob download are handed this handler. Case 1 expects the
	 * device list as a JSON array string, and case 2 a map with LAT, LNG and ANGLE. Cases 11 and
	 * 12 only show toasts, and 11 first asks the media scanner to index the saved file.
	 */
	private Handler Msg01Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showDevices((String) msg.obj);
			} else if (msg.what == 2) {
				showGPS((HashMap<String, String>) msg.obj);
			} else if (msg.what == 11) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(JavaScriptInterfaceBlobDownload.DownloadPathFileName))));
				Toast.makeText(MainActivity.this, getResources().getString(R.string.alert_msg11), Toast.LENGTH_LONG).show();
			} else if (msg.what == 12) {
				Toast.makeText(MainActivity.this, getResources().getString(R.string.alert_msg_sd1), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Repeated in onResume so that coming back from another screen makes this activity current
		// again.
		FCM_Util.CurrentActivityType = FCM_Util.ACTIVITY_TYPE_MAIN;
		FCM_Util.CurrentActivity = this;

		Bundle b = getIntent().getExtras();
		if (b != null) {
			acc = b.getString("acc", "");
			pwd = b.getString("pwd", "");
			s_type = b.getString("s_type", "");
		}

		if (!FCM_Util.isServiceRunning(alarmCheckService.class.getName(), this)) {
			startService(new Intent(this, alarmCheckService.class));
		}

		lvDevice = (ListView) findViewById(R.id.lvDevice);
		wvFleet = (WebView) findViewById(R.id.wvFleet);
		// Any s_type other than G, including an empty one when the intent has no extras, takes the
		// fleet web page branch.
		if (s_type.equals(Util.SERVER_TYPE_G)) {
			lvDevice.setVisibility(View.VISIBLE);
			FCM_Util.sendDeviceDataToServer(this, acc, pwd);
			new GMS_GetDeviceList_Thread(acc, pwd, Msg01Handler, "1").start();
		} else {
			wvFleet.setVisibility(View.VISIBLE);
			wvFleet.getSettings().setJavaScriptEnabled(true);
			wvFleet.addJavascriptInterface(new FleetBridge(), "Android");
			// a clip the page offers as a blob: URL is read by the page's script and saved by the bridge
			wvFleet.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// Downloads are saved under DCIM/Camera in external storage; mkdirs is
					// harmless when the folder already exists.
					File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
					dir.mkdirs();
					wvFleet.loadUrl(JavaScriptInterfaceBlobDownload.getBase64StringFromBlobUrl(url,
							new File(dir, URLUtil.guessFileName(url, contentDisposition, mimetype)).getPath(), Msg01Handler));
				}
			});
			wvFleet.loadUrl(Util.USE_DOMAIN + Util.FLEET_DOMAIN02);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FCM_Util.CurrentActivityType = FCM_Util.ACTIVITY_TYPE_MAIN;
		FCM_Util.CurrentActivity = this;
	}

	private void showDevices(String line) {
		try {
			// Text that does not parse as a JSON array yields an empty list, which shows the alert
			// toast and an empty ListView.
			devices = Util.jsonAryToList(new JSONArray(line));
		} catch (Exception e) {
			devices = new ArrayList<Map<String, String>>();
		}
		if (devices.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.alert_msg16), Toast.LENGTH_LONG).show();
		}
		List<String> rows = new ArrayList<String>();
		for (Map<String, String> d : devices) {
			String name = d.get("vehicleid");
			// A row shows vehicleid, or deviceid when vehicleid is missing or empty, followed by
			// online only when status is exactly "1". For example, {deviceid D7, vehicleid "",
			// status 0} shows "D7" with the offline text.
			rows.add((name == null || name.equals("") ? d.get("deviceid") : name) + "  "
					+ getResources().getString("1".equals(d.get("status")) ? R.string.status_online : R.string.status_offline));
		}
		lvDevice.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is replaced in the same call that builds the adapter, so the row
				// position indexes the same device.
				showActions(devices.get(position));
			}
		});
	}

	/** The actions of a device row. */
	private void showActions(final Map<String, String> device) {
		new AlertDialog.Builder(this)
				.setTitle(device.get("deviceid"))
				.setItems(new String[] {getString(R.string.action_gps), getString(R.string.action_live), getString(R.string.action_playback)},
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Items are GPS (0), live (1) and playback (2), so the else branch is
						// live.
						if (which == 0) {
							new GMS_GetDeviceList_Thread(acc, pwd, Msg01Handler, "2", device.get("deviceid"), MainActivity.this).start();
						} else if (which == 2) {
							openPlayback(device);
						} else {
							Intent intent = new Intent(MainActivity.this, PlayerActivityLive.class);
							intent.putExtra("S_TYPE", Util.SERVER_TYPE_G);
							intent.putExtra("DEVICE_ID", device.get("deviceid"));
							// The channel count is the number of set bits in chmask: a chmask of
							// "5" (binary 101) gives "2", and "15" gives "4".
							intent.putExtra("CH", String.valueOf(Integer.bitCount(Integer.parseInt(device.get("chmask")))));
							intent.putExtra("ACC", acc);
							intent.putExtra("PWD", pwd);
							startActivity(intent);
						}
					}
				}).show();
	}

	/** Plays back the device's recording of the day so far. */
	private void openPlayback(Map<String, String> device) {
		// Covers local midnight today through now. The milliseconds field is not reset, but
		// dividing by 1000 drops it, so start is the exact midnight second. At 14:30:05, the
		// extras read 00:00:00 and 14:30:05 of today.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar day = Calendar.getInstance();
		Date now = day.getTime();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		HashMap<String, String> record = new HashMap<String, String>();
		record.put("start", String.valueOf(day.getTimeInMillis() / 1000));
		record.put("end", String.valueOf(now.getTime() / 1000));
		ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		records.add(record);
		Intent intent = new Intent(this, playBackActivity.class);
		intent.putExtra("StartDatTime", format.format(day.getTime()));
		intent.putExtra("EndDatTime", format.format(now));
		intent.putExtra("PBList", records);
		intent.putExtra("PBListIndex", "0");
		intent.putExtra("TOT_CH", String.valueOf(Integer.bitCount(Integer.parseInt(device.get("chmask")))));
		intent.putExtra("IPAddress", Util.USE_DOMAIN01);
		intent.putExtra("Stream_Port", Util.USE_ADDR_PORT);
		intent.putExtra("Account", acc);
		intent.putExtra("Password", pwd);
		intent.putExtra("VehicleID", device.get("deviceid"));
		startActivity(intent);
	}

	private void showGPS(HashMap<String, String> gps) {
		// Without LAT there is no map screen, only a toast; LNG and ANGLE are passed on as given,
		// with ANGLE sent as DIR.
		if (gps.get("LAT") == null) {
			Toast.makeText(this, getResources().getString(R.string.no_gps_fix), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, gpsActivity.class);
		intent.putExtra("LAT", gps.get("LAT"));
		intent.putExtra("LNG", gps.get("LNG"));
		intent.putExtra("DIR", gps.get("ANGLE"));
		startActivity(intent);
	}

	/** What the fleet cloud's page calls as "Android". */
	public class FleetBridge extends JavaScriptInterfaceBlobDownload {

		FleetBridge() {
			super(MainActivity.this);
		}

		@JavascriptInterface
		public void setGPS(String deviceId, String vehicleId, double lat, double lng, double angle, String address) {
			// The longitude goes before the latitude here. The static fields take the values
			// dataTrans gives back, not the raw arguments, while the device id, vehicle id and
			// address are stored as passed.
			dataTrans.setGPS(deviceId, lng, lat, angle);
			deviceID = deviceId;
			vehicleID = vehicleId;
			mLon = dataTrans.getmLon();
			mLat = dataTrans.getmLat();
			vAngle = dataTrans.getAngle();
			addr = address;
		}

		@JavascriptInterface
		public void openLive(String deviceId, String ch) {
			Intent intent = new Intent(MainActivity.this, PlayerActivityLive.class);
			intent.putExtra("S_TYPE", Util.SERVER_TYPE_F);
			intent.putExtra("deviceid", deviceId);
			intent.putExtra("ch", ch);
			intent.putExtra("isHLS", "N");
			startActivity(intent);
		}

		/** Plays a vehicle's recordings back; the page gives one recording name per channel, joined by commas. */
		@JavascriptInterface
		public void openPlayback(String deviceId, String ch, String recordings) {
			// Flags are in the order istrack, isPB, isSTAY: playback is N,Y,N, track is Y,N,N and
			// stops is Y,N,Y.
			Intent intent = playerPB(deviceId, "N", "Y", "N");
			intent.putExtra("ch", ch);
			String[] names = recordings.split(",");
			// At most eight names are passed. The first goes under liveurl and the rest under
			// liveurl2 to liveurl8, so "a,b,c" sets liveurl=a, liveurl2=b and liveurl3=c.
			for (int i = 0; i < names.length && i < 8; i++) {
				intent.putExtra(i == 0 ? "liveurl" : "liveurl" + (i + 1), names[i]);
			}
			intent.putExtra("ACC", acc);
			intent.putExtra("PWD", pwd);
			startActivity(intent);
		}

		/** Follows the vehicle whose position setGPS gave. */
		@JavascriptInterface
		public void openTrack(String deviceId) {
			startActivity(playerPB(deviceId, "Y", "N", "N"));
		}

		/** Shows a vehicle's route and stops, given as JSON arrays of records. */
		@JavascriptInterface
		public void openStops(String deviceId, String gpsData, String stopData) {
			// Handed over through static fields on Util, since the player screen receives only the
			// flags and device id in its intent.
			Util.GPS_Data = records(gpsData);
			Util.stop_Data = records(stopData);
			startActivity(playerPB(deviceId, "Y", "N", "Y"));
		}
	}

	private Intent playerPB(String deviceId, String isTrack, String isPB, String isStay) {
		Intent intent = new Intent(this, PlayerActivityPB.class);
		intent.putExtra("istrack", isTrack);
		intent.putExtra("isPB", isPB);
		intent.putExtra("isSTAY", isStay);
		intent.putExtra("deviceid", deviceId);
		return intent;
	}

	/**
	 * Each map is copied into a HashMap to match the ArrayList<HashMap> type. Text that does not
	 * parse as a JSON array gives an empty list rather than an error.
	 */
	private static ArrayList<HashMap<String, String>> records(String json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			for (Map<String, String> m : Util.jsonAryToList(new JSONArray(json))) {
				list.add(new HashMap<String, String>(m));
			}
		} catch (Exception e) {
			// not an array: no records
		}
		return list;
	}
}
