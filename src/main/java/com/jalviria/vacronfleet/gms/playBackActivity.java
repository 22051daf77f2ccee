/*
 * Plays back a vehicle's recorded multi-channel video for one day, showing up to four channel
 * images at a time beside a timeline of recorded segments and a map track drawn from GPS fixes.
 * onCreate reads the intent extras (channel count, time range, stream address, credentials, the
 * segment list PBList and the selected index), wires the views and starts GPS fetch threads, and
 * onResume starts one playback thread per channel. Those threads report to Msg01Handler, which
 * updates the shown time, moves the timeline, switches segments through compareTime and moves the
 * map marker through setCurrStreamTime. Downloads run through a hidden WebView that polls an "ask"
 * URL until the server reports the file ready, then loads the matching "get" URL, whose download
 * event starts a DownloadTask that reports to downloadHandler. btnStatus ("P" playing, "S"
 * stopped) and currPlayTime are the shared state that most handlers read and reset.
 */
package com.jalviria.vacronfleet.gms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the map in onMapReady; as TimeScaleView.OnScrollListener it is registered in
 * RMContainerListener, but its scroll callbacks do nothing here, and timeline changes arrive
 * through the date listeners instead.
 */
public class playBackActivity extends FragmentActivity implements OnMapReadyCallback, TimeScaleView.OnScrollListener{
	/** Dashboard */
	private LinearLayout llplayAction = null;
	/** Download */
	private LinearLayout llplayBack03 = null;

	private ImageButton ibtnAction = null;
	private SeekBar seekbar = null;
	private ProgressBar probar = null;
	/**
	 * Held as a decimal string because it is compared with String.valueOf(i) and parsed with
	 * Integer.valueOf; compareTime rewrites it when playback crosses into another segment.
	 */
	private String PBListIndex = "";																// current play selected ID Index
	private String playType = "Start";
	private String btnStatus = "P"; 																//P=Play, S=Stop
	private TextView tvProcessStatus, tvTotalTime;
	/**
	 * Empty means "start from playBack_StartTime"; it is set by the seek bar, by a timeline
	 * release and by each accepted stream-time message, and reset to playBack_StartTime when the
	 * end is reached.
	 */
	private String currPlayTime = "";																// Current play time

	/** Media Play */
	private TextView RecordListAlarmMsg = null;
	private LinearLayout llWFour01 = null;
	private LinearLayout llWFour02 = null;
	/**
	 * Rewritten by downloadProcess before each channel's download; DownloadTask writes to this
	 * path and downloadHandler asks the media scanner to index it.
	 */
	String savePathFileName = "";																	// download store path

	/** Parameter */
	private String Account = "";																	// Account
	private String Password = "";																	// Password
	private String playBack_StartTime = "";															// playBack_StartTime
	private String playBack_EndTime = "";															// playBack_EndTime
	private String playBack_TOT_CH = "";															// playBack_TOT_CH
	private String playBack_IPAddress = "";															// playBack_IPAddress
	private String Stream_Port = "";
	private String recordType = "";
	private String ID = "";


	private ImageView imageView1 = null, 
						iv01 = null, iv02 = null, 
						iv03 = null, iv04 = null;


	/**timescaleview*/
	TimeScaleView timeScaleView;
	ImageButton btnPlay;
	TextView tvNewDate;
	LinearLayout llRMContainer;
	private List<Map<String,String>> PBList;			//playback record list
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private String TAG = "TAG_RM";

	/**
	 * Eight slots match the cap put on playBack_TOT_CH in onCreate; playBack fills slots 0 to
	 * TOT_CH-1 and stopVideo stops and clears every non-null slot.
	 */
	private GetGKPlayBackThread[] m_GKvideoThread= new GetGKPlayBackThread[8];

	/** Controls */
	private Button btnDownload = null;																//Video download
	private Button btnBack = null;																	//Back
	private ImageView currImageView = null;															//Current ImageView 
	private long pressedImageViewTime = 0;															//Current ImageView press time
	private int currImageViewIdx = 0;																//Current ImageView indx
	private boolean isSingle = false;
	private String singleIV = "";

	/** Google map */
	GoogleMap gMap = null;
	/**
	 * Every fix drawn by getTrackGPS is appended here; index 0 becomes the start marker, and the
	 * list is cleared whenever the position jumps (restart from start, seek, timeline release,
	 * segment switch).
	 */
	ArrayList<LatLng> points = null;
	List<LatLng> path = null;
	String tz = "";

	/** Parameter */
	private String IsFourWindow = "N";															//IsFourWindow
	private String IsNineWindow = "N";															//IsNineWindow
	private String FourWindowStart = "";														//FourWindowStart
	private String FourWindowEnd = "";															//FourWindowEnd
	private String FourWindowBaseChannel = "";													//FourWindowBaseChannel
	private String NineWindowStart = "";														//NineWindowStart
	private String NineWindowEnd = "";															//NineWindowEnd
	private String NineWindowBaseChannel = "";													//NineWindowBaseChannel

	private String isAudio = "N";
	private String UTC_Start = "";																//PlayBack start
	private String UTC_End = "";																//PlayBack end

	/**
	 * Used to shift between the local times shown on screen and UTC epoch values; message 0x09
	 * replaces it with the device's TIMEZONE value.
	 */
	private String TZ = "480";																	// time zone offset in minutes
	/**
	 * Epoch seconds as text, made in playBack by dropping the last three digits of the millisecond
	 * value.
	 */
	private String unix_time_sdate = "";
	private String unix_time_edate = "";

	/** bundle */
	private Bundle bundle = null;																//Parameter Obj

	/** gps */
	ArrayList<HashMap<String, String>> aryGPS_Data = new ArrayList<HashMap<String,String>>();
	LatLng mPos;
	/**
	 * Stream time in epoch seconds of the last map update; playBack resets it to 0 so the next
	 * stream report moves the marker at once.
	 */
	long currStreamTime = 0;
	double mX = 0;
	double mY = 0;
	double vAngle;
	LatLng start;
	MarkerOptions marker;
	String addr = "";
	/**
	 * Swipe state for TouchProcess: x at touch down, x at touch up, and whether a one-finger move
	 * happened in between.
	 */
	float downX = -1;
	float upX = -1;
	boolean move = false;

	/** Window page and selected channel */
	int page = 1;
	/**
	 * 0 while the grid of four views is shown; otherwise the number (1 to 4) of the view enlarged
	 * by a double tap, which also turns off swipe paging.
	 */
	int singleCH = 0;
	int playAudioCH = 1;




	/** Device */
	private String deviceType = "";
	private String selectVehicleID = "";
	private String VehicleType = "";
	private boolean isTouchSeekBar = false;
	private byte[] bStartTime = null;
	private byte[] bEndTime = null;

	/** Double click check start*/
	private long[] onClickTime = new long[4];
	ProgressDialog progdialog = null;
	ArrayList<String> channel_list = new ArrayList<String>();


	/**
	 * Appended to the external storage root for every saved video path.
	 */
	final String DownLoadSaveFolder = "/DCIM/Camera";
	
	/**
	 * Marker texts searched for in the HTML the server returns for the "ask" URL; only the fail
	 * and OK markers are tested.
	 */
	private static String DOWNLOAD_RESULT_HANDLING = "HANDLING";
	private static String DOWNLOAD_RESULT_DOWNLOAD_OK = "DOWNLOAD OK";
	private static String DOWNLOAD_RESULT_CREATE_FAIL = "CREATE FAIL";
	private static String DOWNLOAD_RESULT_BACKUP_FAIL = "BACKUP FAIL";

	WebView myWebView = null;
	
	Button btnDialogTime = null;
	Button btnDialogDownload = null;
	Button btnDialogCancel = null;
	
	Spinner spnDialogDuration = null;
	Spinner spnDialogCH = null;
	
	String DownloadStartTime = "";
	ArrayList<String> DurationDatas = null;
	ArrayList<String> CHDatas = null;
	
	/**
	 * spnDialogCH_Pos 0 means "all channels", in which case currDownloadCH walks from 1 up to
	 * playBack_TOT_CH, one download at a time.
	 */
	int spnDialogDuration_Pos = 0;
	int spnDialogCH_Pos = 0;
	int currDownloadCH = 1;
	/**
	 * Gates the WebView polling, retries and the move to the next channel; stopDownLoad clears it.
	 */
	boolean isDownloading = false;
	
	/**
	 * True while the user drags the timeline, so stream messages stop moving the timeline and the
	 * date label; cleared 500 ms after the drag ends.
	 */
	boolean isMoveTimeScaleView = false;
	/**
	 * The "yyyy-MM-dd" part of the start time, prefixed to the time-of-day strings the timeline
	 * reports.
	 */
	String selectDateTV = "";
	
	/**
	 * Raw GPS JSON per PBList index, filled by message 13, so compareTime can switch tracks
	 * without fetching again.
	 */
	Map<String,String> GPSDataAry = new HashMap<String,String>();
	String selectGPSAry = "";
	/**
	 * Posts myRunnable one second after a timeline release; removeDelayPlay cancels it if playback
	 * is started or stopped first.
	 */
	Handler handlerChangUP = new Handler();
	/**
	 * Epoch-second strings of the first segment's start and last segment's end, set by
	 * setDayPlayTotalTime; the end value stops playback in message 0x02.
	 */
	private String dayPlayBack_StartTimeL = "0";
	private String dayPlayBack_EndTimeL = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flag and no title bar are set before setContentView, since window features
		// must be requested before content is added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback);
		tvProcessStatus = (TextView)this.findViewById(R.id.tvProcessStatus);
		tvTotalTime = (TextView)this.findViewById(R.id.tvTotalTime);
		ibtnAction = (ImageButton)this.findViewById(R.id.ibtnAction);
		seekbar = (SeekBar)this.findViewById(R.id.seekBar1);
		probar = (ProgressBar) this.findViewById(R.id.progressBar1);
		llplayAction = (LinearLayout) this.findViewById(R.id.llPlayAction);
		llplayBack03 = (LinearLayout) this.findViewById(R.id.llPlayBack03);
		llWFour01 = (LinearLayout) this.findViewById(R.id.llWFour01);
		llWFour02 = (LinearLayout) this.findViewById(R.id.llWFour02);
		btnBack = (Button) this.findViewById(R.id.btnPBBack);
		btnDownload = (Button) this.findViewById(R.id.btnDownload);
		//Video Object Init
		iv01 = (ImageView) this.findViewById(R.id.iv01);
		iv02 = (ImageView) this.findViewById(R.id.iv02);
		iv03 = (ImageView) this.findViewById(R.id.iv03);
		iv04 = (ImageView) this.findViewById(R.id.iv04);
		timeScaleView = (TimeScaleView) this.findViewById(R.id.timeScaleView);
		btnPlay = (ImageButton) this.findViewById(R.id.btnPlay);
		tvNewDate = (TextView) this.findViewById(R.id.tvNewDate);
		llRMContainer = (LinearLayout) this.findViewById(R.id.llRMContainer);
		myWebView = (WebView)findViewById(R.id.PBWebView);
		
		//Get Parameter
		bundle = this.getIntent().getExtras();
		
		// The channel count is parsed as an integer here and in many handlers; it is capped at 8
		// because m_GKvideoThread has eight slots and page 2 only maps channels 5 to 8.
		playBack_TOT_CH = (String) bundle.getSerializable("TOT_CH");
		if(Integer.valueOf(playBack_TOT_CH).intValue() > 8){
			playBack_TOT_CH = "8";
		}
		playBack_StartTime = (String) bundle.getSerializable("StartDatTime");
		playBack_EndTime = (String) bundle.getSerializable("EndDatTime");
		playBack_IPAddress = (String) bundle.getSerializable("IPAddress");
		Stream_Port = (String) bundle.getSerializable("Stream_Port");
		Account = (String) bundle.getSerializable("Account");
		Password = (String) bundle.getSerializable("Password");
		selectVehicleID = (String) bundle.getSerializable("VehicleID");
		// With this fixed value the branches that test deviceType "6" or "9" take their general
		// path.
		deviceType = "16";
		
		PBListIndex = (String) bundle.getSerializable("PBListIndex");
		PBList = (ArrayList<Map<String, String>>)bundle.getSerializable("PBList");
		Log.i("TAG","playBackActivity onCreate:TZ:" + TZ + ",deviceID:" + selectVehicleID + 
				",Acc:" + Account + 
				",CH:" + playBack_TOT_CH + 
				",ST:" + playBack_StartTime + 
				",ET:" + playBack_EndTime + 
				",IP:" + playBack_IPAddress + 
				",port:" + Stream_Port);
		points = new ArrayList<LatLng>();
		points.clear();
		path = new ArrayList<LatLng>();
		path.clear();

		// Builds "All", then "Channel 1" to "Channel N", then cancel; with exactly one channel the
		// first image is made to fill the view.
		if(playBack_TOT_CH != null && !playBack_TOT_CH.equals("")){
			if(Integer.valueOf(playBack_TOT_CH).intValue() > 0){
				if(Integer.valueOf(playBack_TOT_CH).intValue() == 1){
					singleCH = 1;
					fourTosingleWindow();
				}
				channel_list.clear();
				channel_list.add(getString(R.string.all));
				for(int i=0; i<Integer.valueOf(playBack_TOT_CH).intValue(); i++){
					channel_list.add(getString(R.string.channel) + " " + String.valueOf((i+1)));
				}
			}
		}
		channel_list.add(getString(R.string.cancel));

		/** Mediacontroller */
		IsFourWindow = "Y";
		isAudio = "Y";
		playType = "Start";
		btnStatus = "P";
		btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
		/** Regist Press Button Event */ 
		buttonSetting();
		buttonSetting1();
		/** Keep the screen on during playback */
		mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Created here, acquired in onResume and released in onPause, so the screen stays on only
		// while the activity is in front.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");



		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.pbmapview);
		// gMap stays null until onMapReady runs.
		mapFragment.getMapAsync((playBackActivity) this);

		// Waits for the first layout so the timeline knows its size before it is positioned at the
		// start time, then removes itself so this runs once.
		timeScaleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				moveInitToTime(dateToTimeAry(playBack_StartTime));
				timeScaleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		selectDateTV = playBack_StartTime.split(" ")[0];
		tvNewDate.setText(playBack_StartTime);
		// Order matters: listeners first, then the day bounds from PBList, the timeline segments,
		// and last the GPS fetch threads whose replies need Msg01Handler.
		RMContainerListener();
		RMOuterFrame();
		setDayPlayTotalTime(PBList);
		initRMCView(PBList);
		getGPSData(PBList);
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.gMap = googleMap;
		if (this.gMap != null) {
			// Util.defaultMap may return null, in which case the camera only zooms to level 16
			// without moving.
			CameraUpdate update = Util.defaultMap();
			if (update != null) {
				this.gMap.moveCamera(update);
			} else {
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
				this.gMap.moveCamera(zoom);
			}

		}
	}

	
	//Scroll Event Listener////////////////////////////
	@Override
	public void onScroll(int v, int v1, int v2) {

	}
	@Override
	public void onScrollFinish(int v, int v1, int v2) {


	}

	@Override
	protected void onResume() {
		super.onResume();
		// The isHeld check keeps acquire and release paired with onPause.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

		// Without an address or start time nothing can be streamed, so the screen stays stopped;
		// otherwise playback resumes from currPlayTime or the start.
		if(playBack_IPAddress == null || playBack_IPAddress.equals("") || 
				playBack_StartTime == null || playBack_StartTime.equals("")){
			btnStatus = "S";
			stopVideo();
			btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
		}else{
			btnStatus = "P";
			playBack();
			btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
		}

	}

	/** Set Play Status */
	public void setProcessStatus(String pstatus){
		// Codes "1" to "5" pick a status string; any other code or null leaves the text as it is.
		// Handlers use "4" when stopping and "3" while frames arrive.
		if(pstatus != null){
			if(pstatus.equals("1")){
				tvProcessStatus.setText(getResources().getString(R.string.PlayBackAction1));
			}else if(pstatus.equals("2")){
				tvProcessStatus.setText(getResources().getString(R.string.PlayBackAction2));
			}else if(pstatus.equals("3")){
				tvProcessStatus.setText(getResources().getString(R.string.PlayBackAction3));
			}else if(pstatus.equals("4")){
				tvProcessStatus.setText(getResources().getString(R.string.PlayBackAction4));
			}else if(pstatus.equals("5")){
				tvProcessStatus.setText(getResources().getString(R.string.Status_authorityInadequate));
			}
		}
	}

	/** Set Current play time	 */	
	public void setcurrPlayTime(String pcurrPlayTime){
		this.currPlayTime = pcurrPlayTime;
	}

	/** Set Total play time */
	public void setTotalTime(String pstart,String pend){
		try{
			String disPlayTime = "";
			// Keeps the text from index 11 on, the time part of "yyyy-MM-dd HH:mm:ss", so start
			// 08:00:00 and end 09:30:00 display as "08:00:00/09:30:00"; a string shorter than 11
			// characters throws and is only logged.
			String start = pstart.substring(11,pstart.length());
			String end = pend.substring(11,pend.length());

			disPlayTime= start+"/"+end;
			tvTotalTime.setText(disPlayTime);
		}catch(Exception ex){
			Log.e("TAG", "PlayBack B01:" + ex.getMessage());
		}
	}

	@Override
	protected void onPause() {
		// Streams stop whenever the activity leaves the front and btnStatus becomes "S", so
		// onResume decides afresh whether to restart.
		stopVideo();
		btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
		btnStatus = "S";
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		super.onPause();
	}

	/** Stop GKVideoThread */
	private void stopVideo() {
		// A pending delayed restart from a timeline release is cancelled first, so it cannot start
		// the streams again after this stop.
		removeDelayPlay();
		for(int i=0; i<m_GKvideoThread.length; i++){
			try{
				if(m_GKvideoThread[i] != null){
					// Each thread is only told to stop and its slot dropped; playBack creates new
					// thread objects rather than reusing these.
					m_GKvideoThread[i].setRunning(false);
					m_GKvideoThread[i] = null;
				}
			}catch(Exception ex){

			}
		}
	}
	/**
	 * Called from the playback threads with the channel index Num; the update is posted to the UI
	 * thread. On page 1 indices 0 to 3 map to iv01 to iv04, on page 2 indices 4 to 7 do, and other
	 * indices are ignored.
	 */
	public void refreshImage(final Bitmap bmp, final boolean isRefresh, final int Num){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(page == 1){
					if(Num == 0){
						iv01.setImageBitmap(bmp);
					}else if(Num == 1){
						iv02.setImageBitmap(bmp);
					}else if(Num == 2){
						iv03.setImageBitmap(bmp);
					}else if(Num == 3){
						iv04.setImageBitmap(bmp);
					}
				}else{
					if(Num == 4){
						iv01.setImageBitmap(bmp);
					}else if(Num == 5){
						iv02.setImageBitmap(bmp);
					}else if(Num == 6){
						iv03.setImageBitmap(bmp);
					}else if(Num == 7){
						iv04.setImageBitmap(bmp);
					}
				}
			}
		});
	}

	/**
	 * Parses the stream time as UTC, subtracts TZ minutes to get the real epoch, and cuts the last
	 * three digits to get seconds; with TZ 480 a local 08:00:00 becomes 00:00:00 UTC. If parsing
	 * fails tempTime stays 0 and nothing is updated.
	 */
	public void setCurrStreamTime(String st){
		int tempTime = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date datedf;
		try {
			datedf = sdf.parse(st);
			String streamTime = String.valueOf((datedf.getTime() - (Integer.valueOf(TZ) * 60 * 1000)));
			tempTime = Integer.valueOf(streamTime.substring(0, streamTime.length()-3));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Moves the map at most once per more than five seconds of stream time: with
		// currStreamTime 1000, a report of 1005 is skipped and 1006 is taken.
		if(tempTime > currStreamTime+5){
			currStreamTime = tempTime;
			if(aryGPS_Data != null && aryGPS_Data.size() > 0){
				for(int index=0; index<aryGPS_Data.size(); index++){
					HashMap<String, String> hmp = aryGPS_Data.get(index);

					try{
						long gpsST = Long.valueOf(hmp.get("TIME"));
						// aryGPS_Data is sorted by TIME, so this picks the first fix later than
						// the stream time; fixes whose values fail to parse are skipped.
						if(currStreamTime < gpsST){
							mX = Double.valueOf(hmp.get("LAT"));
							mY = Double.valueOf(hmp.get("LNG"));
							vAngle = Double.valueOf(hmp.get("DIR"));
							getTrackGPS();
							break;
						}
					}catch(Exception ex){

					}
				}
			}
		}
	}
	/**
	 * Redraws the map on the UI thread from mX, mY and vAngle, which setCurrStreamTime sets just
	 * before the call.
	 */
	private void getTrackGPS() {
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					Log.i("TAG", "getTrackGPS runOnUiThread 001");

					//Get lat,lng by gps
					mPos = new LatLng(mX,mY);
					points.add(mPos);

					// 加入到路線歷史記錄
					path.add(mPos);

					//to lat,lng
					gMap.moveCamera(CameraUpdateFactory.newLatLng(mPos));

					//Paint current position Marker
					marker = new MarkerOptions();
					marker.position(mPos); // marker位置
					marker.title(addr); // marker標題
					marker.anchor((float)0.5, (float)0.5);
					marker.draggable(false);
					marker.visible(true);
					// The heading picks one of 16 arrow icons, each covering a 22.5-degree sector
					// centred on a multiple of 22.5; for example 90 degrees falls in 78.78 to
					// 101.28 and gets a5. A heading outside 0 to 360 matches no branch and keeps
					// the default icon.
					if (348.78<=vAngle|| (0<=vAngle&&vAngle<11.27)){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a1));
					}else if(11.27<=vAngle&&vAngle<33.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a2));
					}else if(33.78<=vAngle&&vAngle<56.28){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a3));
					}else if(56.28<=vAngle&&vAngle<78.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a4));
					}else if(78.78<=vAngle&&vAngle<101.28){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a5));
					}else if(101.28<=vAngle&&vAngle<123.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a6));
					}else if(123.78<=vAngle&&vAngle<146.28){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a7));
					}else if(146.28<=vAngle&&vAngle<168.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a8));
					}else if(168.78<=vAngle&&vAngle<191.28){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a9));
					}else if(191.28<=vAngle&&vAngle<213.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a10));
					}else if(213.78<=vAngle&&vAngle<236.28){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a11));
					}else if(236.28<=vAngle&&vAngle<258.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a12));
					}else if(258.78<=vAngle&&vAngle<281.28){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a13));
					}else if(281.28<=vAngle&&vAngle<303.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a14));
					}else if(303.78<=vAngle&&vAngle<326.28){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a15));
					}else if(326.28<=vAngle&&vAngle<348.78){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a16));
					}

					//清除舊Marker & Line
					if (points.size()>0){
						gMap.clear();
					}

					if (selectVehicleID!=null&&!selectVehicleID.equals("")) marker.title(selectVehicleID);

					gMap.addMarker(marker);

					//Paint Start Marker
					MarkerOptions marker1 = new MarkerOptions();
					// The first collected fix is marked as the start of the track.
					start = points.get(0);
					marker1.position(start);
					marker1.title("Start Point : ");
					marker1.visible(true);
					marker1.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
					gMap.addMarker(marker1);

					for (int i1 = 0; i1 < path.size(); i1++)
					{
						PolylineOptions line = new PolylineOptions();
						line.addAll(points);
						line.color(Color.RED);

						gMap.addPolyline(line).setWidth(8);
					}


				}catch(Exception ex){
					ex.printStackTrace();
					Log.i("TAG", "getTrackGPS:" + ex.getMessage());
				}
			}
		});


	}

	/** Play */
	private void playBack() {
		Log.i("TAG","playBackActivity playBack 001");
		try{
			Thread.sleep(200);
		}catch(InterruptedException ie){}
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			String tempDate = "";
			// Starts from currPlayTime when set, else from playBack_StartTime; the date and time
			// parts are parsed as UTC and shifted back by TZ minutes, so with TZ 480 a local
			// 08:00:00 gives the epoch of 00:00:00 UTC.
			if(currPlayTime.equals("")){
				tempDate = playBack_StartTime;
			}else{
				tempDate = currPlayTime;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(sdf.parse(tempDate.substring(0,10) + " " + tempDate.substring(11,19)).getTime());
			calendar.add(Calendar.MINUTE, Integer.valueOf(TZ)*-1);			
			unix_time_sdate = String.valueOf(calendar.getTime().getTime());
			unix_time_sdate = unix_time_sdate.substring(0,unix_time_sdate.length()-3);
		}catch(Exception bt) {
		}
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(sdf.parse(playBack_EndTime.substring(0,10) + " " + playBack_EndTime.substring(11,19)).getTime());
			calendar.add(Calendar.MINUTE, Integer.valueOf(TZ)*-1);			
			unix_time_edate = String.valueOf(calendar.getTime().getTime());
			unix_time_edate = unix_time_edate.substring(0,unix_time_edate.length()-3);
		}catch(Exception bt) {
		}
		// Starts one GetGKPlayBackThread per channel index "0" to "N-1", each given the stream
		// address, credentials, the resume time and Msg01Handler for its reports.
		if(Integer.valueOf(playBack_TOT_CH) > 0){
			currStreamTime = 0;
			for(int i=0; i<Integer.valueOf(playBack_TOT_CH); i++){
				m_GKvideoThread[i] = new GetGKPlayBackThread(playBackActivity.this,playBack_IPAddress,Stream_Port, 
						Account,Password,String.valueOf(i),
						(currPlayTime.equals("") ? playBack_StartTime : currPlayTime),
						playBack_EndTime,Msg01Handler,playBack_StartTime,selectVehicleID, true);
				m_GKvideoThread[i].start();
				Log.i("TAG","playBackActivity playBack 002:" + i);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Button Event Start*/
	private void buttonSetting(){
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any running download is stopped before the activity closes.
				stopDownLoad();
				finish();
			}
		});
		btnDownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialogShow();
			}
		});

		ibtnAction.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles between playing and stopped; resuming first refreshes the time label and
				// both progress bars from currPlayTime.
				if(btnStatus.equals("P")){
					btnStatus = "S";
					ibtnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
					setProcessStatus("4");
					stopVideo();
				}else{
					btnStatus = "P";
					String tempST = "";
					if(currPlayTime.equals("")){
						tempST = playBack_StartTime;
					}else{
						tempST = currPlayTime;
					}

					setTotalTime(tempST,playBack_EndTime);		
					seekbar.setProgress(timeToProgress(playBack_StartTime,playBack_EndTime,currPlayTime));
					probar.setProgress(timeToProgress(playBack_StartTime,playBack_EndTime,currPlayTime));
					//if from start to clear google map
					if(currPlayTime.equals(playBack_StartTime)){
						gMap.clear();
						points.clear();
					}
					playBack();
					ibtnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
				}
			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user change currPlayTime, so progress set by code does not
				// overwrite it.
				if(isTouchSeekBar){
					currPlayTime = progressToTime(playBack_StartTime,playBack_EndTime,progress);
					setTotalTime(currPlayTime,playBack_EndTime);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTouchSeekBar = true;
				try{
					// Streams stay alive during a drag only for deviceType "6" with VehicleType
					// "1"; in all other cases they stop while dragging.
					if(deviceType.equals("6") && VehicleType.equals("1")){
						// keep the streams running
					}else{
						stopVideo();
					}
				}catch(Exception ex){}
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTouchSeekBar = false;
				if(deviceType.equals("6") && VehicleType.equals("1")){
				}
				// After the drag ends, playback restarts from the new currPlayTime only if it was
				// playing, and the track is cleared because the position jumped.
				if(btnStatus.equals("P")){
					try{
						if(deviceType.equals("6") && VehicleType.equals("1")){
							// streams were kept running, no restart
						}else{
							Thread.sleep(300);
							gMap.clear();
							points.clear();
							playBack();
						}
					}catch(Exception ex){}
				}
			}
		});
	}
	/** Time Format HH:mm:ss Move Seek bar */
	private String progressToTime(String start,String end,int progress){
		// Maps a progress of 0 to 100 onto whole seconds between start and end: start 08:00:00,
		// end 09:00:00 and progress 25 give 3600000*25/100 = 900000 ms, that is 900 s, so
		// 08:15:00. Returns an empty string if either date fails to parse.
		String resultTime = "";
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		try {
			Date e = sdf.parse(end);
			Date s = sdf.parse(start);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(e);
			Date endDate = calEnd.getTime();
			Calendar calStart = Calendar.getInstance();
			calStart.setTime(s);
			Date startDate = calStart.getTime();
			// Multiplying before dividing in long arithmetic keeps the result exact to the
			// millisecond before it is cut to seconds.
			long resultS = Math.round(((endDate.getTime() - startDate.getTime())*(long)progress/100)/1000);
			Date y = sdf.parse(start);
			Calendar calResult = Calendar.getInstance();
			calResult.setTime(y);
			calResult.add(Calendar.SECOND,(int)resultS);
			resultTime = sdf.format(calResult.getTime());
		} catch (Exception e) {
		}		
		return resultTime;
	}
	/** Move Seek bar Calculation */
	private int timeToProgress(String start,String end,String currTime){
		// Inverse of progressToTime: 08:15:00 between 08:00:00 and 09:00:00 gives 25. Returns 0 if
		// any string fails to parse; if start equals end the float division gives NaN or infinity,
		// which Math.round turns into 0 or Integer.MAX_VALUE.
		int progress =0;
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		try {
			Date e = sdf.parse(end);
			Date s = sdf.parse(start);
			Date cur = sdf.parse(currTime);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(e);
			Date endDate = calEnd.getTime();
			Calendar calStart = Calendar.getInstance();
			calStart.setTime(s);
			Date startDate = calStart.getTime();
			Calendar calCur = Calendar.getInstance();
			calCur.setTime(cur);
			Date curDate = calCur.getTime();
			long disPlayS = endDate.getTime() - startDate.getTime();
			float tmpProgress = (float)(curDate.getTime() - startDate.getTime())/disPlayS*100;
			progress = Math.round(tmpProgress);
		} catch (Exception e) {
		}		
		return progress;
	}
	/** Button Event End*/
	@Override
	protected void onDestroy() {
		stopVideo();
		super.onDestroy();
		// Set after the streams are stopped so any message still queued does not move the
		// timeline.
		isMoveTimeScaleView = true;
	}

	/** Select ImageView*/
	private void setCurrImageView(int idx){
		// currImageView must already point at one of the four views; all four are reset before
		// that one is highlighted.
		iv01.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_background));
		iv02.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_background));
		iv03.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_background));
		iv04.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_background));
		currImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_background_highlight));
		currImageViewIdx = idx;
	}
	//Change four window to normal
	private void singleTofourWindowNormal(){
		// Equal weight 1 makes the four views share their rows evenly.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1f;
		iv01.setLayoutParams(lp);
		iv02.setLayoutParams(lp);
		iv03.setLayoutParams(lp);
		iv04.setLayoutParams(lp);
	}
	// Change Four window to Single window
	private void fourTosingleWindow(){
		// The first view fills its row while the others and the second row get zero size, leaving
		// one channel on screen.
		LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);		
		iv01.setLayoutParams(lpRow);
		LinearLayout.LayoutParams lpColl = new LinearLayout.LayoutParams(0,
				0);		
		iv02.setLayoutParams(lpColl);
		iv03.setLayoutParams(lpColl);
		iv04.setLayoutParams(lpColl);
		llWFour02.setLayoutParams(lpColl);
		iv03.setLayoutParams(lpColl);
	}
	//Change four window from single
	private void singleTofourWindowHidden(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				0);
		lp.weight = 0f;
		iv01.setLayoutParams(lp);
		iv02.setLayoutParams(lp);
		iv03.setLayoutParams(lp);
		iv04.setLayoutParams(lp);
	}
	/** Button Event Start*/
	private void buttonSetting1(){
		// Each view's click stores the channel number 1 to 4 in playAudioCH and, on a double tap,
		// toggles between the grid and one enlarged view by giving one row and one view zero size,
		// or restoring weight 1 and 1 dp margins.
		iv01.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playAudioCH = 1;
				// A device with a single channel keeps its first view full-size, so the toggle is
				// skipped for iv01.
				if(new Date().getTime() - onClickTime[0] < 300){
					if(!playBack_TOT_CH.equals("1")){
						if(singleCH == 0){
							singleCH = 1;
							LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(0,
									0);
							llWFour02.setLayoutParams(lpcol);
							iv03.setLayoutParams(lpcol);
						}else{
							singleCH = 0;
							LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
							lpcol.weight = 1f;
							llWFour02.setLayoutParams(lpcol);
							int leftMargin = dpToPx(1);
							lpcol.setMargins(leftMargin, leftMargin, leftMargin, leftMargin);
							iv03.setLayoutParams(lpcol);
						}
					}
				}
				// Stored after every click, so the next click within 300 ms counts as a double
				// tap.
				onClickTime[0] = new Date().getTime();
			}
		});
		// Returning true from TouchProcess on a swipe consumes the touch-up, so no click follows
		// the page change.
		iv01.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return TouchProcess(event);
			}
		});
		iv02.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playAudioCH = 2;
				if(new Date().getTime() - onClickTime[1] < 300){
					if(singleCH == 0){
						singleCH = 2;
						LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(0,
								0);
						llWFour01.setLayoutParams(lpcol);
						iv04.setLayoutParams(lpcol);
					}else{
						singleCH = 0;
						LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						lpcol.weight = 1f;
						llWFour01.setLayoutParams(lpcol);
						int leftMargin = dpToPx(1);
						lpcol.setMargins(leftMargin, leftMargin, leftMargin, leftMargin);
						iv04.setLayoutParams(lpcol);
					}

				}
				onClickTime[1] = new Date().getTime();
			}
		});
		iv02.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return TouchProcess(event);
			}
		});
		iv03.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playAudioCH = 3;
				if(new Date().getTime() - onClickTime[2] < 300){
					if(singleCH == 0){
						singleCH = 3;
						LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(0,
								0);
						llWFour02.setLayoutParams(lpcol);
						iv01.setLayoutParams(lpcol);	
					}else{
						singleCH = 0;
						LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						lpcol.weight = 1f;
						llWFour02.setLayoutParams(lpcol);
						int leftMargin = dpToPx(1);
						lpcol.setMargins(leftMargin, leftMargin, leftMargin, leftMargin);
						iv01.setLayoutParams(lpcol);
						Log.i("TAG", "iv03 setOnClickListener 004");
					}

				}
				onClickTime[2] = new Date().getTime();
			}
		});
		iv03.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return TouchProcess(event);
			}
		});
		iv04.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playAudioCH = 4;
				if(new Date().getTime() - onClickTime[3] < 300){
					if(singleCH == 0){
						singleCH = 4;
						LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(0,
								0);
						llWFour01.setLayoutParams(lpcol);
						iv02.setLayoutParams(lpcol);
					}else{
						singleCH = 0;
						LinearLayout.LayoutParams lpcol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						lpcol.weight = 1f;
						llWFour01.setLayoutParams(lpcol);
						int leftMargin = dpToPx(1);
						lpcol.setMargins(leftMargin, leftMargin, leftMargin, leftMargin);
						iv02.setLayoutParams(lpcol);
					}

				}
				onClickTime[3] = new Date().getTime();
			}
		});
		iv04.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return TouchProcess(event);
			}
		});
	}
	private void RMContainerListener(){
		// While the timeline is dragged, playback stops and the label follows the drag; on release
		// the time is kept in currPlayTime and playback restarts one second later through
		// myRunnable.
		timeScaleView.setScrollListener(this);
		timeScaleView.setOnChangDateListener(new TimeScaleView.OnChangDateListener() {
			@Override
			public void setDateChang(String time) {
				Log.d(TAG,"DateChang");
				btnStatus = "S";
				stopVideo();
				btnPlay.setImageDrawable(getDrawable(R.drawable.ic_play));
				if(!isMoveTimeScaleView){
					isMoveTimeScaleView = true;
				}
				String tempTime = selectDateTV+" "+time;
				String tempMax = selectDateTV+" "+"23:59:50";
				String tempMin = selectDateTV+" "+"00:00:00";
				// Times are clamped to the selected day, from 00:00:00 up to 23:59:50, comparing
				// through Util.dateToLon.
				if(Util.dateToLon(tempTime) < Util.dateToLon(tempMin)){
					tempTime = tempMin;
				}else if(Util.dateToLon(tempTime) > Util.dateToLon(tempMax)){
					tempTime = tempMax;
				}
				tvNewDate.setText(tempTime);
			}
		});
		timeScaleView.setOnChangUPDateListener(new TimeScaleView.OnChangDateUPListener() {
			@Override
			public void setDateChangUP(String time) {
				Log.d(TAG,"DateChangUP");
				currPlayTime = selectDateTV+" "+time;
				String tempMax = selectDateTV+" "+"23:59:50";
				String tempMin = selectDateTV+" "+"00:00:00";
				if(Util.dateToLon(currPlayTime) < Util.dateToLon(tempMin)){
					currPlayTime = tempMin;
				}else if(Util.dateToLon(currPlayTime) > Util.dateToLon(tempMax)){
					currPlayTime = tempMax;
				}
				// The restart is delayed so a new drag or a press of play can cancel it through
				// removeDelayPlay.
				handlerChangUP.postDelayed(myRunnable, 1000);
				tvNewDate.setText(currPlayTime);
				gMap.clear();
			    points.clear();
				
				// A plain thread clears the drag flag after 500 ms, after which stream messages
				// move the timeline and label again.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							Thread.sleep(500);
							isMoveTimeScaleView = false;
						}catch(Exception ex){
							
						}
					}
				}).start();
				
			}
		});
		// Same toggle as ibtnAction, but starting also cancels any pending delayed restart so
		// playBack is not run twice, and moves the timeline to the resume time.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(btnStatus.equals("P")){
					btnStatus = "S";
					btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
					setProcessStatus("4");
					stopVideo();
				}else{
					removeDelayPlay();
					btnStatus = "P";
					tvNewDate.setText(currPlayTime.equals("")?playBack_StartTime:currPlayTime);
					moveToTime(dateToTimeAry(currPlayTime.equals("") ? playBack_StartTime : currPlayTime));
					//if from start to clear google map
					if(currPlayTime.equals(playBack_StartTime)){
						gMap.clear();
						points.clear();
					}
					playBack();
					btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
				}
			}
		});
	}
	
		/**
		 * Run by handlerChangUP one second after a timeline release; it starts playback from
		 * currPlayTime and shows the pause icon.
		 */
		Runnable myRunnable = new Runnable() {
		    @Override
		    public void run() {
		    	Log.d(TAG,"myRunnable~~~");
		    	btnStatus = "P";
		    	playBack();
				btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
		    }
	};
	
	private void removeDelayPlay(){
		Log.d(TAG,"removeDelayPlay~~~");
		if(handlerChangUP != null){
			try{
				handlerChangUP.removeCallbacks(myRunnable);
			}catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Scales by screen density, so 1 dp is 2 px at density 2.0; if resources fail, the dp value is
	 * returned unchanged.
	 */
	private int dpToPx(int dp) {
		try{
			float density = getResources().getDisplayMetrics().density;
			return (int) (dp * density);
		}catch(Exception ex){
			
		}
		return dp;
    }
	/**
	 * Records x on touch down and marks a one-finger move; on touch up in grid mode, a horizontal
	 * travel of more than a sixth of the screen width in either direction flips the page between 1
	 * and 2 and blanks the four views. On a 1080 px wide screen the threshold is 180 px.
	 */
	private boolean TouchProcess(MotionEvent event){
		boolean flag = false;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount() >= 2){
				move = false;
			}else{
				move = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getRawX();
			if(singleCH == 0){
				if(move && upX >= (downX + getScreenWidth()/6)){
					if(page == 1){
						page = 2;
						Toast.makeText(this, getString(R.string.window) + " 5~8", Toast.LENGTH_SHORT).show();
					}else{
						page = 1;
						Toast.makeText(this, getString(R.string.channel) + " 1~4", Toast.LENGTH_SHORT).show();
					}
					iv01.setImageBitmap(null);
					iv02.setImageBitmap(null);
					iv03.setImageBitmap(null);
					iv04.setImageBitmap(null);
					flag = true;
				}else if(move && upX <= (downX - getScreenWidth()/6)){
					if(page == 1){
						page = 2;
						Toast.makeText(this, getString(R.string.window) + " 5~8", Toast.LENGTH_SHORT).show();
					}else{
						page = 1;
						Toast.makeText(this, getString(R.string.window) + " 1~4", Toast.LENGTH_SHORT).show();
					}
					iv01.setImageBitmap(null);
					iv02.setImageBitmap(null);
					iv03.setImageBitmap(null);
					iv04.setImageBitmap(null);
					flag = true;
				}
			}
			// The move flag is reset on every touch-up so a later plain tap is not taken for a
			// swipe.
			move = false;
			break;
		}
		return flag;
	}
	private int getScreenWidth() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}
	/**
	 * Saves a video only when the URL's last path segment contains "mp4" and splits into at least
	 * six parts on the separator; the saved name joins parts 0, 4 and 3. When isSendMsg is true,
	 * Msg01Handler gets 0x02 for an "mp4" URL and 0x04 otherwise.
	 */
	private void DownloadFiles(String sUrl,boolean isSendMsg){

		File ResultSDFileName = null;

		String inputFileName = sUrl;
		String fileNames[] = inputFileName.split("/");

		if(fileNames[fileNames.length-1] != null && fileNames[fileNames.length-1].indexOf("mp4") >= 0 ){
			//最後一段路徑含有mp4檔名
			String resultMp4FileNames[] = fileNames[fileNames.length-1].split("__!!@@__");
			if(resultMp4FileNames != null){
				if(resultMp4FileNames.length >= 6){
					String resultFileName = resultMp4FileNames[0] + "_" + resultMp4FileNames[4] + "_" +resultMp4FileNames[3] + ".mp4";
					int len = 0;
					InputStream ins = null;
					DataInputStream dis = null;
					FileOutputStream fos = null;
					try {
						//連接網絡
						URL url = new URL(sUrl);  
						//打開到此 URL 的連接並返回一個用於從該連接讀入的 InputStream
						ins = url.openStream();
						dis = new DataInputStream(ins);

						byte[] buffer = new byte[1024];

						// 以资料流方式下载档案
						String storagePath = Environment.getExternalStorageDirectory() + "";
						File createFolder = new File(storagePath + DownLoadSaveFolder);
						if(!createFolder.exists()){
							createFolder.mkdir();
						}
						File file = new File(storagePath + DownLoadSaveFolder + "/" + resultFileName);

						ResultSDFileName = file;
						fos = new FileOutputStream(file);
						//將讀出的數據塞進file中
						while((len = dis.read(buffer)) > 0){
							fos.write(buffer, 0, len);
						}
						//清空緩沖區
						fos.flush();
					} catch (Exception ex) {
						Log.e("TAG", "DownloadFiles exception:" + ex.getMessage());
						ex.printStackTrace();
					}finally{
						try{
							if(fos != null){
								fos.close();
							}
							if(ins != null){
								ins.close();
							}
							if(dis != null){
								dis.close();
							}
						}catch(Exception ex){
						}
					}
				}
			}
			if(isSendMsg){
				Message mMessage = new Message();
				mMessage.what = 0x02;					
				Msg01Handler.sendMessage(mMessage);
			}
		}else{
			if(isSendMsg){
				Message mMessage = new Message();
				mMessage.what = 0x04;					
				Msg01Handler.sendMessage(mMessage);
			}
		}

		// The media scanner is told about the file so the gallery lists it.
		if(ResultSDFileName != null){
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ ResultSDFileName.getAbsolutePath())));
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** Msg01Handler */	
	private Handler Msg01Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0x01:
			{
				String playBackStatusMsg = (String)msg.obj;
				setProcessStatus(playBackStatusMsg);
				// Status "4" from a stream means it stopped, so all streams are stopped and the
				// play icon shown.
				if(playBackStatusMsg.equals("4")){
					btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
					btnStatus = "S";
					stopVideo();
				}
				break;
			}
			case 0x02:
			{
				// retval[0] is the local stream time, retval[1] the end time and retval[3] the
				// epoch seconds of the frame.
				String[] retval = (String[])msg.obj;
				String currDate = (String)tvNewDate.getText();
				try{
					long newTime = 0;
					long currTime = 0;
					if(currDate != null && !currDate.equals("")){
						currTime = Util.dateToLon(currDate);
						newTime = Util.dateToLon(retval[0]);
					}
					// Only a time later than the one shown is accepted, so late reports from older
					// streams are dropped; with an empty label both values stay 0 and the report
					// is ignored.
					if(newTime > currTime){
						setTotalTime(retval[0],retval[1]);
						compareTime(PBList, retval[3]);
						setCurrStreamTime(retval[0]);
						if(!isMoveTimeScaleView){
							tvNewDate.setText(retval[0]);
							try{
								// Stop when the end of the day's recordings is reached
								if(dayPlayBack_EndTimeL != null && Integer.valueOf(retval[3]).intValue() >= Long.valueOf(dayPlayBack_EndTimeL)){
									btnStatus = "S";
									btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
									stopVideo();
									currPlayTime = playBack_StartTime;
									return;
								}
							}catch(Exception ex){
							}
							moveToTime(dateToTimeAry(retval[0]));
						}
						setcurrPlayTime(retval[0]);
						setProcessStatus("3");
					}
				}catch(Exception ex){
				}
				break;
			}
			case 11:
			{
				if(savePathFileName != null && !savePathFileName.equals("")){
					try{
						File ResultSDFileName = new File(savePathFileName);

						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ ResultSDFileName.getAbsolutePath())));
						Log.i("TAG", "sendBroadcast 001:" + ResultSDFileName.getAbsolutePath());
					}catch(Exception ex){

					}					
				}
				
				boolean mIsShowOK = true;
				
				// In "all channels" mode a finished channel starts the next one, and the success
				// alert only appears after the last channel.
				if(spnDialogCH_Pos == 0){
					if(currDownloadCH < Integer.valueOf(playBack_TOT_CH).intValue()){
						currDownloadCH++;
						downloadProcess(currDownloadCH);
						mIsShowOK = false;
					}else{
						mIsShowOK = true;
					}
				}
				
				if(mIsShowOK){
					if(progdialog != null){
						progdialog.dismiss();
						progdialog = null;
					}
					new AlertDialog.Builder(playBackActivity.this)
					.setCancelable(false)
					.setTitle(getResources().getString(R.string.alert_title01))
					.setMessage(getResources().getString(R.string.alert_msg11))
					.setPositiveButton(getResources().getString(R.string.confirm),null).show();
				}
				break;
			}
			case 12:
			{
				boolean mIsShowFail = true;
				
				// A failed channel in "all channels" mode still moves on to the next; the failure
				// alert appears when no channel is left or only one was chosen.
				if(spnDialogCH_Pos == 0){
					if(currDownloadCH < Integer.valueOf(playBack_TOT_CH).intValue()){
						currDownloadCH++;
						downloadProcess(currDownloadCH);
						mIsShowFail = false;
					}
				}
				
				if(mIsShowFail){
					if(progdialog != null){
						progdialog.dismiss();
						progdialog = null;
					}
					new AlertDialog.Builder(playBackActivity.this)
					.setCancelable(false)
					.setTitle(getResources().getString(R.string.alert_title01))
					.setMessage(getResources().getString(R.string.alert_msg13))
					.setPositiveButton(getResources().getString(R.string.confirm),null).show();
				}
				break;
			}
			case 0x05:
			{
				// End of stream: both bars fill, the end time is shown, the streams stop and
				// currPlayTime rewinds so the next play starts over and clears the track.
				seekbar.setProgress(100);	
				probar.setProgress(100);
				setProcessStatus("4");
				if(deviceType.equals("9")){
					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(sdf.parse(playBack_EndTime.substring(0,10) + " " + playBack_EndTime.substring(11,19)).getTime());
						calendar.add(Calendar.MINUTE, Integer.valueOf(TZ));	
						String tempStr = sdf.format(calendar.getTime());
						setTotalTime(tempStr,tempStr);					
					}catch(Exception bt) {
					}
				}else{
					setTotalTime(playBack_EndTime,playBack_EndTime);				
				}

				btnStatus = "S";
				ibtnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
				stopVideo();
				currPlayTime = playBack_StartTime;
				break;
			}
			case 0x07:
				setProcessStatus("1");
				break;
			case 0x08:
			{
				String[] retval = (String[])msg.obj;
				String tempStartStr = "";
				String flag = "";
				String curTime = (String)tvTotalTime.getText();
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The start shown is shifted forward by TZ minutes only when the label already
				// holds a time; otherwise tempStartStr stays empty.
				if(curTime != null && !curTime.equals("")){
					try{
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(sdf.parse(retval[0].substring(0,10) + " " + retval[0].substring(11,19)).getTime());
						calendar.add(Calendar.MINUTE, Integer.valueOf(TZ));						
						tempStartStr = sdf.format(calendar.getTime());
					}catch (Exception e) {
						e.printStackTrace();
						tempStartStr = "";
					}
					flag = curTime.substring(0,8).replace(":", "") + tempStartStr.substring(11,19).replace(":", "");
				}
				try{
					Calendar calendar = Calendar.getInstance();
					// The end time is shifted by TZ for display, while progress is computed from
					// the unshifted retval[0] against the playback range.
					calendar.setTimeInMillis(sdf.parse(retval[1].substring(0,10) + " " + retval[1].substring(11,19)).getTime());
					calendar.add(Calendar.MINUTE, Integer.valueOf(TZ));
					String tempStr = sdf.format(calendar.getTime());
					
					setTotalTime(tempStartStr,tempStr);
					String startTime = playBack_StartTime.substring(0,10) + " " + playBack_StartTime.substring(11,19);
					String endTime = playBack_EndTime.substring(0,10) + " " + playBack_EndTime.substring(11,19);
					seekbar.setProgress(timeToProgress(startTime,endTime,retval[0]));
					probar.setProgress(timeToProgress(startTime,endTime,retval[0]));
					setcurrPlayTime(retval[0]);
					setProcessStatus("3");

				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 0x09:
			{
				ArrayList<HashMap<String, String>> iPCamList = null;
				iPCamList = (ArrayList<HashMap<String, String>>)msg.obj;
				Log.i("TAG","ipcamlist size:" + iPCamList.size());
				// Only the first camera entry is used: its TIMEZONE replaces TZ, the start and end
				// times are converted with it, and playback starts.
				if(iPCamList != null && iPCamList.size() > 0){
					HashMap<String,String> tempMap = iPCamList.get(0);
					TZ = tempMap.get("TIMEZONE");
					ID = tempMap.get("ID");
					playBack_StartTime = Util.dateMinUTCDate(playBack_StartTime,TZ);
					playBack_EndTime = Util.dateMinUTCDate(playBack_EndTime,TZ);
					Log.i("TAG","playBack_StartTime:" + playBack_StartTime + ",playBack_EndTime:" + playBack_EndTime + ",TZ:" + TZ + ",ID:" + ID);
					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					try {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(sdf.parse(playBack_StartTime.substring(0,10) + " " + playBack_StartTime.substring(11,19)).getTime());
						calendar.add(Calendar.MINUTE, Integer.valueOf(TZ));						
						String tempStr = sdf.format(calendar.getTime());
						Calendar calendar1 = Calendar.getInstance();
						calendar1.setTimeInMillis(sdf.parse(playBack_EndTime.substring(0,10) + " " + playBack_EndTime.substring(11,19)).getTime());
						calendar1.add(Calendar.MINUTE, Integer.valueOf(TZ));						
						String tempStr1 = sdf.format(calendar1.getTime());							
						setTotalTime(tempStr,tempStr1);
					} catch (Exception e) {					
					}
					playBack();
				}
				break;
			}
			case 10:
			{
				String datas = (String)msg.obj;
				Log.i("TAG","datas:" + datas);
				if(datas != null && !datas.equals("")){
					try{
						JSONArray jsonAry = new JSONArray(datas);
						if(jsonAry.length() > 0){
							Log.i("TAG","jsonAry.length():" + jsonAry.length());
							aryGPS_Data.clear();
							/**Sort Start*/
							ArrayList<String> aryTime = new ArrayList<String>();
							for(int i=0; i<jsonAry.length(); i++){
								JSONObject jsonOBJ = jsonAry.getJSONObject(i);
								aryTime.add(jsonOBJ.getString("time"));
							}
							if(aryTime != null && aryTime.size() > 0){
								Collections.sort(aryTime);
								for(int aC=0; aC<aryTime.size(); aC++){
									String ctime = aryTime.get(aC);
									for(int i=0; i<jsonAry.length(); i++){
										JSONObject jsonOBJ = jsonAry.getJSONObject(i);
										String time = jsonOBJ.getString("time");

										if(time.equals(ctime)){
											HashMap<String,String> tempMap = new HashMap<String,String>();
											tempMap.put("LAT", jsonOBJ.getString("lat"));
											tempMap.put("LNG", jsonOBJ.getString("lng"));
											tempMap.put("SPEED", jsonOBJ.getString("speed"));
											tempMap.put("DIR", jsonOBJ.getString("dir"));
											tempMap.put("TIME", jsonOBJ.getString("time"));
											aryGPS_Data.add(tempMap);
											break;
										}
									}

								}
							}
							/**Sort End*/
						}else{
							Log.i("TAG","jsonAry.length() = 0");
						}
					}catch(Exception ex){

					}
				}else{
					Log.i("TAG","datas is empty~~");
				}
				break;
			}
			case 13:
			{
				// gpsData[0] is the JSON and gpsData[1] the PBList index it belongs to; every
				// reply is cached, and only the current segment's data is parsed into aryGPS_Data,
				// on a separate thread.
				final String[] gpsData = (String[])msg.obj;
				if(gpsData != null){
					try{
						if(gpsData.length == 2){
							GPSDataAry.put(gpsData[1],gpsData[0]);
							if(gpsData[1].equals(PBListIndex)){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try{
											selectGPSAry = gpsData[0];
											setGPSData(selectGPSAry);
										}catch(Exception ex){
											
										}
									}
								}).start();
							}
						}
					}catch(Exception ex){
						
					}
				}
				Log.d(TAG,"");
				break;
			}
			default:
				break;
			}
		}
	};

	
	////////////////////////////////////////////////////////////////////////////////////////////
	/**Download Start*/

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// Fired when the "get" page starts a file download; DownloadTask then writes the URL's
			// content to savePathFileName.
			Log.i("TAG", "MyWebViewDownLoadListener 001:" + url + "," + contentLength);
			try {
				downloadTask = new DownloadTask();
				downloadTask.execute(url,savePathFileName);
	        } catch (Exception e) {
	        	e.printStackTrace();
	            Log.e("TAG", "onDownloadStart:" + e.getMessage());
	        }
		}
	}
	
	private DownloadTask downloadTask = null;
	/**
	 * onPreExecute reports start (1), doInBackground copies the stream and reports failure (3)
	 * itself, and onPostExecute reports success (2); all reports go through downloadHandler. A
	 * cancelled task skips onPostExecute.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Void> {
		private String sUrl;
		private String destPath;
		boolean isOK = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("TAG","開始下載");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "";
			downloadHandler.sendMessage(msg);
		}

		@Override
		protected Void doInBackground(String... args) {
			sUrl = args[0];
			destPath = args[1];

			HttpURLConnection conn = null;

			try {
				URL url = new URL(sUrl);
				conn = (HttpURLConnection) url.openConnection();
				// Connect and read each give up after 15 s, which ends in the failure message.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				InputStream stream = conn.getInputStream();
				OutputStream output = new FileOutputStream(destPath);

				byte[] buffer = new byte[10240];
				int len = 0;
				while ((len = stream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				stream.close();
				output.close();
				isOK = true;
				//keep the finished state for 100 ms
				Thread.sleep(100);
			} catch (Exception e) {
				isOK = false;
			}

			if (conn != null) {
				conn.disconnect();
			}
			
			if(!isOK){
				Message msg = new Message();
				msg.what = 3;
				msg.obj = "";
				downloadHandler.sendMessage(msg);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d("TAG","下載完成");
			if(isOK){
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "";
				downloadHandler.sendMessage(msg);
			}
		}

	}
	
	/**
	 * Bound to the main looper so doInBackground can send to it and the dialogs and toasts run on
	 * the UI thread.
	 */
	private Handler downloadHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// The message is only shown while a progress dialog exists.
				if (progdialog == null) return;
				String strMessageTitle = getResources().getText(R.string.alert_msg10).toString();
				if(spnDialogCH_Pos == 0){
					strMessageTitle = getResources().getText(R.string.channel).toString()+String.valueOf(currDownloadCH)+getResources().getText(R.string.alert_msg10).toString();
				}
				progdialog.setMessage(strMessageTitle);
				break;
			case 2:
				if(savePathFileName != null && !savePathFileName.equals("")){
					try{
						File ResultSDFileName = new File(savePathFileName);

						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ ResultSDFileName.getAbsolutePath())));
						Log.i("TAG", "sendBroadcast 001:" + ResultSDFileName.getAbsolutePath());
					}catch(Exception ex){

					}					
				}
				
				boolean mIsShowOK = true;
				
				// In "all channels" mode the next channel starts here; the toast and dialog
				// dismissal wait for the last channel.
				if(spnDialogCH_Pos == 0){
					if(currDownloadCH < Integer.valueOf(playBack_TOT_CH).intValue()){
						currDownloadCH++;
						downloadProcess(currDownloadCH);
						mIsShowOK = false;
					}else{
						mIsShowOK = true;
					}
				}
				
				if(mIsShowOK){
					if(progdialog != null){
						progdialog.dismiss();
						progdialog = null;
					}
					Toast.makeText(playBackActivity.this, getResources().getString(R.string.alert_msg11), Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				if(spnDialogCH_Pos == 0){
					String strMessage1 = getResources().getText(R.string.channel).toString()+String.valueOf(currDownloadCH)+getResources().getText(R.string.alert_msg_sd1).toString();
					Toast.makeText(playBackActivity.this, strMessage1, Toast.LENGTH_LONG).show();
					
					// After a failed channel the next is tried only while downloading is still on;
					// otherwise everything stops.
					if(currDownloadCH < Integer.valueOf(playBack_TOT_CH).intValue() && isDownloading){
						currDownloadCH++;
						downloadProcess(currDownloadCH);
					}else{
						stopDownLoad();
					}
				}else{
					String strMessage1 = getResources().getText(R.string.alert_msg_sd1).toString();
					Toast.makeText(playBackActivity.this, strMessage1, Toast.LENGTH_LONG).show();
					stopDownLoad();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Parses a GPS JSON array into aryGPS_Data in ascending time order, with the same sort and
	 * duplicate rules as message 10; an empty or null string leaves the list untouched.
	 */
	private void setGPSData(String GPSData){
		if(GPSData != null && !GPSData.equals("")){
			try{
				JSONArray jsonAry = new JSONArray(GPSData);
				if(jsonAry.length() > 0){
					Log.i("TAG","GPS jsonAry.length():" + jsonAry.length());
					aryGPS_Data.clear();
					/**Sort Start*/
					ArrayList<String> aryTime = new ArrayList<String>();
					for(int i=0; i<jsonAry.length(); i++){
						JSONObject jsonOBJ = jsonAry.getJSONObject(i);
						aryTime.add(jsonOBJ.getString("time"));
					}
					if(aryTime != null && aryTime.size() > 0){
						Collections.sort(aryTime);
						for(int aC=0; aC<aryTime.size(); aC++){
							String ctime = aryTime.get(aC);
							for(int i=0; i<jsonAry.length(); i++){
								JSONObject jsonOBJ = jsonAry.getJSONObject(i);
								String time = jsonOBJ.getString("time");

								if(time.equals(ctime)){
									HashMap<String,String> tempMap = new HashMap<String,String>();
									tempMap.put("LAT", jsonOBJ.getString("lat"));
									tempMap.put("LNG", jsonOBJ.getString("lng"));
									tempMap.put("SPEED", jsonOBJ.getString("speed"));
									tempMap.put("DIR", jsonOBJ.getString("dir"));
									tempMap.put("TIME", jsonOBJ.getString("time"));
									aryGPS_Data.add(tempMap);
									break;
								}
							}

						}
					}
					/**Sort End*/
				}else{
					Log.i("TAG","jsonAry.length() = 0");
				}
			}catch(Exception ex){

			}
		}else{
			Log.i("TAG","datas is empty~~");
		}
	}
	/**
	 * Loads the "ask" URL in the WebView and polls its page until the server reports the result;
	 * the download itself is started by the "get" page through MyWebViewDownLoadListener.
	 */
	private void DownloadForWebView(String URL){
		myWebView.setWebChromeClient(new WebChromeClient() {});
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
	    myWebView.setDownloadListener(new MyWebViewDownLoadListener());
	    myWebView.setWebViewClient( new WebViewClient() {
	    	@Override
	        public void onPageFinished(WebView view, final String sUrl) {
	            super.onPageFinished(view, sUrl);
	            // Handles the requested URL, and any non-https URL, such as a retry or the "get"
	            // page, only while a download is running.
	            if(sUrl.equals(URL) || sUrl.indexOf("https") < 0){
	            	if(isDownloading){
	            		view.evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML;",new ValueCallback<String>(){
		        			@Override
		        			public void onReceiveValue(String value) {
		        				// evaluateJavascript gives "null" when there is no document yet,
		        				// so the page is loaded again.
		        				if(value.equals("null")){
		        					Log.d("TAG","onReceiveValue null");
		        					myWebView.loadUrl(sUrl);
		        				}else{
		        					if(isDownloading && sUrl.indexOf("ask") > 0){
		    	        				// The value comes back JSON-encoded and starts with a
		    	        				// quote, so a found marker always has an index above 0. A
		    	        				// fail marker retries after 200 ms, OK switches to the
		    	        				// "get" URL, and anything else, still handling, retries
		    	        				// after 1 s.
		    	        				if(value.indexOf(DOWNLOAD_RESULT_BACKUP_FAIL) > 0 || value.indexOf(DOWNLOAD_RESULT_CREATE_FAIL) > 0){
		    	        					Log.d("TAG","onReceiveValue " + DOWNLOAD_RESULT_BACKUP_FAIL);
		    		        				reTryWebUrl(sUrl,200);
		    		        			}else if(value.indexOf(DOWNLOAD_RESULT_DOWNLOAD_OK) > 0){
		    		        				Log.d("TAG","onReceiveValue " + DOWNLOAD_RESULT_DOWNLOAD_OK);
		    		        				// Replaces every "ask" in the URL, turning
		    		        				// type=lopbmp4ask into lopbmp4get.
		    		        				String tempUrl = sUrl.replace("ask", "get");
		    		        				myWebView.loadUrl(tempUrl);
		    		        			}else{
		    		        				reTryWebUrl(sUrl,1000);
		    		        			}
		    	        			}else if(sUrl.indexOf("get") > 0){
		    	        				Log.d("TAG","onReceiveValue isDownloading && sUrl.indexOf(\"get\")");
		    	        				myWebView.loadUrl(sUrl);
		    	        			}
		        				}	        		
		        			}
	        			});
	            	}
	            }else if(isDownloading){	            	
	            	Log.i("TAG","WebDownloadActivity onPageFinished playSDVideo_GMS Https");
	            }
	        }	
	        
	    	@Override
	        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
	    		Log.d("TAG","onReceivedError 加載錯誤");
	        }

	    	@Override
	        public void onReceivedSslError(WebView view, SslErrorHandler mHandler, SslError error) {
	    		// Leaves the choice to the user: continue proceeds with the load, while cancel or
	    		// the back key abandons it.
	    		Log.e("","sslError:"+error.toString());
	            AlertDialog.Builder builder = new AlertDialog.Builder(playBackActivity.this);
	            builder.setMessage(getResources().getString(R.string.ssl_err_01));
	            builder.setPositiveButton(getResources().getString(R.string.ssl_err_continue), new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface arg0, int arg1) {
	                    mHandler.proceed();
	                }
	            });
	            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    mHandler.cancel();
	                }
	            });
	            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	                    if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
	                        mHandler.cancel();
	                        arg0.dismiss();
	                        return true;
	                    }
	                    return false;
	                }
	            });
	            final AlertDialog dialog = builder.create();
	            dialog.show();
	        }
	    } );
	    // Safe browsing can only be set from API level 26.
	    if (android.os.Build.VERSION.SDK_INT >= 26) {
	    	myWebView.getSettings().setSafeBrowsingEnabled(true);
	    	
	    }
	    
	    myWebView.loadUrl(URL);
	}
	
	/**
	 * Builds the download dialog: three durations that downloadProcess turns into 60, 120 or 180
	 * minutes, and a channel list of "all" followed by one entry per channel up to eight. The
	 * start time defaults to the HH:mm of the playback start and is kept between dialogs.
	 */
	private void dialogShow(){
		AlertDialog.Builder builder = new AlertDialog.Builder(playBackActivity.this);
		LayoutInflater li = LayoutInflater.from(playBackActivity.this);
		View dialogView = li.inflate(R.layout.download_dialog, null);
		
		btnDialogTime = (Button)dialogView.findViewById(R.id.btnDownloadTime);
		btnDialogDownload = (Button)dialogView.findViewById(R.id.btnDownloadConfirm);
		btnDialogCancel = (Button)dialogView.findViewById(R.id.btnDownloadCancel);
		
		spnDialogDuration = (Spinner)dialogView.findViewById(R.id.spnDownloadDuration);
		spnDialogCH = (Spinner)dialogView.findViewById(R.id.spnDownloadCH);
		
		DurationDatas = new ArrayList<String>();
		DurationDatas.add(getResources().getString(R.string.duration03));
		DurationDatas.add(getResources().getString(R.string.duration04));
		DurationDatas.add(getResources().getString(R.string.duration05));
		
		ArrayAdapter<String> adapterDuration = new ArrayAdapter<String>(playBackActivity.this, R.layout.small_spin_text_size_01, DurationDatas);
		adapterDuration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDialogDuration.setAdapter(adapterDuration);
		spnDialogDuration.setSelection(0);
		
		CHDatas = new ArrayList<String>();
		CHDatas.add(getResources().getString(R.string.DownloadALLCH));
		for(int i=0; i<Integer.valueOf(playBack_TOT_CH).intValue(); i++){
			if(i == 0){
				CHDatas.add(getResources().getString(R.string.DownloadCH1));
			}else if(i == 1){
				CHDatas.add(getResources().getString(R.string.DownloadCH2));
			}else if(i == 2){
				CHDatas.add(getResources().getString(R.string.DownloadCH3));
			}else if(i == 3){
				CHDatas.add(getResources().getString(R.string.DownloadCH4));
			}else if(i == 4){
				CHDatas.add(getResources().getString(R.string.DownloadCH5));
			}else if(i == 5){
				CHDatas.add(getResources().getString(R.string.DownloadCH6));
			}else if(i == 6){
				CHDatas.add(getResources().getString(R.string.DownloadCH7));
			}else if(i == 7){
				CHDatas.add(getResources().getString(R.string.DownloadCH8));
			}
		}
		
		
		ArrayAdapter<String> adapterCH = new ArrayAdapter<String>(playBackActivity.this, R.layout.small_spin_text_size_01, CHDatas);
		adapterCH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDialogCH.setAdapter(adapterCH);
		spnDialogCH.setSelection(0);
		
		// Selections reset on each opening, so "all channels" starts again from channel 1.
		spnDialogDuration_Pos = 0;
		spnDialogCH_Pos = 0;
		currDownloadCH = 1;
		
		if(!DownloadStartTime.equals("")){
			btnDialogTime.setText(DownloadStartTime);
		}else{
			btnDialogTime.setText(playBack_StartTime.substring(11,16));
			DownloadStartTime = playBack_StartTime.substring(11,16);
		}
		
		
		Log.i("TAG", "dialogShow 001");
		final Dialog dialog = builder.create();
		dialog.show();
		// The custom view is set on the window after show, replacing the builder's empty content.
		dialog.getWindow().setContentView(dialogView);
		
		spnDialogCH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				spnDialogCH_Pos=position;
				Log.i("TAG", "002 spnDialogCH_Pos onItemSelected:" + position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spnDialogDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				spnDialogDuration_Pos = position;
				Log.i("TAG", "002 spnDialogDuration onItemSelected:" + position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		btnDialogTime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String tempTime = btnDialogTime.getText().toString();
				// The picker starts from the "HH:mm" text on the button.
				TimePickerDialog dialogV = new TimePickerDialog(playBackActivity.this, 
						mTimeSetListenerStart, 
						Integer.valueOf(tempTime.substring(0, 2)).intValue(), 
						Integer.valueOf(tempTime.substring(3,5)).intValue(), true);
				dialogV.setTitle(getResources().getString(R.string.PlayBackPlayTimePickerStartTitle));
				dialogV.setMessage(null);
				dialogV.setIcon(android.R.drawable.ic_dialog_info);
				dialogV.setCancelable(false);
				dialogV.show();
			}
		});
		btnDialogDownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Start DownLoad
				dialog.dismiss();
				
				Log.i("TAG", "btnDialogDownload.setOnClickListener");
				btnStatus = "S";
				btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
				setProcessStatus("4");
				// Playback is stopped so the streams do not compete with the download.
				stopVideo();
				progdialog = new ProgressDialog(playBackActivity.this);
				progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progdialog.setMessage("");
				progdialog.setCanceledOnTouchOutside(false);
				progdialog.show();
				
				isDownloading = true;
				
				// A channel position above 0 is the channel number itself; position 0 starts the
				// "all channels" chain at 1.
				if(spnDialogCH_Pos > 0){
					downloadProcess(spnDialogCH_Pos);
				}else{
					downloadProcess(1);
				}			
			}
		});
		btnDialogCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Log.i("TAG", "dialogShow 002");
	}
	
	/**
	 * Prepares and starts one channel's download: it picks the duration, builds the start time,
	 * the file name vehicle_yyyy_MM_dd_HH_mm_ch.mp4 and the "ask" URL with hashed password,
	 * deletes any old file at that path, then hands the URL to DownloadForWebView.
	 */
	private void downloadProcess(int ch){
		if(progdialog != null){
			String strMessage = getResources().getText(R.string.PlayBackAction1).toString();
			if(spnDialogCH_Pos == 0){
				strMessage = getResources().getText(R.string.channel).toString()+String.valueOf(ch)+getResources().getText(R.string.PlayBackAction1).toString();
			}
			progdialog.setMessage(strMessage);
		}		
		
		int offset_Minute = 0;
		if(spnDialogDuration_Pos == 0){
			offset_Minute = 60;
		}else if(spnDialogDuration_Pos == 1){
			offset_Minute = 60*2;
		}else if(spnDialogDuration_Pos == 2){
			offset_Minute = 60*3;
		}
		
		String currHourAndMin = playBack_StartTime.substring(11,16);
		String offset_Second = "00";
		
		// When the chosen minute is the playback start's minute, its seconds are kept so the
		// download begins exactly at the start; any other minute begins at :00.
		if(DownloadStartTime.equals(currHourAndMin)){
			offset_Second = playBack_StartTime.substring(17,19);
		}
		
		String timeZone = Util.getCurrentTimeZone();
		// Date of the playback, the chosen time and seconds, plus Util.getCurrentTimeZone, are
		// turned into the spbtime value by Util.sDateToTimestamp.
		String spbTime = playBack_StartTime.substring(0,10)+"T"+DownloadStartTime + ":" + offset_Second + timeZone;
		Log.i("TAG", "btnDialogDownload.setOnClickListener 002-1:" + playBack_StartTime + "," + DownloadStartTime + "," + offset_Minute);
		String SDFileName = selectVehicleID + 
				"_" + playBack_StartTime.substring(0,4) + 
				"_" + playBack_StartTime.substring(5,7) + 
				"_" + playBack_StartTime.substring(8,10) + 
				"_" + DownloadStartTime.substring(0,2) + 
				"_" + DownloadStartTime.substring(3,5) + 
				"_" + ch + 
				".mp4";
		Log.i("TAG", "btnDialogDownload.setOnClickListener 002:" + SDFileName);
		String domain = Util.USE_DOMAIN.toLowerCase().trim();        
		String password = "";
        
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			byte[] byteData = digest.digest(Password.trim().getBytes("utf8"));
			// BigInteger with signum 1 reads the 32 bytes as positive, and %064x pads to 64 hex
			// digits so leading zero bytes are kept; if hashing fails the password stays empty.
			password = String.format("%064x", new BigInteger(1, byteData)).toUpperCase();
		} catch (Exception e) {
		}
		String path = String.format("/web.cgi?type=lopbmp4ask&user=%s&password=%s&deviceid=%s&ch=%d&spbtime=%d&duration=%s", 
				Account, 
				password, 
				selectVehicleID, 
				ch,
				Util.sDateToTimestamp(spbTime), 
				offset_Minute);

		String fullURL = Util.USE_DOMAIN + ":" + Util.USE_DATA_STREAM_PORT + path;
		savePathFileName = Environment.getExternalStorageDirectory() + DownLoadSaveFolder + "/" + SDFileName;
		
    	Log.i("TAG","getExternalFilesDirs 000:" + savePathFileName);
		
		try{
    		File defaultFile = new File(savePathFileName);
    		// An existing file with the same name is removed so the new download does not mix with
    		// it.
    		if(defaultFile.exists()){
    			defaultFile.delete();
    		}  		
    		
    	}catch(Exception ex){
    		Log.d("TAG","delete:"+ex.getMessage());
    	}

	     String strSDCardOneAbsPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    Log.i("TAG","getExternalFilesDirs 001:" + strSDCardOneAbsPath);
	    if (Build.VERSION.SDK_INT >= 19) {
	    	
	     File[] externalCacheAry = this.getExternalFilesDirs("mounted");
	     for (final File externalForShow : externalCacheAry){
	    	 Log.i("TAG","getExternalFilesDirs 002:" + externalForShow.getPath());
	    	 Log.i("TAG","getExternalFilesDirs 003:" + externalForShow.getAbsolutePath());
		    	// The save folder is created, with parents, when an external files directory lies
		    	// on the primary storage root.
		    	if(externalForShow.getAbsolutePath().startsWith(strSDCardOneAbsPath)){
		    		Log.i("TAG","getExternalFilesDirs 004 true");
			    	File createFolder = new File(Environment.getExternalStorageDirectory() + DownLoadSaveFolder);
					if(!createFolder.exists()){
						Log.i("TAG","getExternalFilesDirs 004-1");
						createFolder.mkdirs();
					}
		    	}else{
		    		Log.i("TAG","getExternalFilesDirs 005 false");
		    	}
	     }
	    }
		DownloadForWebView(fullURL);
		
	}
	
	public void stopDownLoad() {
		// Cleared first so pending retries and page callbacks stop reloading the WebView.
		isDownloading = false;
		try{
			if(progdialog != null){
				progdialog.dismiss();
				progdialog = null;
			}
			if(downloadTask != null){
				downloadTask.cancel(true);	
				downloadTask = null;
			}			
			if(myWebView != null){
				myWebView.stopLoading();
			}
		}catch(Exception ex){
			
		}
	}
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerStart = new TimePickerDialog.OnTimeSetListener()
	{
	    @Override
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	    {
	    	
	    	String tmpHour = String.valueOf(hourOfDay);
	        String tmpMinute = String.valueOf(minute);
	        if(tmpHour.length() == 1) tmpHour = "0"+tmpHour;
	        if(tmpMinute.length() == 1) tmpMinute = "0"+tmpMinute;

	        // Times are compared as integers HHMM: with start 08:15 and end 09:30 the range is 815
	        // to 930, so 07:50 (750) is rejected and 09:00 (900) accepted.
	        int tempID = Integer.valueOf(playBack_StartTime.substring(11, 13) + playBack_StartTime.substring(14, 16));
	        int tempED = Integer.valueOf(playBack_EndTime.substring(11, 13) + playBack_EndTime.substring(14, 16));
	        int temp = Integer.valueOf(tmpHour + tmpMinute);
	        
	        Log.i("TAG", "onTimeSet:" + temp + "," + tempID + "," + tempED);
	        if(temp < tempID || temp > tempED){
	        	new AlertDialog.Builder(playBackActivity.this)
		      	.setCancelable(false)
		      	.setTitle(getResources().getString(R.string.error))
		      	.setMessage(getResources().getString(R.string.alert_msg14))
		      	.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() { 
		      		public void onClick(DialogInterface dialog, int whichButton) {}
				   }).show();
	        }else{
	        	btnDialogTime.setText(tmpHour+":"+tmpMinute);
	        	
	        	DownloadStartTime =  tmpHour + ":" + tmpMinute;
	        }
	    }
	};
	
	
    
    /**
     * Waits sTime ms on a separate thread, then reloads on the UI thread only if a download is
     * still running.
     */
    private void reTryWebUrl(final String sUrl,final int sTime){    	
    	new Thread(new Runnable() {	
			@Override
			public void run() {
				try{
					Thread.sleep(sTime);
				}catch(Exception ex){
					
				}				
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						if(isDownloading){
							Log.d("TAG","onReceiveValue runOnUiThread");
							myWebView.loadUrl(sUrl);
						}
					}
				});
			}
		}).start();
    }
    
    
    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into {"HH","mm","ss"}; a string without a space throws.
     */
    private String[] dateToTimeAry(String start){
    	return start.split(" ")[1].split(":");
    }
    private void RMOuterFrame(){
    	// A black 5 px stroke rectangle draws a frame around the timeline container.
    	ShapeDrawable sdDrawable = new ShapeDrawable(new RectShape());
    	sdDrawable.getPaint().setColor(Color.BLACK);
    	sdDrawable.getPaint().setStrokeWidth(5);
    	sdDrawable.getPaint().setStyle(Paint.Style.STROKE);
    	
    	llRMContainer.setBackground(sdDrawable);
    }
    /**
     * Each segment's start and end are converted with Util.tspToDate and split into hour, minute
     * and second for TimeScaleView.TimePart; entries that fail to convert are left out.
     */
    private void initRMCView(List<Map<String,String>> PBList){
    	List<TimeScaleView.TimePart> timeParts  = new ArrayList<TimeScaleView.TimePart>();
    	for(int i=0;i<PBList.size();i++){
    		try{
    			String[] startDate = dateToTimeAry(Util.tspToDate(PBList.get(i).get("start"), 0));
    			String[] endDate = dateToTimeAry(Util.tspToDate(PBList.get(i).get("end"), 0));
    			timeParts.add(new TimeScaleView.TimePart(Integer.valueOf(startDate[0]),Integer.valueOf(startDate[1]),Integer.valueOf(startDate[2]),
    					                  Integer.valueOf(endDate[0]) ,Integer.valueOf(endDate[1]) ,Integer.valueOf(endDate[2])));
    		}catch(Exception ex){
    			
    		}
    	}
    		timeScaleView.addTimePart(timeParts);
    }
    private void moveToTime(String[] time){
    	try{
    		// Seconds since midnight: 08:15:30 gives 8*3600 + 15*60 + 30 = 29730.
    		int current = Integer.valueOf(time[0])*60*60+Integer.valueOf(time[1])*60+Integer.valueOf(time[2]);
    		timeScaleView.reSetMoveDate(current);
    	}catch(Exception ex){
    		
    	}
    }
    /**
     * Same conversion as moveToTime, but through setInitMoveDate for the first positioning after
     * layout.
     */
    private void moveInitToTime(String[] time){
    	try{
    		int current = Integer.valueOf(time[0])*60*60+Integer.valueOf(time[1])*60+Integer.valueOf(time[2]);
    		timeScaleView.setInitMoveDate(current);
    	}catch(Exception ex){
    		
    	}
    } 
    /**
     * Starts the current segment's GPS fetch first, then one thread for every other segment; each
     * reply arrives as message 13 tagged with its index. A failure to start one fetch does not
     * stop the others.
     */
    private void getGPSData(List<Map<String,String>> PBList){
    	try{
    		String start = PBList.get(Integer.valueOf(PBListIndex)).get("start");
    		String end = PBList.get(Integer.valueOf(PBListIndex)).get("end");
    		GMS_GPS_Data_Thread gmsGPSDataTaskNew = new GMS_GPS_Data_Thread(
    															Account, Password, 
    															selectVehicleID, start, end,
    															Msg01Handler,PBListIndex);
    		gmsGPSDataTaskNew.start();
    	}catch(Exception ex){
    		
    	}
    	for(int i=0;i<PBList.size();i++){
    		try{
	    		String start = PBList.get(i).get("start");
	    		String end = PBList.get(i).get("end");
	    		if(!String.valueOf(i).equals(PBListIndex)){
	    		GMS_GPS_Data_Thread gmsGPSDataTask = new GMS_GPS_Data_Thread(
						Account, Password, 
						selectVehicleID, start, end,
						Msg01Handler,String.valueOf(i));
	    		gmsGPSDataTask.start();
	    		}
    		}catch(Exception ex){
    		}
    	}  	
    }
    /**
     * Finds the segment whose epoch range holds the stream time, bounds included; when it differs
     * from the current one, the index, start and end times, download start and track are switched
     * to it using cached GPS data. If segments overlap, the last match wins.
     */
    private void compareTime(List<Map<String,String>> PBList,String pStartTime){
    	for(int i = 0;i < PBList.size();i++){
    		try{
    			int start = Integer.valueOf(PBList.get(i).get("start"));
    			int end = Integer.valueOf(PBList.get(i).get("end"));
    			int now = Integer.valueOf(pStartTime);
    			if(now >= start && now <= end){
    				if(Integer.valueOf(PBListIndex) != i){
    					PBListIndex = String.valueOf(i);
    					selectGPSAry = GPSDataAry.get(PBListIndex);
    					playBack_StartTime = Util.tspToDate(String.valueOf(start), 0);
    					playBack_EndTime = Util.tspToDate(String.valueOf(end), 0);
    					DownloadStartTime = playBack_StartTime.substring(11,16);
    					gMap.clear();
    					points.clear();
    					setGPSData(selectGPSAry);
    				}
    			}
    			}catch(Exception ex){
    			
    		}
    	}
    }
    /**
     * Takes the first entry's start and the last entry's end as the day's bounds; an empty list
     * leaves both at "0".
     */
    private void setDayPlayTotalTime(List<Map<String,String>> PBList){
    	if(PBList.size() > 0){
    		dayPlayBack_StartTimeL = PBList.get(0).get("start");
    		if(PBList.size() > 1){
    			dayPlayBack_EndTimeL = PBList.get(PBList.size()-1).get("end");
    		}else{
    			dayPlayBack_EndTimeL = PBList.get(0).get("end");
    		}
    	}
    }
}
