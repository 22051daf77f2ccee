/*
 * Shows one vehicle position on a full-screen map, with an arrow for its heading, a start marker
 * and a red track line. onCreate reads the LAT, LNG and DIR strings from the launching intent into
 * mX, mY and vAngle, then asks for the map asynchronously. onMapReady stores the map, sets the
 * camera, and schedules getTrackGPS once, 500 ms later. getTrackGPS adds the position to points
 * and path, centers the camera, clears the map and redraws all markers and lines. The back button
 * closes the screen.
 */
package com.jalviria.vacronfleet.gms;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.jalviria.vacronfleet.R;
import com.jalviria.vacronfleet.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class gpsActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Null until onMapReady; getTrackGPS is only posted from there, so it always runs with a map.
	 */
	GoogleMap gMap = null;
	/**
	 * Grows by one entry per getTrackGPS call; it supplies the start marker and the polyline
	 * vertices.
	 */
	ArrayList<LatLng> points=null;
	/**
	 * Gets the same entries as points, but only its size is read, as the number of polylines
	 * drawn.
	 */
	List<LatLng> path=null;
	LatLng mPos;
	MarkerOptions marker;
	Button btnBack = null;
	LatLng start;
	/**
	 * Latitude from the LAT extra; mY holds longitude from LNG.
	 */
	double mX = 0D;
	double mY = 0D;
	/**
	 * Heading in degrees from the DIR extra; it selects one of the 16 arrow icons.
	 */
	double vAngle;
	/**
	 * Stays empty here, so the arrow marker gets an empty title.
	 */
	String addr = "";
	private Bundle bundle;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * runnable01 runs on that thread.
	 */
	Handler	handler01 = new Handler();

	Runnable runnable01 = new Runnable() {
		public void run() {
			getTrackGPS();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, which would otherwise throw.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.gps);

		btnBack = findViewById(R.id.btnGPSBack);

		// The intent must carry LAT, LNG and DIR as numeric strings; a missing bundle, a
		// non-String value or unparsable text throws here in onCreate.
		bundle = getIntent().getExtras();

		Log.i("TAG", "gpsActivity onCreate" + bundle.getSerializable("LAT") + "," + bundle.getSerializable("LNG"));

		// For example, the string "37.5" parses to 37.5.
		mX = Double.valueOf((String) bundle.getSerializable("LAT"));
		mY = Double.valueOf((String) bundle.getSerializable("LNG"));
		vAngle = Double.valueOf((String) bundle.getSerializable("DIR"));

		points = new ArrayList<LatLng>();
		points.clear();
		path = new ArrayList<LatLng>();
		path.clear();

		// Only found once setContentView has inflated the gps layout.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gpsmapview);

		// onMapReady is called back on the main thread once the map is ready.
		mapFragment.getMapAsync(this);

		/**
		 * 버튼 세팅
		 */
		buttonSetting();

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		gMap = googleMap;

		if (gMap != null) {
			// Map is ready

			CameraUpdate cu = Util.defaultMap();
			// Util.defaultMap may return null; in that case only the zoom level is set, to 16.
			if (cu != null) {
				gMap.moveCamera(cu);
			}
			else {
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
				gMap.moveCamera(zoom);
			}

			// Runs once; nothing posts runnable01 again, so the map draws a single fix.
			handler01.postDelayed(runnable01, 500);

		}


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


    private void getTrackGPS() {
    	// When reached through handler01 this is already the main thread, so the block runs at
    	// once.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			
    			try {
    				Log.i("TAG", "getTrackGPS runOnUiThread 001");
    	        	
    	        	mPos = new LatLng(mX, mY);
    	        	points.add(mPos);
    	        	
    	        	path.add(mPos);
    	        	// newLatLng recenters the camera and keeps the zoom set in onMapReady.
    	        	gMap.moveCamera(CameraUpdateFactory.newLatLng(mPos));
    	        	
    	        	marker = new MarkerOptions();
    	        	marker.position(mPos);
    	        	marker.title(addr);

    	        	// Centers the icon on the point, so the arrow tip does not offset the
    	        	// position.
    	        	marker.anchor(0.5f, 0.5f);
    	        	
    	        	marker.draggable(false);
    	        	marker.visible(true);
    	        	
    	        	// Pick the direction arrow icon for the heading, in 16 sectors
    	        	if( (348.78 <= vAngle) || ( (0<=vAngle)&&(vAngle < 11.27)) ) {
    	        		// This sector wraps past north: 348.78 and above, including 360 or more,
    	        		// or 0 up to 11.27. A negative or NaN heading matches no branch and keeps
    	        		// the default icon.
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a1));
    	        	}
    	        	else if ((11.27 <= vAngle  && vAngle < 33.78))   {
    	        		// Each sector is 22.5 degrees wide around a multiple of 22.5; for example,
    	        		// a heading of 45 falls in 33.78 to 56.28 and gets a3.
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a2));
    	        	}
    	        	else if ((33.78 <= vAngle  && vAngle < 56.28))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a3));
    	        	}
    	        	else if ((56.28  <= vAngle  && vAngle < 78.78))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a4));
    	        	}
    	        	else if ((78.78  <= vAngle  && vAngle < 101.28))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a5));
    	        	}
    	        	else if ((101.28   <= vAngle  && vAngle < 123.78))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a6));
    	        	}
    	        	else if ((123.78    <= vAngle  && vAngle < 146.28))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a7));
    	        	}
    	        	else if ((146.28    <= vAngle  && vAngle < 168.78))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a8));
    	        	}
    	        	else if ((168.78   <= vAngle  && vAngle < 191.28))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a9));
    	        	}
    	        	else if ((191.28   <= vAngle  && vAngle < 213.78))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a10));
    	        	}
    	        	else if ((213.78    <= vAngle  && vAngle < 236.28))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a11));
    	        	}
    	        	else if ((236.28    <= vAngle  && vAngle < 258.78))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a12));
    	        	}
    	        	else if ((258.78   <= vAngle  && vAngle < 281.28))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a13));
    	        	}
    	        	else if ((281.28   <= vAngle  && vAngle < 303.78))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a14));
    	        	}
    	        	else if ((303.78   <= vAngle  && vAngle < 326.28))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a15));
    	        	}
    	        	else if ((326.28   <= vAngle  && vAngle < 348.78))   {
    	        		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a16));
    	        	}
    	        	
    	        	// points always has an entry after the add above, so the map is always wiped
    	        	// before the redraw.
    	        	if (points.size() > 0 ) {
    	        		gMap.clear();	
    	        	}
    	        	
    	        	gMap.addMarker(marker);

                    MarkerOptions options = new MarkerOptions();
                    // The first fix recorded, used as the red start marker.
                    start = points.get(0);
                    options.position(start);
                    options.title("Start Point : ");
                    options.visible(true);
                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    gMap.addMarker(options);

                    // Adds path.size() identical polylines through all points; with a single point
                    // each line has only one vertex.
                    for(int i=0; i<path.size(); i++){
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.addAll(points);
                        polylineOptions.color(Color.RED);
                        gMap.addPolyline(polylineOptions).setWidth(8);
                    }
    			} catch (Exception e) {
    				// Any failure is logged and swallowed, which can leave the map partly drawn.
    				e.printStackTrace();
    				Log.i("TAG", "" + e.getMessage());
    			}
    			
    			
    		}
    	});
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    	

	private void buttonSetting() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes this activity and returns to the screen that opened it.
				finish();
			}
		});
 
	}	

}
