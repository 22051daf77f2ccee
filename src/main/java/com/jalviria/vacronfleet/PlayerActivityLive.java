/*
 * Shows a live-monitoring screen: it reads a device ID and channel count from the intent extras,
 * sets up the stream tabs, and follows the vehicle's position on a Google map. Extras are read in
 * one of two layouts, depending on whether S_TYPE equals Util.SERVER_TYPE_G (the GMS type). The
 * fragments can read the parsed values through the getters. While the activity is resumed, a
 * runnable runs every 3 seconds, 1 second after resume at first. On GMS it starts a device-list
 * thread that replies through Msg01Handler; otherwise it reads MainActivity's static position on a
 * worker thread and geocodes it. Both paths write the shared fields mX, mY, vAngle and vName and
 * then call getTrackGPS, which appends the point and redraws the marker, start marker and trail on
 * the UI thread.
 */
package com.jalviria.vacronfleet;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.jalviria.vacronfleet.FCM.FCM_Util;
import com.jalviria.vacronfleet.gms.GMS_GetDeviceList_Thread;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivityLive extends FragmentActivity implements OnMapReadyCallback {

    Button btnBack = null;

    TextView tvPlayTitle = null, tvAddress = null;

    TimerTask mGetGPSReconnectTask = null;
    Timer mGetGPSReconnectTimer = null;

    double mX = 0.0, mY = 0.0;

    int Gindex = 0;

    Boolean isLive = true, isTrack = false;

    /**
     * Live stream URLs by channel index, at most eight; slots past the channel count stay "" on
     * the non-GMS path and null on the GMS path.
     */
    String[] url = new String[8];
    String ch = "", deviceID = "";

    int singleCH = 0;
    String pburl = "", addr = "";
    boolean[] isPlaying = {false, false, false, false};

    Handler handler = new Handler();

    GetVideoThread[] gv = new GetVideoThread[9];

    FragmentTabHost tabHost = null;

    boolean isHLS = false;
    boolean isPlayServiceNotMatch = false;

    DataTransferActivity dataTrans;
    GoogleMap gMap;
    double vAngle;
    LatLng mPos;
    MarkerOptions marker;
    String vName;
    int isVehicle;
    MarkerOptions sMarker;
    LatLng start;
    /**
     * path and points both get one entry per getTrackGPS call and are never trimmed, so the trail
     * covers everything since onCreate.
     */
    List<LatLng> path;
    ArrayList<LatLng> points;
    ProgressDialog pDialogGetGPS;
    double pX, pY;
    String strGPS;
    boolean isGMS = false;
    /**
     * Account and password come only from the GMS extras; checkLive_G sends no request while
     * either is empty.
     */
    String acc="",pwd="",gps="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_player);
        // Sets the static current-activity references; onResume sets them again so they point back
        // here whenever this screen returns to the front.
        FCM_Util.CurrentActivityType = "LIVE";
        FCM_Util.CurrentActivity = this;


        Bundle b = this.getIntent().getExtras();
        if(b.getString("S_TYPE").equals(Util.SERVER_TYPE_G)) {
            isGMS = true;

            deviceID = b.getString("DEVICE_ID");
            ch = b.getString("CH");
            acc=b.getString("ACC");
            pwd=b.getString("PWD");


        }else {
            deviceID = b.getString("deviceid");
            ch = b.getString("ch");
            Log.i("TAG", "ch:" + ch);

            // Only "Y" turns HLS on, ignoring case; any other value leaves it off.
            if (b.getString("isHLS").equalsIgnoreCase("Y"))
                isHLS = true;
            else
                isHLS = false;

            // Clears all eight slots first so channels that are not loaded read as "" and not
            // null.
            for (int i = 0; i < 8; i++) {
                url[i] = "";
            }

            // The try only covers the read. With ch above 8, each index past 7 throws
            // ArrayIndexOutOfBoundsException, which is swallowed, so only the first eight URLs are
            // kept.
            for (int i = 0; i < Integer.valueOf(ch); i++) {
                try {
                    url[i] = b.getString("liveurl" + String.valueOf(i + 1));
                } catch (Exception e) {
                }
            }
        }

        tvPlayTitle = (TextView) findViewById(R.id.tvPlayTitle);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        btnBack = (Button) findViewById(R.id.btnBack);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The first tab, whose tag and label are both empty, hosts LiveFragment4.
        tabHost.addTab(tabHost.newTabSpec("").setIndicator(""), LiveFragment4.class, null);
        // The fleet type also gets the nine-window view of the same streams.
        if (!isGMS) {
            tabHost.addTab(tabHost.newTabSpec("9").setIndicator("9"), LiveFragment9.class, null);
        }

        buttonSetting();

        tvPlayTitle.setText(getResources().getText(R.string.live_monitor).toString());

        points = new ArrayList<LatLng>();
        path = new ArrayList<LatLng>();
        points.clear();
        path.clear();

        FragmentManager fm = getSupportFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapview);
        supportMapFragment.getMapAsync(this);

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            isPlayServiceNotMatch = true;
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String arg0) {

                // Resets every tab title to white, then the loop below marks the selected one
                // black; this works for any number of tabs.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    //设置tabhost默认显示的时候，标题的颜色
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                }
                //设置tabhost被选中的时候，标题的颜色
                TextView tvTab = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
                tvTab.setTextColor(Color.parseColor("#000000"));

            }
        });
        // The same colouring is applied right away so the titles are right before any tab change
        // fires the listener.
        tabHost.setCurrentTab(0);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            //设置tabhost默认显示的时候，标题的颜色
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        //设置tabhost被选中的时候，标题的颜色
        TextView tvTab = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tvTab.setTextColor(Color.parseColor("#000000"));
    }

    public boolean getisHLS() {
        return isHLS;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getCH() {
        return ch;
    }
    public String getAcc() {
        return acc;
    }
    public String getPwd(){
        return pwd;
    }
    public boolean getIsGMS(){
        return isGMS;
    }

    /**
     * Returns the array itself, not a copy, so a caller's writes change this activity's URLs.
     */
    public String[] getURL() {
        return url;
    }

    protected void onPause() {
        // Removing the runnable stops the 3-second chain, but a checkLive worker already started
        // still finishes and posts its result.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        FCM_Util.CurrentActivityType = "LIVE";
        FCM_Util.CurrentActivity = this;
        // Starts the polling chain; the runnable posts itself again every 3 seconds until onPause
        // removes it.
        handler.postDelayed(runnable, 1000);
        if (isPlayServiceNotMatch) {
            // If Play services were found missing or out of date in onCreate, the user is prompted
            // again on each resume.
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            api.makeGooglePlayServicesAvailable(this);
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        if (gMap != null) {

            // Util.defaultMap may give no camera; in that case the map only zooms to level 16 and
            // stays on its default center.
            CameraUpdate camera = Util.defaultMap();
            if (camera != null) {
                gMap.moveCamera(camera);
            } else {
                CameraUpdate cu = CameraUpdateFactory.zoomTo(16.0f);
                gMap.moveCamera(cu);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (pDialogGetGPS != null) {
            pDialogGetGPS.dismiss();
        }
        stopGetGPS();
        super.onDestroy();
    }


    /**
     * Cancels the timer and its task and clears both fields, so a second call does nothing.
     */
    private void stopGetGPS() {
        if (mGetGPSReconnectTask != null) {
            mGetGPSReconnectTask.cancel();
            mGetGPSReconnectTask = null;
        }
        if (mGetGPSReconnectTimer != null) {
            mGetGPSReconnectTimer.cancel();
            mGetGPSReconnectTimer = null;
        }
    }

    private void buttonSetting() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created on the main thread with the activity, so both cases run on the UI thread and may
     * touch views directly.
     */
    private Handler Msg01Handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Case 1 carries the address string picked by checkLive.
                    String response = (String) msg.obj;
                    tvAddress.setText(response);
                    break;

                case 2:
                    // Case 2 carries a map of strings keyed LAT, LNG, ANGLE, NAME and ADDR. A
                    // missing or non-numeric value throws and the rest is skipped. Fields parsed
                    // before the failure keep their new values, and no redraw happens for that
                    // message.
                    HashMap<String, String> gpsInfo = (HashMap<String, String>) msg.obj;

                    try {
                        mX = Double.valueOf(gpsInfo.get("LAT"));
                        mY = Double.valueOf(gpsInfo.get("LNG"));
                        vAngle = Double.valueOf(gpsInfo.get("ANGLE"));
                        vName = String.valueOf(gpsInfo.get("NAME"));

                        String address = gpsInfo.get("ADDR");
                        // An empty or absent ADDR leaves the previous address text shown.
                        if (address != null && !address.equals("")) {
                            tvAddress.setText(address);
                        }
                        getTrackGPS();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };


    private Runnable runnable = new Runnable() {

        public void run() {
            if(isGMS){
                checkLive_G();
            }else {
                // the geocoder and its retries run off the main thread
                new Thread(new Runnable() {
                    public void run() {
                        checkLive();
                    }
                }).start();
            }
            // Reschedules after starting the work, not after it ends, so a slow geocode can
            // overlap the next tick.
            handler.postDelayed(this, 3000);
        }

        private void checkLive_G(){
            if (deviceID != null && !deviceID.equals("")
                && acc != null && !acc.equals("")
                && pwd != null && !pwd.equals("") ) {
                new GMS_GetDeviceList_Thread(acc, pwd, Msg01Handler, "2", deviceID,PlayerActivityLive.this).start();
            }
        }
        private void checkLive() {
            // Both coordinates must be non-zero; until MainActivity has a fix, a tick does nothing
            // but log.
            if (MainActivity.mLon != 0 && MainActivity.mLat != 0) {
                mX = MainActivity.mLat;
                mY = MainActivity.mLon;

                vName = MainActivity.vehicleID;
                vAngle = MainActivity.vAngle;
                // This local shadows the field addr, so the field stays "" and the marker title
                // falls back to vName.
                String addr = MainActivity.addr;
                Log.i("TAG", "checkLive 003:" + mX + "," + mY + "," + MainActivity.addr);
                String address = "";
                if (mX != 0.0 && mY != 0.0) {
                    address = Util.convertLatLngToAddressForGeoCoder( String.valueOf(mX),  String.valueOf(mY) ,PlayerActivityLive.this);

                    // One first try plus up to three retries, each retry after 500 ms, gives at
                    // most four geocoder calls and about 1.5 s of waiting on this worker thread.
                    if (address.equals("")) {
                        // retry the geocoder up to 3 times
                        int t = 0;
                        while (t < 3 && address.equals("")) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                            address = Util.convertLatLngToAddressForGeoCoder( String.valueOf(mX),  String.valueOf(mY) ,PlayerActivityLive.this);

                            t++;
                        }
                    }
                }
                Log.i("TAG", "checkLive 004:" + mX + "," + mY + "," + address);
                Message message = new Message();
                message.what = 1;
                // If the geocoder still returns nothing, MainActivity's own address string is
                // shown instead.
                if (address.equals("")) {
                    message.obj = addr;
                }else{
                    message.obj = address;
                }
                Msg01Handler.sendMessage(message);
                // Called from the worker thread; getTrackGPS hands its work to the UI thread
                // itself.
                getTrackGPS();
            } else {
                Log.i("TAG", "checkLive 002");
            }
        }
    };

    /**
     * Each call appends the current mX, mY and redraws the whole map. If gMap is not ready yet,
     * the map calls throw and are logged, but the point has already been added to the lists.
     */
    private void getTrackGPS() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (pDialogGetGPS != null)
                        pDialogGetGPS.dismiss();


                    mPos = new LatLng(mX, mY);
                    points.add(mPos);
                    path.add(mPos);
                    gMap.moveCamera(CameraUpdateFactory.newLatLng(mPos));
                    marker = new MarkerOptions();
                    marker.position(mPos);
                    marker.title(addr);
                    marker.anchor(0.5f, 0.5f);
                    marker.draggable(false);
                    marker.visible(true);

                    // Picks one of 16 icons by heading, each covering a 22.5° sector centred on a
                    // multiple of 22.5°. For example, 90 falls in 78.78 ≤ 90 < 101.28 and gets a5.
                    // A value of 348.78 or more, including 360 and above, wraps to a1. A negative
                    // angle matches no branch and keeps the default icon.
                    if ((348.78 <= vAngle) || ((0 <= vAngle) && (vAngle < 11.27))) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a1));
                    } else if ((11.27 <= vAngle) && (vAngle < 33.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a2));
                    } else if ((33.78 <= vAngle) && (vAngle < 56.28)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a3));
                    } else if ((56.28 <= vAngle) && (vAngle < 78.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a4));
                    } else if ((78.78 <= vAngle) && (vAngle < 101.28)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a5));
                    } else if ((101.28 <= vAngle) && (vAngle < 123.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a6));
                    } else if ((123.78 <= vAngle) && (vAngle < 146.28)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a7));
                    } else if ((146.28 <= vAngle) && (vAngle < 168.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a8));
                    } else if ((168.78 <= vAngle) && (vAngle < 191.28)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a9));
                    } else if ((191.28 <= vAngle) && (vAngle < 213.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a10));
                    } else if ((213.78 <= vAngle) && (vAngle < 236.28)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a11));
                    } else if ((236.28 <= vAngle) && (vAngle < 258.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a12));
                    } else if ((258.78 <= vAngle) && (vAngle < 281.28)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a13));
                    } else if ((281.28 <= vAngle) && (vAngle < 303.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a14));
                    } else if ((303.78 <= vAngle) && (vAngle < 326.28)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a15));
                    } else if ((326.28 <= vAngle) && (vAngle < 348.78)) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a16));
                    }

                    // A point was just added, so this always clears the old markers and lines
                    // before the redraw.
                    if (points.size() > 0) {
                        gMap.clear();
                    }

                    // A non-empty vehicle name replaces the title set above.
                    if (vName != null && !vName.equals("")) {
                        marker.title(vName);
                    }

                    gMap.addMarker(marker);
                    MarkerOptions sMarker = new MarkerOptions();
                    // The start marker always sits on the first point recorded since onCreate.
                    start = points.get(0);//取得起始位置
                    sMarker.position(start);
                    sMarker.title("Start");
                    sMarker.visible(true);
                    sMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    gMap.addMarker(sMarker);

                    // Each pass adds a red polyline through every recorded point, so the loop adds
                    // as many polylines as path has entries.
                    for (int i = 0; i < path.size(); i++) {
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.addAll(points);
                        polylineOptions.color(Color.RED);
                        Polyline line = gMap.addPolyline(polylineOptions);
                        line.setWidth(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("MAP Error","getTrackGPS:"+e.getMessage());
                }
            }
        });

    }
}
