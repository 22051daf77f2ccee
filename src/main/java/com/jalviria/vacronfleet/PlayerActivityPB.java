/*
 * Plays back recorded clips from up to eight camera channels side by side. In a track mode chosen
 * by the launching intent, it instead draws a vehicle's live position or its recorded stops on a
 * Google map. In playback, onCreate hands the intent's file names to getPBMP4URLThread, and the
 * result reaches Msg01Handler as message 3; the handler starts every view that has a URL and makes
 * the first loaded view among 1–4 the main one, whose play, pause and seek are copied to later
 * views. A handler loop posts runnablePB or runnableTrack every 3 s, and both feed mX, mY, vAngle
 * and vName into getTrackGPS, which redraws the marker and trail. Touches flip between pages of
 * four views, maximize a view on double tap and pinch-zoom it, while the download buttons fetch
 * cloud clips or request one-minute device clips, reporting progress back through Msg01Handler.
 */
package com.jalviria.vacronfleet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jalviria.vacronfleet.CustomVideoView.PlayPauseListener;
import com.jalviria.vacronfleet.FCM.FCM_Util;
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
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the main thread, the handler loop and the download
 * threads. The eight views and their per-channel arrays are addressed by a 1-based channel number
 * i whose array slot is i-1.
 */
public class PlayerActivityPB extends FragmentActivity implements OnMapReadyCallback{	
        /**
         * The eight playback surfaces. The swipe handling treats views 1–4 as page one and 5–8 as
         * page two, and only 1–4 can become the main view that drives the others.
         */
        private CustomVideoView vv01 = null;
        private CustomVideoView vv02 = null;
        private CustomVideoView vv03 = null;
        private CustomVideoView vv04 = null;
        private CustomVideoView vv05 = null;
        private CustomVideoView vv06 = null;
        private CustomVideoView vv07 = null;
        private CustomVideoView vv08 = null;

        Button btnBack = null;
        Button btnDownload = null;
        
        /**
         * Row and cell containers of the grid: setVideoViewUIMax collapses one row (llP01–llP04)
         * and one sibling cell (llP101–llP801) to zero weight to give a single view the whole
         * page.
         */
        private LinearLayout llP01=null;
        private LinearLayout llP02=null;
        private LinearLayout llP101=null;
        private LinearLayout llP201=null;
        private LinearLayout llP301=null;
        private LinearLayout llP401=null;
        private LinearLayout llA01=null;
        private LinearLayout llA02=null;
        private FrameLayout flmedia=null;
        private LinearLayout llA03=null;
        private LinearLayout llP03=null;
        private LinearLayout llP04=null;
        private LinearLayout llP501=null;
        private LinearLayout llP601=null;
        private LinearLayout llP701=null;
        private LinearLayout llP801=null;
        /**
         * RR01–RR08 wrap the eight views; setRelativeLayoutToMin shrinks a cell to 2×2 px to hide
         * it and setRelativeLayoutToDefault makes every cell fill its parent again.
         */
        private RelativeLayout RR01=null;
        private RelativeLayout RR02=null;
        private RelativeLayout RR03=null;
        private RelativeLayout RR04=null;
        private RelativeLayout RR05=null;
        private RelativeLayout RR06=null;
        private RelativeLayout RR07=null;
        private RelativeLayout RR08=null;
        private TextView tvPlayTitle=null;
        private TextView tvAddress=null;
        private TextView tvConnect01=null;
        private TextView tvConnect02=null;
        private TextView tvConnect03=null;
        private TextView tvConnect04=null;
        /**
         * A single controller shared by whichever view becomes main; onCreate overrides its hide()
         * with an empty body, so once shown it stays on screen.
         */
        private MediaController mController = null;
        private ProgressDialog progdialog = null;
        
        //GPS 定時傳入
        private Timer m_GetGPSTimer = null;
        private TimerTask mGetGPSReconnectTask = null;
        private Timer mGetGPSReconnectTimer = null;
        
        /**
         * Index into the split strGPS entries that runnablePB consumes next; playback only moves
         * it forward, and the main view's seek listener re-aims it.
         */
        int Gindex = 0;//GPS資料作用順序

        //攝影機連結時, 有可能需要做部份的設定
        Boolean isTrack = false;
        Boolean isPB = false;
        String[] url = new String[8];
        String ch = "";
        String deviceID = "";
        int singleCH = 0;
        //手機video檔的URL
        String pburl = "";
        String pburl2 = "";
        String pburl3 = "";
        String pburl4 = "";
        String pburl5 = "";
        String pburl6 = "";
        String pburl7 = "";
        String pburl8 = "";
        //播放的 CH
        String[] PBisPlaying = new String[8];
        
        /**
         * Text used as the marker title in track mode; runnableTrack copies it from
         * MainActivity.addr on every tick that has a position.
         */
        String addr = "";
        
        boolean[] isPlaying = new boolean[]{false,false,false,false};
        int[] currPosition= new int[]{0,0,0,0};
        //檢查Google服務是否安裝
        boolean isPlayServiceNotMatch=false;
        
        //處理Runabble使用
        private Handler handler = new Handler();
        
        /**
         * Cloud download menu built in getMP4Process: entry 0 is the "all" item, entries 1..ch are
         * channels and the last is Cancel, so an index maps straight to pburl, pburl2 and so on.
         */
        ArrayList<String> channel_list = new ArrayList<String>();//SelectChann dialog
        //播放聲音
        int playAudioCH=1;
        
       /**
        * Time in milliseconds of each view's last ACTION_UP; a second up on the same view within
        * 300 ms counts as a double tap.
        */
       long[] onClickTime = new long[8];//點兩下判斷用
      
       /**
        * Swipe state: move is set by any ACTION_MOVE that is not a pinch, and downX and upX are
        * the raw screen x positions where the gesture starts and ends.
        */
       boolean move = false;
       float upX = -1;
       float downX = -1;
       /**
        * 1 while views 1–4 are shown, 2 while views 5–8 are; each qualifying swipe toggles it.
        */
       int page = 1;//頁數
       String[] fileName_h264= new String[8];//超鏈結播放
       
       /**
        * Channel number (1–4) of the view whose position runnablePB reads and whose controller and
        * seeks drive the rest; it stays 1 when none of the first four URLs is set.
        */
       int MainVideoView = 1;		
       
       //Google Map
        GoogleMap gMap;
        /**
         * points and path receive the same positions in getTrackGPS; the trail polyline and the
         * start marker are both taken from points.
         */
        ArrayList<LatLng> points;
        MarkerOptions marker, sMarker;
        LatLng start, mPos;
        List<LatLng> path;
        /**
         * mX holds the latitude and mY the longitude of the newest position; runnablePB or
         * runnableTrack sets them before each getTrackGPS call.
         */
        double mX, mY, pX, pY; // 最近位置 / 上一個位置
        /**
         * Heading in degrees; getTrackGPS uses it to choose one of sixteen arrow icons.
         */
        double vAngle;
        String vName,strGPS;
        int isVehicle;
        int posX, posY;
        
        HorizontalScrollView  hScrollView1, hScrollView2, hScrollView3, hScrollView4, hScrollView5, hScrollView6, hScrollView7, hScrollView8;
        ScrollView  scrollView1, scrollView2, scrollView3, scrollView4, scrollView5, scrollView6, scrollView7, scrollView8;
       
        private DataTransferActivity dataTrans;
        ProgressDialog pDialogGetGPS;
        LinearLayout ll_total_km;
        TextView tv_total_km;
        /**
         * onResume sets this after its first run, so any later resume finishes the activity
         * instead of showing it again.
         */
        boolean isResumeAgain=false;
        boolean isStay=false;
        /**
         * True when both screen dimensions are at least 1070 px; mark_Stay_Data then draws taller
         * stop labels with bigger text.
         */
        boolean isOver1080P=false;
        
        //下載 SD
        Dialog dialogDownloadSD;
        /**
         * The inflated dialog view is kept and reused, so showSelectTypeDialog looks up its list,
         * radio group and buttons on every show.
         */
        View view_DownloadSD;
        Button btnDownload_SD;
        /**
         * Device-storage download menu: channels 1..ch followed by Cancel, with no "all" entry. An
         * index is therefore a 0-based fileName_h264 slot, and the Cancel index equals ch.
         */
        ArrayList<String> channel_list_SD = new ArrayList<String>();
        
        /**
         * Account and password from the intent, set to "" when absent; downloadSD sends them
         * through getSessionID to obtain a session id.
         */
        String ACC="",PWD="";

        
        /**
         * Binds every view, then branches on the intent. Track mode hides the video area and
         * enlarges the map; playback mode prepares the storage dialog and starts the URL lookup.
         * The map is requested asynchronously in both modes, so gMap stays null until onMapReady
         * runs.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) { 
        	super.onCreate(savedInstanceState);
        	// Window features must be requested before setContentView adds content, so this call
        	// has to precede it.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.activity_player_pb);
            // Registers this screen with FCM_Util; onResume repeats the registration each time the
            // screen comes back.
            FCM_Util.CurrentActivityType="PB";
            FCM_Util.CurrentActivity=this;
            vv01 = (CustomVideoView)findViewById(R.id.vv01);
            vv02 = (CustomVideoView)findViewById(R.id.vv02);
            vv03 = (CustomVideoView)findViewById(R.id.vv03);
            vv04 = (CustomVideoView)findViewById(R.id.vv04);
            vv05 = (CustomVideoView)findViewById(R.id.vv05);
            vv06 = (CustomVideoView)findViewById(R.id.vv06);
            vv07 = (CustomVideoView)findViewById(R.id.vv07);
            vv08 = (CustomVideoView)findViewById(R.id.vv08);
            flmedia=(FrameLayout)findViewById(R.id.flmedia);
    		llA01 = (LinearLayout)findViewById(R.id.llA01);
    		llA02 = (LinearLayout)findViewById(R.id.llA02);
    		llA03 = (LinearLayout)findViewById(R.id.llA03);
    		llP01 = (LinearLayout)findViewById(R.id.llP01);
    		llP02 = (LinearLayout)findViewById(R.id.llP02);
    		llP03 = (LinearLayout)findViewById(R.id.llP03);
    		llP04 = (LinearLayout)findViewById(R.id.llP04);
            llP101 = (LinearLayout)findViewById(R.id.llP101);
            llP201 = (LinearLayout)findViewById(R.id.llP201);
            llP301 = (LinearLayout)findViewById(R.id.llP301);
            llP401 = (LinearLayout)findViewById(R.id.llP401);
            llP501 = (LinearLayout)findViewById(R.id.llP501);
            llP601 = (LinearLayout)findViewById(R.id.llP601);
            llP701 = (LinearLayout)findViewById(R.id.llP701);
            llP801 = (LinearLayout)findViewById(R.id.llP801);
    		
            RR01 = (RelativeLayout)findViewById(R.id.RR01);
            RR02 = (RelativeLayout)findViewById(R.id.RR02);
            RR03 = (RelativeLayout)findViewById(R.id.RR03);
            RR04 = (RelativeLayout)findViewById(R.id.RR04);
            RR05 = (RelativeLayout)findViewById(R.id.RR05);
            RR06 = (RelativeLayout)findViewById(R.id.RR06);
            RR07 = (RelativeLayout)findViewById(R.id.RR07);
            RR08 = (RelativeLayout)findViewById(R.id.RR08);

    		tvPlayTitle=(TextView)findViewById(R.id.tvPlayTitle);
    		tvAddress=(TextView)findViewById(R.id.tvAddress);
    		tvConnect01 = (TextView)findViewById(R.id.tvConnect01);
    		tvConnect02 = (TextView)findViewById(R.id.tvConnect02);
    		tvConnect03 = (TextView)findViewById(R.id.tvConnect03);
    		tvConnect04 = (TextView)findViewById(R.id.tvConnect04);
    		
    		btnBack = (Button)findViewById(R.id.btnBack);
    		btnDownload = (Button)findViewById(R.id.btnDownload);
    		btnDownload_SD = (Button)findViewById(R.id.btnDownload_sd);

    		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
    		hScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
    		scrollView2 = (ScrollView) findViewById(R.id.scrollView2);
    		hScrollView2 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView2);
    		scrollView3 = (ScrollView) findViewById(R.id.scrollView3);
    		hScrollView3 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView3);
    		scrollView4 = (ScrollView) findViewById(R.id.scrollView4);
    		hScrollView4 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView4);
    		
    		scrollView5 = (ScrollView) findViewById(R.id.scrollView5);
    		hScrollView5 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView5);
    		scrollView6 = (ScrollView) findViewById(R.id.scrollView6);
    		hScrollView6 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView6);
    		scrollView7 = (ScrollView) findViewById(R.id.scrollView7);
    		hScrollView7 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView7);
    		scrollView8 = (ScrollView) findViewById(R.id.scrollView8);
    		hScrollView8 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView8);
    		
    		ll_total_km=(LinearLayout)findViewById(R.id.ll_total_km);
    		
    		tv_total_km=(TextView)findViewById(R.id.tv_total_km);
    		
    		//load UrlArray
			for(int i=0; i<8; i++){
				// Fills the per-channel arrays with "" and 0 so that later equals("Y") checks and
				// double-tap time differences never meet null. PBisPlaying slots stay "" for
				// channels that get no URL.
				url[i]="";
				PBisPlaying[i]="";
				onClickTime[i]=0;
				fileName_h264[i] = "";
			}
			
			// Button and touch listeners are attached in both modes, before the intent is read.
			buttonSetting();

			// Without extras neither mode is set up: isTrack stays false, no map is requested, no
			// controller is made, and runnablePB polls with strGPS still null.
			Bundle bundle=this.getIntent().getExtras();
			if(bundle!=null){
				// The intent must carry istrack, isPB and isSTAY. Each is compared with "Y"
				// ignoring case, and a missing key makes the call fail on null.
				isTrack = bundle.getString("istrack").equalsIgnoreCase("Y");			
				deviceID = bundle.getString("deviceid");			
				isPB = bundle.getString("isPB").equalsIgnoreCase("Y");	
				isStay = bundle.getString("isSTAY").equalsIgnoreCase("Y");
				ACC=bundle.getString("ACC");
				if(ACC==null)ACC="";
				PWD=bundle.getString("PWD");
				if(PWD==null)PWD="";
				
				// Track mode: the video area, address line and both download buttons are hidden,
				// leaving the title and the map.
				if(isTrack){
					tvPlayTitle.setText(deviceID);
					llA01.setVisibility(View.GONE); 
					llA03.setVisibility(View.GONE); 
					flmedia.setVisibility(View.GONE); 
					tvAddress.setVisibility(View.GONE); 
					btnDownload.setVisibility(View.INVISIBLE); 
					btnDownload_SD.setVisibility(View.INVISIBLE); 
					
					// Total mileage comes from TOT_DISTANCE in the last GPS_Data record. For
					// example, "120" parses to 120.0 and shows as the label followed by "120.0
					// km"; a value that does not parse is dropped by the empty catch after the row
					// is already visible.
					if(Util.GPS_Data!=null && Util.GPS_Data.size()>0){
						String tot_km=Util.GPS_Data.get(Util.GPS_Data.size()-1).get("TOT_DISTANCE");
						if(tot_km!=null && !tot_km.equals("")){
							try{
								ll_total_km.setVisibility(View.VISIBLE); 
								double total=Double.valueOf(tot_km);
								String tot=getString(R.string.total_mileage)+String.valueOf(total)+" km";
								tv_total_km.setText(tot);
							}catch(Exception e){}
						}
					}
					
					//map full screen
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					// Weight 12 lets the map container take the space freed by the hidden video
					// area.
					lp.weight=12f;
					llA02.setLayoutParams(lp);
				}else{
				    //初始化, 準備要顯示到手機上的【完成】＆【取消】按鈕
					initUI_SD();
					
	                // Playback mode: the title becomes the playback caption, and the storage menu
	                // and connecting labels are prepared before the lookup starts.
	                tvPlayTitle.setText(getResources().getText(R.string.pbmonitor).toString());
	                // Any of the eight names may be null when its extra is absent;
	                // showSelectTypeDialog checks for that before parsing.
	                fileName_h264[0] = bundle.getString("liveurl");
	        		fileName_h264[1] = bundle.getString("liveurl2");
	        		fileName_h264[2] = bundle.getString("liveurl3");
	        		fileName_h264[3] = bundle.getString("liveurl4");
	        		fileName_h264[4] = bundle.getString("liveurl5");
	        		fileName_h264[5] = bundle.getString("liveurl6");
	        		fileName_h264[6] = bundle.getString("liveurl7");
	        		fileName_h264[7] = bundle.getString("liveurl8");
	        		// ch falls back to "1" when missing; everything later parses it with
	        		// Integer.valueOf, so it must hold a number.
	        		try{this.ch = bundle.getString("ch");}catch(Exception e){}
	        		if(ch==null || ch.equals("")){
	        			ch="1";
	        		}
	        		// For example, ch = "3" gives Channel 1, Channel 2 and Channel 3, with Cancel
	        		// then appended at index 3.
	        		if(ch!=null && !ch.equals("") && Integer.valueOf(ch) >0){//有幾組push就有幾個channel
						channel_list_SD.clear();
	        			for(int i=0; i<Integer.valueOf(ch);i++){
	        				channel_list_SD.add(getString(R.string.channel)+" "+ (i+1));
	        			}
	        			
	        		}
	        		channel_list_SD.add(getString(R.string.cancel));
	                
	        		// The address line is collapsed to zero size in playback mode; message 1 can
	        		// still set its text.
	        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
	        		tvAddress.setLayoutParams(lp);
	        		
	        		// Shows the connecting text on the first min(ch, 4) labels; each label is
	        		// cleared and hidden when its view reports prepared.
	        		if(Integer.valueOf(ch)>=4){
	        			tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
	            		tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
	            		tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
	        			tvConnect04.setText(getResources().getText(R.string.alert_msg07).toString());
	        		}else if(Integer.valueOf(ch)>=3){
	        			tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
	            		tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
	            		tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
	        		}else if(Integer.valueOf(ch)>=2){
	        			tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
	            		tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
	        		}else if(Integer.valueOf(ch)>=1){
	        			tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
	        		}
	        		
	        		//取得組 url to Array		取得影像超連結
	        		getPBMP4URLThread pbUrlThread = new getPBMP4URLThread(fileName_h264, Msg01Handler,ACC,PWD);
	        		// The lookup runs off the main thread; Msg01Handler case 3 consumes its result
	        		// as a map holding GPS_DATA and MP4_URL.
	        		pbUrlThread.start();
				}
				

				// Fresh lists of drawn positions; the seek listeners clear them again so the trail
				// restarts after a jump.
				points = new ArrayList<LatLng>();	// 宣告座標陣列
				points.clear();	
				path = new ArrayList<LatLng>();	// 宣告軌跡陣列
				path.clear();   
				
	    		// The map arrives later in onMapReady. Until then gMap is null, and the drawing
	    		// runnables run inside try blocks that catch the failure.
	    		SupportMapFragment mapFragment=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview);
				mapFragment.getMapAsync(this);
				
				// When Play services are missing or not usable, onResume asks
				// GoogleApiAvailability to prompt the user to make them available.
				if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)==ConnectionResult.SUCCESS){
					isPlayServiceNotMatch=false;
				}else{
					isPlayServiceNotMatch=true;
				}
				
				// Playback only: the controller's hide() does nothing, so after show(0) in a
				// prepared listener the controls remain visible.
				if(!isTrack){
					mController = new MediaController(this){
			        	@Override
			        	public void hide(){
			        		
			        	}
			        };
			       	
			       	// Stretches the controller over flmedia, the frame that holds it.
			       	FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			       	mController.setLayoutParams(mParams);
			       	
			       	((ViewGroup)mController.getParent()).removeView(mController);
					// The controller becomes a full-size child of flmedia rather than being
					// anchored to one video view.
					flmedia.addView(mController);
				}
			}
						

    		// Measures the display in pixels; for example, 1080×1920 sets isOver1080P, while
    		// 720×1280 does not.
    		DisplayMetrics outMetrics = new DisplayMetrics ();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            Log.i("TAG","手機銀幕大小為 "+outMetrics.widthPixels+" X "+outMetrics.heightPixels);
            if(outMetrics.widthPixels>=1070 && outMetrics.heightPixels>=1070){
            	isOver1080P=true;
            }
            
    		// Starts with page one's surfaces on top, matching page = 1.
    		setVVZOrderOnTop(21);	
    
		}
		
		/**
		 * 初始化, 準備要顯示到手機上的【完成】＆【取消】按鈕
		 */
		void initUI_SD(){
			// Inflates the storage-download layout once; showSelectTypeDialog later fills its list
			// and buttons and shows the dialog.
			view_DownloadSD = LayoutInflater.from(this).inflate(R.layout.download_sd_view,null);
		    dialogDownloadSD = new Dialog(this);
			dialogDownloadSD.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogDownloadSD.setContentView(view_DownloadSD);	
			
		}
		
		/**
		 * Stops the repeating runnable of the current mode; onResume posts it again, so together
		 * the two keep a single loop running.
		 */
		@Override
	    protected void onPause() {
			if(isTrack){
				handler.removeCallbacks(runnableTrack);		// 停止 Handler
			}else{
				handler.removeCallbacks(runnablePB);		// 停止 Handler
			}			
	        super.onPause();
	    }
	      
	    /**
	     * Restarts the mode's runnable after 1 s. runnablePB then reposts itself every 3 s, while
	     * runnableTrack stops reposting in stay mode or when it has no position.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();       
	        FCM_Util.CurrentActivityType="PB";
            FCM_Util.CurrentActivity=this;
	        if(isTrack){
	        	handler.postDelayed(runnableTrack, 1000);	// 開始 Handler T=1秒
			}else{
				handler.postDelayed(runnablePB, 1000);	// 開始 Handler T=1秒
			}
			if(isPlayServiceNotMatch){
				GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
			}
	        // The first resume only sets the flag; a later one finishes the screen.
	        if(isResumeAgain){
	        	finish();
	        }
	        isResumeAgain=true;
	    }

	    /**
	     * Keeps the map for the drawing code and sets the initial camera from Util.defaultMap, or
	     * a plain zoom to level 16 when that returns null.
	     */
	    @Override
		public void onMapReady(GoogleMap googleMap) {
			gMap = googleMap;
			
			if (gMap!=null){
	            CameraUpdate update = Util.defaultMap();
	            if (update!=null){
	                gMap.moveCamera(update);
	            } else {
					CameraUpdate zoom=CameraUpdateFactory.zoomTo(16);//缩放级别为16
					gMap.moveCamera(zoom);
	            }
	        }
		}
 

	    //for gps data
	   private Handler Msg01Handler=new Handler(){
			// Runs on the main thread and is the only path by which the lookup and download
			// threads touch the UI. what values: 1 address text, 2 download-finished toast, 3
			// lookup result, 4 no-file toast, 10 error text in obj, 11 progress percent in obj.
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// Any message other than a progress update closes the spinner first, so a final
				// result or error always removes it.
				if(progdialog!=null && msg.what !=11){//progress 有時候會拿不掉
					progdialog.dismiss(); progdialog =null;
				}
				switch(msg.what)
				{
					case 1:
						String msgAddr=(String)msg.obj;
						tvAddress.setText(msgAddr);
						break;
					case 2://完成
						Toast.makeText(PlayerActivityPB.this, getResources().getString(R.string.alert_msg11), Toast.LENGTH_LONG).show();      
						break;					
					case 3://getPBMP4URLThread Response
						HashMap<String,Object> result = (HashMap<String,Object> ) msg.obj;
						// GPS_DATA arrives as a bracketed list of quoted entries. Stripping the
						// leading [" and trailing "] leaves entries joined by a quote-comma-quote
						// sequence, which every reader splits on; for example, ["a","b"] becomes
						// a","b and splits into a and b.
						strGPS = (String) result.get("GPS_DATA");
						strGPS=strGPS.replace("[\"","");
						strGPS=strGPS.replace("\"]","");
						// MP4_URL must have at least eight slots; an empty slot leaves its view
						// idle.
						String[] url = (String[]) result.get("MP4_URL");
						pburl = url[0]; 
						pburl2 = url[1];
						pburl3 = url[2];
						pburl4 = url[3];
						pburl5 = url[4];
						pburl6 = url[5];
						pburl7 = url[6];
						pburl8 = url[7];
						
				        Log.i("TAG","pburl:"+pburl);
				        Log.i("TAG","pburl2:"+pburl2);
				        Log.i("TAG","pburl3:"+pburl3);
				        Log.i("TAG","pburl4:"+pburl4);
				        Log.i("TAG","pburl5:"+pburl5);
				        Log.i("TAG","pburl6:"+pburl6);
				        Log.i("TAG","pburl7:"+pburl7);
				        Log.i("TAG","pburl8:"+pburl8);
				         
				        // Every view with a URL is loaded and started first; the listeners below
				        // are attached afterwards.
				        getMP4Process();  

				        // The main view is the first of 1–4 with a URL, so lower-numbered views
				        // have nothing loaded, which is why each setVVxxisMainControler drives
				        // only later views. setVideoViewListener must run second, because it skips
				        // the main view and so keeps that view's prepared listener.
				        if(pburl!=null && !pburl.equals("")){
				        	setVV01isMainControler();
				        	setVideoViewListener(1);
				        	MainVideoView=1;
				        } else if(pburl2!=null && !pburl2.equals("")){
				        	setVV02isMainControler();
				        	setVideoViewListener(2);
				        	MainVideoView=2;
				        } else if(pburl3!=null && !pburl3.equals("")){
				        	setVV03isMainControler();
				        	setVideoViewListener(3);
				        	MainVideoView=3;
				        }else if(pburl4!=null && !pburl4.equals("")){
				        	setVV04isMainControler();
				        	setVideoViewListener(4);
				        	MainVideoView=4;

				        }
				        // Once the URLs are known, sizes all eight views to grid cells of half
				        // llA01's width and height.
				        toProportionViewALL();
						break;	
					case 4://查無檔案
						Toast.makeText(PlayerActivityPB.this, getResources().getString(R.string.alert_msg12), Toast.LENGTH_LONG).show();      
						break;								
					case 10://SD
						String sd_msg1=(String)msg.obj;
						Toast.makeText(PlayerActivityPB.this, sd_msg1, Toast.LENGTH_LONG).show();      
						break;					
					case 11://SD_progress
						String progress=(String)msg.obj;
						// The first progress update opens the spinner; later ones only rewrite its
						// message, for example "… (45%)".
						if(progdialog ==null){
							progdialog = new ProgressDialog(PlayerActivityPB.this);
				            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				            progdialog.setMessage(getResources().getText(R.string.alert_msg10).toString());
				            progdialog.setCanceledOnTouchOutside(false);
				            progdialog.show();
						}
						progdialog.setMessage(getResources().getText(R.string.alert_msg10).toString()+"... ("+progress+"%)");
						break;
				} 
			}
	   };
	    
	   /**
	    * 播放 Video Process
	    */
	    private void getMP4Process(){
	    	// Rebuilds the cloud menu as the "all" item, one entry per channel, then Cancel; for
	    	// example, ch = "2" gives four entries with Cancel at index 3.
	    	if(ch!=null && !ch.equals("") && Integer.valueOf(ch) >0){//有幾組push就有幾個channel
				channel_list.clear();
				channel_list.add(getString(R.string.all));
    			for(int i=0; i<Integer.valueOf(ch);i++){
    				channel_list.add(getString(R.string.channel)+" "+ (i+1));
    			}
    		}
    		channel_list.add(getString(R.string.cancel));
	    	
	    	// Each non-empty URL is loaded and started, and its PBisPlaying slot becomes "Y"; the
	    	// sync listeners and vvAll_pause/vvAll_play touch only views marked so. Only views 1–4
	    	// have connecting labels.
	    	if(pburl !=null && !pburl.equals("")){
	            vv01.setVideoURI(Uri.parse(pburl));//remote端
	        	vv01.start();
	        	PBisPlaying[0] = "Y";
	        	tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
	        }    	
	    	if(pburl2!=null && !pburl2.equals("")){
	        	vv02.setVideoURI(Uri.parse(pburl2));
	        	vv02.start();
	        	PBisPlaying[1] = "Y";
	        	tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
	        }
	    	if(pburl3!=null && !pburl3.equals("")){
	    		vv03.setVideoURI(Uri.parse(pburl3));
	        	vv03.start();
	        	PBisPlaying[2] = "Y";
	        	tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
	        }
	    	if(pburl4!=null && !pburl4.equals("")){
	    		vv04.setVideoURI(Uri.parse(pburl4));
	        	vv04.start();
	        	PBisPlaying[3] = "Y";
	        	tvConnect04.setText(getResources().getText(R.string.alert_msg07).toString());
	        }
	    	if(pburl5!=null && !pburl5.equals("")){
	    		vv05.setVideoURI(Uri.parse(pburl5));
	        	vv05.start();
	        	PBisPlaying[4] = "Y";
	        }
	    	if(pburl6!=null && !pburl6.equals("")){
	    		vv06.setVideoURI(Uri.parse(pburl6));
	        	vv06.start();
	        	PBisPlaying[5] = "Y";
	        }
	    	if(pburl7!=null && !pburl7.equals("")){
	    		vv07.setVideoURI(Uri.parse(pburl7));	        	
	        	vv07.start();
	        	PBisPlaying[6] = "Y";
	        }
	    	if(pburl8!=null && !pburl8.equals("")){
	    		vv08.setVideoURI(Uri.parse(pburl8));
	        	vv08.start();
	        	PBisPlaying[7] = "Y";
	        } 
	    	
	    }//End of getMP4Process	

	    /**
	     * Makes vv01 the master. Its play and pause events start or pause every other loaded view,
	     * the shared controller attaches to it, and a seek on it re-aims Gindex and moves the
	     * other views to the same fraction of their clips.
	     */
	    private void setVV01isMainControler(){
	    	vv01.setPlayPauseListener(new PlayPauseListener() {
	            @Override
	            public void onPlay() {
	            	Log.i("TAG","setPlayPauseListener Play");
	            	if(PBisPlaying[1].equals("Y")) vv02.start();
	            	if(PBisPlaying[2].equals("Y")) vv03.start();
	            	if(PBisPlaying[3].equals("Y")) vv04.start();
	            	if(PBisPlaying[4].equals("Y")) vv05.start();
	            	if(PBisPlaying[5].equals("Y")) vv06.start();
	            	if(PBisPlaying[6].equals("Y")) vv07.start();
	            	if(PBisPlaying[7].equals("Y")) vv08.start();
	            }
	            @Override
	            public void onPause() {
	            	Log.i("TAG","setPlayPauseListener Pause");
	            	if(PBisPlaying[1].equals("Y")) vv02.pause();
	            	if(PBisPlaying[2].equals("Y")) vv03.pause();
	            	if(PBisPlaying[3].equals("Y")) vv04.pause();
	            	if(PBisPlaying[4].equals("Y")) vv05.pause();
	            	if(PBisPlaying[5].equals("Y")) vv06.pause();
	            	if(PBisPlaying[6].equals("Y")) vv07.pause();
	            	if(PBisPlaying[7].equals("Y")) vv08.pause();
	            }
	        });
			
			// Only the main view carries the controller, so user play, pause and seek arrive here
			// and the listeners pass them on.
			vv01.setMediaController(mController);
        	vv01.setOnPreparedListener(new OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts playback on prepare and shows the controller with show(0), which
					// keeps it up until hide() is called, and hide() is empty here.
					mp.start();						
					mController.show(0);
					tvConnect01.setText("");
			    	tvConnect01.setVisibility(View.GONE);
			    	
			    	// The seek listener is set on this view's MediaPlayer once it is prepared, so
			    	// it sees every completed seek on the main clip.
			    	mp.setOnSeekCompleteListener(new OnSeekCompleteListener(){
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							int progress = vv01.getCurrentPosition();
							int duration=vv01.getDuration();
							// Integer percent of the main clip already played; for example, 45000
							// ms of 180000 ms gives 25. progress*100 is int arithmetic, so it
							// overflows past about 21.4 million ms.
							int percent=(progress*100)/duration;
							
							String[] strGPSs=strGPS.split("\",\"");							
							// Re-aims Gindex at the first entry whose leading number (text before
							// its first colon) is at least the current percent. For example,
							// leading values 10, 20 and 30 with percent 25 select index 2; if none
							// qualifies, Gindex keeps its old value.
							for(int i=0; i<strGPSs.length;i++){
								String[] strGPSary=strGPSs[i].split(":");
								if(percent<=Double.parseDouble(strGPSary[0])){
									Gindex=i;
									break;
								}
							}
							
							// Wipes the map and both lists so the trail is rebuilt from the new
							// position rather than joined to the old one.
							gMap.clear();
							points.clear();	// 清清陣列
							path.clear();   
							// Other loaded views seek to the same fraction of their own length, so
							// clips of different lengths stay aligned by proportion. For example,
							// pp = 0.25 on a 200000 ms clip seeks to 50000 ms.
							float pp=(float)progress/duration;
							if(PBisPlaying[1].equals("Y")){
								int currentPosition=Math.round(vv02.getDuration()*pp);
								vv02.seekTo(currentPosition);
							}
							if(PBisPlaying[2].equals("Y")){
								int currentPosition=Math.round(vv03.getDuration()*pp);
								vv03.seekTo(currentPosition);
							}
							if(PBisPlaying[3].equals("Y")){
								int currentPosition=Math.round(vv04.getDuration()*pp);
								vv04.seekTo(currentPosition);
							}
							if(PBisPlaying[4].equals("Y")){
								int currentPosition=Math.round(vv05.getDuration()*pp);
								vv05.seekTo(currentPosition);
							}
							if(PBisPlaying[5].equals("Y")){
								int currentPosition=Math.round(vv06.getDuration()*pp);
								vv06.seekTo(currentPosition);
							}
							if(PBisPlaying[6].equals("Y")){
								int currentPosition=Math.round(vv07.getDuration()*pp);
								vv07.seekTo(currentPosition);
							}
							if(PBisPlaying[7].equals("Y")){
								int currentPosition=Math.round(vv08.getDuration()*pp);
								vv08.seekTo(currentPosition);
							}
						}
        	    	});
				}
        	});

	    }
        	
	    /**
	     * Same scheme as setVV01isMainControler with vv02 as master, driving views 3–8 only.
	     */
	    private void setVV02isMainControler(){
	    	vv02.setPlayPauseListener(new PlayPauseListener() {
	            @Override
	            public void onPlay() {
	            	Log.i("TAG","setPlayPauseListener 2 Play");
	            	if(PBisPlaying[2].equals("Y")) vv03.start();
	            	if(PBisPlaying[3].equals("Y")) vv04.start();
	            	if(PBisPlaying[4].equals("Y")) vv05.start();
	            	if(PBisPlaying[5].equals("Y")) vv06.start();
	            	if(PBisPlaying[6].equals("Y")) vv07.start();
	            	if(PBisPlaying[7].equals("Y")) vv08.start();
	            }
	            @Override
	            public void onPause() {
	            	Log.i("TAG","setPlayPauseListener 2 Pause");
	            	if(PBisPlaying[2].equals("Y")) vv03.pause();
	            	if(PBisPlaying[3].equals("Y")) vv04.pause();
	            	if(PBisPlaying[4].equals("Y")) vv05.pause();
	            	if(PBisPlaying[5].equals("Y")) vv06.pause();
	            	if(PBisPlaying[6].equals("Y")) vv07.pause();
	            	if(PBisPlaying[7].equals("Y")) vv08.pause();
	            }
	        });
			
			vv02.setMediaController(mController);
        	vv02.setOnPreparedListener(new OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();						
					mController.show(0);
					tvConnect02.setText("");
			    	tvConnect02.setVisibility(View.GONE);
			    	
			    	mp.setOnSeekCompleteListener(new OnSeekCompleteListener(){
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							int progress = vv02.getCurrentPosition();
							int duration=vv02.getDuration();
							int percent=(progress*100)/duration;
							
							String[] strGPSs=strGPS.split("\",\"");							
							for(int i=0; i<strGPSs.length;i++){
								String[] strGPSary=strGPSs[i].split(":");
								if(percent<=Double.parseDouble(strGPSary[0])){
									Gindex=i;
									break;
								}
							}
							
							gMap.clear();
							points.clear();	// 清清陣列
							path.clear();   
							float pp=(float)progress/duration;
							if(PBisPlaying[2].equals("Y")){
								int currentPosition=Math.round(vv03.getDuration()*pp);
								vv03.seekTo(currentPosition);
							}
							if(PBisPlaying[3].equals("Y")){
								int currentPosition=Math.round(vv04.getDuration()*pp);
								vv04.seekTo(currentPosition);
							}
							if(PBisPlaying[4].equals("Y")){
								int currentPosition=Math.round(vv05.getDuration()*pp);
								vv05.seekTo(currentPosition);
							}
							if(PBisPlaying[5].equals("Y")){
								int currentPosition=Math.round(vv06.getDuration()*pp);
								vv06.seekTo(currentPosition);
							}
							if(PBisPlaying[6].equals("Y")){
								int currentPosition=Math.round(vv07.getDuration()*pp);
								vv07.seekTo(currentPosition);
							}
							if(PBisPlaying[7].equals("Y")){
								int currentPosition=Math.round(vv08.getDuration()*pp);
								vv08.seekTo(currentPosition);
							}
						}
        	    	});
				}
        	});

	    }
	    
	    /**
	     * Same scheme with vv03 as master, driving views 4–8 only.
	     */
	    private void setVV03isMainControler(){
	    	vv03.setPlayPauseListener(new PlayPauseListener() {
	            @Override
	            public void onPlay() {
	            	Log.i("TAG","setPlayPauseListener 3 Play");
	            	if(PBisPlaying[3].equals("Y")) vv04.start();
	            	if(PBisPlaying[4].equals("Y")) vv05.start();
	            	if(PBisPlaying[5].equals("Y")) vv06.start();
	            	if(PBisPlaying[6].equals("Y")) vv07.start();
	            	if(PBisPlaying[7].equals("Y")) vv08.start();
	            }
	            @Override
	            public void onPause() {
	            	Log.i("TAG","setPlayPauseListener 3 Pause");
	            	if(PBisPlaying[3].equals("Y")) vv04.pause();
	            	if(PBisPlaying[4].equals("Y")) vv05.pause();
	            	if(PBisPlaying[5].equals("Y")) vv06.pause();
	            	if(PBisPlaying[6].equals("Y")) vv07.pause();
	            	if(PBisPlaying[7].equals("Y")) vv08.pause();
	            }
	        });
			
			vv03.setMediaController(mController);
        	vv03.setOnPreparedListener(new OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();						
					mController.show(0);
					tvConnect03.setText("");
			    	tvConnect03.setVisibility(View.GONE);
			    	
			    	mp.setOnSeekCompleteListener(new OnSeekCompleteListener(){
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							int progress = vv03.getCurrentPosition();
							int duration=vv03.getDuration();
							int percent=(progress*100)/duration;
							
							String[] strGPSs=strGPS.split("\",\"");
							
							for(int i=0; i<strGPSs.length;i++){
								String[] strGPSary=strGPSs[i].split(":");
								if(percent<=Double.parseDouble(strGPSary[0])){
									Gindex=i;
									break;
								}
							}
							
							gMap.clear();
							points.clear();	// 清清陣列
							path.clear();   
							float pp=(float)progress/duration;
							if(PBisPlaying[3].equals("Y")){
								int currentPosition=Math.round(vv04.getDuration()*pp);
								vv04.seekTo(currentPosition);
							}
							if(PBisPlaying[4].equals("Y")){
								int currentPosition=Math.round(vv05.getDuration()*pp);
								vv05.seekTo(currentPosition);
							}
							if(PBisPlaying[5].equals("Y")){
								int currentPosition=Math.round(vv06.getDuration()*pp);
								vv06.seekTo(currentPosition);
							}
							if(PBisPlaying[6].equals("Y")){
								int currentPosition=Math.round(vv07.getDuration()*pp);
								vv07.seekTo(currentPosition);
							}
							if(PBisPlaying[7].equals("Y")){
								int currentPosition=Math.round(vv08.getDuration()*pp);
								vv08.seekTo(currentPosition);
							}
						}
        	    	});
				}
        	});

	    }
		
	    /**
	     * Same scheme with vv04 as master, driving views 5–8 only.
	     */
	    private void setVV04isMainControler(){
	    	vv04.setPlayPauseListener(new PlayPauseListener() {
	            @Override
	            public void onPlay() {
	            	Log.i("TAG","setPlayPauseListener 4 Play");
	            	if(PBisPlaying[4].equals("Y")) vv05.start();
	            	if(PBisPlaying[5].equals("Y")) vv06.start();
	            	if(PBisPlaying[6].equals("Y")) vv07.start();
	            	if(PBisPlaying[7].equals("Y")) vv08.start();
	            }
	            @Override
	            public void onPause() {
	            	Log.i("TAG","setPlayPauseListener 4 Pause");
	            	if(PBisPlaying[4].equals("Y")) vv05.pause();
	            	if(PBisPlaying[5].equals("Y")) vv06.pause();
	            	if(PBisPlaying[6].equals("Y")) vv07.pause();
	            	if(PBisPlaying[7].equals("Y")) vv08.pause();
	            }
	        });
			
			vv04.setMediaController(mController);
        	vv04.setOnPreparedListener(new OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();						
					mController.show(0);
					tvConnect04.setText("");
			    	tvConnect04.setVisibility(View.GONE);
			    	
			    	mp.setOnSeekCompleteListener(new OnSeekCompleteListener(){
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							int progress = vv04.getCurrentPosition();
							int duration=vv04.getDuration();
							int percent=(progress*100)/duration;
							
							String[] strGPSs=strGPS.split("\",\"");
							
							for(int i=0; i<strGPSs.length;i++){
								String[] strGPSary=strGPSs[i].split(":");
								if(percent<=Double.parseDouble(strGPSary[0])){
									Gindex=i;
									break;
								}
							}
							
							gMap.clear();
							points.clear();	// 清清陣列
							path.clear();   
							float pp=(float)progress/duration;
							if(PBisPlaying[4].equals("Y")){
								int currentPosition=Math.round(vv05.getDuration()*pp);
								vv05.seekTo(currentPosition);
							}
							if(PBisPlaying[5].equals("Y")){
								int currentPosition=Math.round(vv06.getDuration()*pp);
								vv06.seekTo(currentPosition);
							}
							if(PBisPlaying[6].equals("Y")){
								int currentPosition=Math.round(vv07.getDuration()*pp);
								vv07.seekTo(currentPosition);
							}
							if(PBisPlaying[7].equals("Y")){
								int currentPosition=Math.round(vv08.getDuration()*pp);
								vv08.seekTo(currentPosition);
							}
						}
        	    	});
				}
        	});

	    }
	    
	    /**
	     * For views 1–4 other than the main one, replaces the prepared listener with one that only
	     * clears the connecting label, and gives all eight views an error listener. Views 5–8 get
	     * no prepared listener here.
	     */
	    private void setVideoViewListener(final int display){
	        if(display!=1){
				vv01.setOnPreparedListener(new OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
				    	tvConnect01.setText("");
				    	tvConnect01.setVisibility(View.GONE);
					}
	        	});
	        }
	        if(display!=2){
				vv02.setOnPreparedListener(new OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
				    	tvConnect02.setText("");
				    	tvConnect02.setVisibility(View.GONE);
					}
	        	});
	        }
	        
	        if(display!=3){
				vv03.setOnPreparedListener(new OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
				    	tvConnect03.setText("");
				    	tvConnect03.setVisibility(View.GONE);
					}
	        	});
	        }
	        if(display!=4){
				vv04.setOnPreparedListener(new OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
				    	tvConnect04.setText("");
				    	tvConnect04.setVisibility(View.GONE);
					}
	        	});
	        }
			
	        // On a player error the player is reset and a toast shown. Returning true marks the
	        // error as handled, so the view does not also report completion.
	        vv01.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();				
					return true;
				}  
			});
	        vv02.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();	
					return true;
				}  
			});
	        vv03.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();	
					return true;
				}  
			});
	        vv04.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();
					return true;
				}  
			});
	        vv05.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();
					return true;
				}  
			});
	        vv06.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();		
					return true;
				}  
			});
	        vv07.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();			
					return true;
				}  
			});
	        vv08.setOnErrorListener( new OnErrorListener()  {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					Toast.makeText(getApplicationContext(),"video player error",Toast.LENGTH_LONG).show();		
					return true;
				}  
			});
	    }// end of setError&SettingNormal
	    
	    //for GPSdelayTime
	    private Runnable runnablePB = new Runnable() {

	    	// Polls every 3 s while resumed. It reads playback only once GPS data has arrived, but
	    	// reposts itself either way.
	    	@Override
	    	public void run() {
	    		if(strGPS!=null && !strGPS.equals(""))			getPlaybackGPS ();
	    		handler.postDelayed(this, 3000);	// 間隔 3 秒
	    	}
	    	
	    	// Maps the main view's played percent to GPS entries in order. If the percent has
	    	// reached entry Gindex's leading number, that entry's position and heading go into mX,
	    	// mY and vAngle and Gindex advances one step; the current position is then drawn. At
	    	// most one entry is consumed per tick, so when the percent runs ahead of several
	    	// entries the marker catches up one entry every 3 s.
	    	private void getPlaybackGPS (){
	    		String[] strGPSs=strGPS.split("\",\"");
				
				int progress=0;
				int duration=0;
				// Any value other than 1–3 reads vv04.
				if(MainVideoView==1){
					progress = vv01.getCurrentPosition();
					duration = vv01.getDuration();
				}else if(MainVideoView==2){
					progress = vv02.getCurrentPosition();
					duration = vv02.getDuration();
				}else if(MainVideoView==3){
					progress = vv03.getCurrentPosition();
					duration = vv03.getDuration();
				}else{//MainVideoView==4
					progress = vv04.getCurrentPosition();
					duration = vv04.getDuration();
				}
				
				int percent=(progress*100)/duration;
				
				// 時間軸進度比照 GPS 位置作資料轉換
				// 比對進度對應到的 時間軸位置
				String[] strGPSary=strGPSs[Gindex].split(":");
				
				// An entry without a colon is skipped entirely, and nothing is drawn on that tick.
				if(strGPSary!=null && strGPSary.length>=2){
					if(strGPSary[0]!=null && !strGPSary[0].equals("")){
						if(percent>=Double.parseDouble(strGPSary[0])){
							// Fields are read by comma position: 2 must be "A", 3 and 5 hold
							// latitude and longitude as degrees followed by minutes, 4 and 6 the
							// hemisphere letters, and 8 the heading. With 10 or fewer fields the
							// previous position stays, but Gindex still advances.
							String[] gpsData = strGPSs[Gindex].split(",");		// 切出資料
							if ((gpsData.length > 10) && (gpsData[2].equals("A"))) {
								// Latitude takes two degree digits and longitude three; the rest
								// of each field is minutes.
								String latDegrees = gpsData[3].substring(0, 2);
								String lngDegrees = gpsData[5].substring(0, 3);
								// For example, "2502.5000" with "N" gives 25 + 2.5/60 = 25.041667,
								// and "S" would negate it; "12130.0000" with "E" gives 121 + 30/60
								// = 121.5, and "W" negates it.
								String latMinutes = gpsData[3].substring(2, gpsData[3].length());
								String lngMinutes = gpsData[5].substring(3, gpsData[5].length());
								String tmpLatD = gpsData[4];
								String tmpLngD = gpsData[6];
								
								// 緯度
								float latitude = (Float.parseFloat(latDegrees)
										+ (Float.parseFloat(latMinutes) / 60));
								if (tmpLatD.equals("S"))
									latitude = latitude * -1;
								
								// 經度
								float longitude = (Float.parseFloat(lngDegrees)
										+ (Float.parseFloat(lngMinutes) / 60));
								if (tmpLngD.equals("W"))
									longitude = longitude * -1;
			
								mX = latitude;
								mY = longitude;
			
								// Field 8 becomes the heading that picks the arrow icon.
								vAngle = Float.parseFloat(gpsData[8]);
		                	}
							// Advances but never past the last entry, so once playback passes the
							// final entry the same position is redrawn every tick.
							Gindex++;
							if(Gindex>=strGPSs.length){
								Gindex--;
							}
						}
						// In playback the marker is titled with MainActivity.deviceID. getTrackGPS
						// runs on every tick that reaches here, even when no new entry was
						// consumed, so the same point can be added again.
						vName=MainActivity.deviceID;
						getTrackGPS();	// 傳入單筆資料
					}
				}//end if(strGPSary!=null && strGPSary.length>=2)
			
	    	}
	    };
	    
	    // for Track
	    private Runnable runnableTrack = new Runnable() {
	    	// Track mode tick. In stay mode the recorded stops are drawn and the loop is not
	    	// reposted. Otherwise it copies MainActivity's latest fix; when either coordinate is 0
	    	// it neither draws nor reposts, so polling stops until the next onResume posts it.
	    	@Override
	    	public void run() {
	    		if (isStay) {// 停留
	    			mark_Stay_Data();
				} else {//not 停留
					if(MainActivity.mLon!=0 && MainActivity.mLat!=0 ){
						// getTrackGPS builds LatLng(mX, mY): mX takes the latitude, mY the longitude.
						mX = MainActivity.mLat;
						mY = MainActivity.mLon;
						vName =deviceID;
						vAngle = MainActivity.vAngle;
							
						addr=MainActivity.addr;
													
						getTrackGPS();	// 傳入單筆資料		
						handler.postDelayed(this, 3000);	// 間隔 3 秒
					}
				}//end if (isStay) {// 停留
	    	}//end run()
			
	    };
	    
		/**
		 * Sets Util.stop_Data and Util.GPS_Data to null on the way out, so code reading them
		 * afterwards has to handle null.
		 */
		@Override
		protected void onDestroy() {
			if (pDialogGetGPS!=null){
				pDialogGetGPS.dismiss();
			}
			Util.stop_Data = null;
			Util.GPS_Data = null;
			stopGetGPS();
			super.onDestroy();
		}
			
		/**
		 * Cancels and drops the reconnect task and timer when they exist; a repeated call finds
		 * both null and does nothing.
		 */
		private void stopGetGPS(){			
			if(mGetGPSReconnectTask!=null){
				mGetGPSReconnectTask.cancel();
				mGetGPSReconnectTask=null;
			}
			if(mGetGPSReconnectTimer!=null){
				mGetGPSReconnectTimer.cancel();
				mGetGPSReconnectTimer=null;
			}
		} 
		
        /**
         * Wires the storage button to the channel menu with true and the cloud button with false,
         * and Back to finish. Each view's touches go to TouchProcessForVideView with its 1-based
         * number and its own scroll containers.
         */
        private void buttonSetting(){ 
        	
			btnDownload_SD.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					listDialogEvent(true);
				}
			});
        	
			btnDownload.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					listDialogEvent(false);
				}
			});
        	
			btnBack.setOnClickListener(new View.OnClickListener(){  
				public void onClick(View v) { 
					finish();
				}
			});
			
        	vv01.setOnTouchListener(new View.OnTouchListener() {
        	        @Override
        	        public boolean onTouch(View v, MotionEvent event) {
        	            return TouchProcessForVideView(event,1,v,scrollView1,hScrollView1);
        	        }
        	});
        	
        	vv02.setOnTouchListener(new View.OnTouchListener() {
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	    		return TouchProcessForVideView(event,2,v,scrollView2,hScrollView2);
    	        }
        	});
        	
        	vv03.setOnTouchListener(new View.OnTouchListener() {
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	    		return TouchProcessForVideView(event,3,v,scrollView3,hScrollView3);
    	        }
        	});
        	
        	vv04.setOnTouchListener(new View.OnTouchListener() {
     	        @Override
     	        public boolean onTouch(View v, MotionEvent event) {
     	    		return TouchProcessForVideView(event,4,v,scrollView4,hScrollView4);
     	        }
         	});
        	
        	vv05.setOnTouchListener(new View.OnTouchListener() {
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	    		return TouchProcessForVideView(event,5,v,scrollView5,hScrollView5);
    	        }
        	});
        	
        	vv06.setOnTouchListener(new View.OnTouchListener() {
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	    		return TouchProcessForVideView(event,6,v,scrollView6,hScrollView6);
    	        }
        	});
        	
        	vv07.setOnTouchListener(new View.OnTouchListener() {
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	    		return TouchProcessForVideView(event,7,v,scrollView7,hScrollView7);
    	        }
        	});
        	
        	vv08.setOnTouchListener(new View.OnTouchListener() {
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	    		return TouchProcessForVideView(event,8,v,scrollView8,hScrollView8);
    	        }
        	});

        }//end buttonSetting
        
        /**
         * lvPositionSD is the row chosen in the storage time list; -1 means none, and the OK
         * button rejects it.
         */
        int lvPositionSD=-1;
        /**
         * Pinch state: mid is the two-finger midpoint taken at ACTION_POINTER_DOWN, and
         * lastDistance is the finger spacing at the last resize, with -1 meaning no baseline yet.
         */
        PointF mid = new PointF();
        private float currentDistance;
        private float lastDistance = -1f;
        
        float oldDist = 1f;
        boolean isZoom=false;
        /**
         * Handles one view's touch stream. In the grid (singleCH == 0), a horizontal swipe of a
         * sixth of the screen flips pages and a double tap maximizes the view. In a maximized
         * view, two-finger moves zoom it and a double tap restores the grid. It returns true for
         * every event.
         */
        private boolean TouchProcessForVideView(MotionEvent event,int i,View v,ScrollView scrollView,HorizontalScrollView hScrollView){
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:

					// In the grid, a one-finger press stops the parents from intercepting, so the
					// whole swipe reaches this listener.
					if(event.getPointerCount()==1 && singleCH==0){
						v.getParent().requestDisallowInterceptTouchEvent(true);
					}
					
					downX = event.getRawX(); 
					
					break;
				case MotionEvent.ACTION_MOVE:

					// Pinch zoom applies only to a maximized view; two-finger moves in the grid
					// fall to the else branch and count as swipe movement.
					if (event.getPointerCount() >= 2 && singleCH!=0) {
						
						move = false;
						isZoom=true;
						v.getParent().requestDisallowInterceptTouchEvent(true);//請父親不要攔截我	
						
						float x = event.getX(0) - event.getX(1);
			            float y = event.getY(0) - event.getY(1);
			            currentDistance = (float) Math.sqrt(x * x + y * y);
			            // The first two-finger move only records the spacing; later moves resize
			            // only after the spacing changes by more than 10 px from the last resize.
			            if (lastDistance < 0.0f) {
			                lastDistance = currentDistance; 
			            }else {
			            	
			            	if ((currentDistance - lastDistance) > 10) {
			            		Log.i("ACTION_POINTER_DOWN", "x= " + mid.x + "\n y=" + mid.y);
			            		
			            		RelativeLayout.LayoutParams mParams=(android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
			            		// Grows by 5% per step, for example 1000×600 to 1050×630. If
			            		// either new dimension would exceed three times llA01's width, the
			            		// old size is kept, so growth stops there.
			            		mParams.width=(int)(v.getWidth()*1.05);
			            	    mParams.height=(int)(v.getHeight()*1.05);
			            	    
			            	    if((llA01.getWidth()*3)<mParams.height || (llA01.getWidth()*3)<mParams.width){	
			            	    	//max
			            	    	mParams.height=v.getHeight();
			            	    	mParams.width=v.getWidth();
			            	    	v.setLayoutParams(mParams);
			            	    }else{
				            	    v.setLayoutParams(mParams);
				            	    // Shifts both scroll containers by 8% of the midpoint's
				            	    // coordinates; for example, a midpoint at x = 500 scrolls 40
				            	    // px right.
				            	    scrollView.scrollBy(0,(int)(mid.y*0.08));
				            	    hScrollView.scrollBy((int)(mid.x*0.08),0);
			            	    }
			            	    
		                		lastDistance=currentDistance;//預備記下這次的距離
		                	}else if ((lastDistance - currentDistance) > 10) {
		                		RelativeLayout.LayoutParams mParams=(android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
		                		// Shrinks by 5%. Once either new dimension is no larger than
		                		// llA01's width, the view snaps to llA01's size instead; otherwise
		                		// the scroll offsets move back by the same 8% rule.
		                		mParams.width=(int)(v.getWidth()*0.95);
		            	        mParams.height=(int)(v.getHeight()*0.95);
			            	    
			            	    if((llA01.getWidth())>=mParams.height || (llA01.getWidth())>=mParams.width){
		            	    		//min
		            	    		mParams.height=llA01.getHeight();
		            	    		mParams.width=llA01.getWidth();
		            	    		v.setLayoutParams(mParams);
		            	    }else{
			                		v.setLayoutParams(mParams);
			                		scrollView.scrollBy(0,-(int)(mid.y*0.08));
			                		hScrollView.scrollBy(-(int)(mid.x*0.08),0);
		            	    }

		                		lastDistance=currentDistance;//預備記下這次的距離
		                	}
			            }
			        }else{
			        	// Every other move, including one-finger moves in a maximized view, marks
			        	// the gesture as a swipe candidate.
			        	move = true;

					}				
					break;
				case MotionEvent.ACTION_UP:
					upX = event.getRawX();

					// The threshold is a sixth of the screen width, for example 180 px on a 1080
					// px screen. Right and left swipes have the same effect: they toggle between
					// page 1 and page 2.
					if(singleCH==0){//滑動事件 目前只有有在全部的時候有, 個別視窗不用處理
						if(move && upX >= (downX + getScreenWidth()/6)){//往右滑 
							// Page 1 to 2: llA01 collapses, llA03 fills, cells 1–4 shrink to 2 px
							// and page two's surfaces go on top. The else branch is the mirror
							// image.
							if(page==1){
								page = 2;
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
								lp.weight=0f;
								llA01.setLayoutParams(lp);
								lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
								lp.weight=1f;
								llA03.setLayoutParams(lp);
								
								setRelativeLayoutToDefault();
								setRelativeLayoutToMin(RR01);
								setRelativeLayoutToMin(RR02);
								setRelativeLayoutToMin(RR03);
								setRelativeLayoutToMin(RR04);
								
								setVVZOrderOnTop(22);			
						   	    Toast.makeText(this, this.getString(R.string.window) + " 5~8", Toast.LENGTH_SHORT).show();
							}else{
								page = 1;
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
								lp.weight=0f;
								llA03.setLayoutParams(lp);
								lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
								lp.weight=1f;
								llA01.setLayoutParams(lp);
								
								setRelativeLayoutToDefault();
								setRelativeLayoutToMin(RR05);
								setRelativeLayoutToMin(RR06);
								setRelativeLayoutToMin(RR07);
								setRelativeLayoutToMin(RR08);
								
								setVVZOrderOnTop(21);					
						   	    Toast.makeText(this, this.getString(R.string.window) + " 1~4", Toast.LENGTH_SHORT).show();
							}							
						}else if(move && upX <= (downX - getScreenWidth()/6)){//往左滑
							if(page==1){
								page = 2;
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
								lp.weight=0f;
								llA01.setLayoutParams(lp);
								lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
								lp.weight=1f;
								llA03.setLayoutParams(lp);
								
								setRelativeLayoutToDefault();							
								setRelativeLayoutToMin(RR01);
								setRelativeLayoutToMin(RR02);
								setRelativeLayoutToMin(RR03);
								setRelativeLayoutToMin(RR04);
								
								setVVZOrderOnTop(22);			
						   	    Toast.makeText(this, this.getString(R.string.window) + " 5~8", Toast.LENGTH_SHORT).show();
							}else{
								page = 1;
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
								lp.weight=0f;
								llA03.setLayoutParams(lp);
								lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
								lp.weight=1f;
								llA01.setLayoutParams(lp);
								
								setRelativeLayoutToDefault();							
								setRelativeLayoutToMin(RR05);
								setRelativeLayoutToMin(RR06);
								setRelativeLayoutToMin(RR07);
								setRelativeLayoutToMin(RR08);
								
								setVVZOrderOnTop(21);					
						   	    Toast.makeText(this, this.getString(R.string.window) + " 1~4", Toast.LENGTH_SHORT).show();
							}
						}else{//處理點兩下全螢幕
							// Not a swipe: a second up within 300 ms of this view's previous up
							// maximizes the view and enters single-view mode.
							if((new Date().getTime()-onClickTime[i-1])<300){
								toProportionView(v , true);
								setVideoViewUIMax(i);								
							}
						}	
					}else{//singleCH!=0
						// In single-view mode the same double tap restores the grid size and
						// layout.
						if((new Date().getTime()-onClickTime[i-1])<300){//處理點兩下恢復
							toProportionView(v , false);
							setVideoViewUIMin(i);
						}
					}
							
					// Lets the parents intercept again after the release on ACTION_DOWN. The up
					// time is recorded per view, so taps on two different views never pair into a
					// double tap.
					v.getParent().requestDisallowInterceptTouchEvent(false);//請父親攔截我
					move = false;
										
					onClickTime[i-1]=new Date().getTime();
					
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Stores Util.spacing's result in oldDist and, when it exceeds 10, lets
					// Util.midPoint update mid, whose coordinates later size the pinch scroll
					// offsets.
					oldDist = Util.spacing(event);
		            if (oldDist > 10f) {
		            	Util.midPoint(mid, event);
		            }
				break;
			}
			return true;
        }
        
        /**
         * Draws on the UI thread. It appends (mX, mY) to the trail, moves the camera there, clears
         * the map and re-adds a heading marker, a red start marker at the first point and the red
         * trail. Any failure, such as gMap still being null, is caught and logged.
         */
        private void getTrackGPS() {
        	runOnUiThread(new Runnable() {        		
        		@Override
        		public void run() {
        			try {
        				if (pDialogGetGPS!=null){
    						pDialogGetGPS.dismiss();
    					 }
        				mPos = new LatLng(mX, mY);
        				points.add(mPos);		// 陣列加入座標點    	
        				path.add(mPos);			// 同步加到軌跡陣列
        				gMap.moveCamera(CameraUpdateFactory.newLatLng(mPos));  
        				
        				marker = new MarkerOptions();
        				marker.position(mPos);
        				marker.title( addr);	// 地址
        				marker.anchor(0.5f, 0.5f);
        				marker.draggable(false);
        				marker.visible(true);
        				// Sixteen 22.5° sectors pick icons a1–a16, with a1 covering north from
        				// 348.78° through 11.27°; for example, 90° falls in 78.78–101.28 and uses
        				// a5. An angle outside 0–360 matches no sector, so the marker keeps its
        				// default icon.
        				if( vAngle >= 348.78 || ( 0.00 <= vAngle && vAngle < 11.27 ) ){
        					//北(348.78~11.27)
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a1));
        				}
        				else if( 11.27 <= vAngle && vAngle < 33.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a2));
        				}
        				else if( 33.78 <= vAngle && vAngle < 56.28){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a3));
        				}
        				else if( 56.28 <= vAngle && vAngle < 78.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a4));
        				}
        				else if( 78.78 <= vAngle && vAngle < 101.28){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a5));
        				}
        				else if( 101.28 <= vAngle && vAngle < 123.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a6));
        				}
        				else if( 123.78 <= vAngle && vAngle < 146.28){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a7));
        				}
        				else if( 146.28 <= vAngle && vAngle < 168.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a8));
        				}
        				else if( 168.78 <= vAngle && vAngle < 191.28){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a9));
        				}
        				else if( 191.28 <= vAngle && vAngle < 213.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a10));
        				}
        				else if( 213.78 <= vAngle && vAngle < 236.28){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a11));
        				}
        				else if( 236.28 <= vAngle && vAngle < 258.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a12));
        				}
        				else if( 258.78 <= vAngle && vAngle < 281.28){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a13));
        				}
        				else if( 281.28 <= vAngle && vAngle < 303.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a14));
        				}
        				else if( 303.78 <= vAngle && vAngle < 326.28){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a15));
        				}
        				else if( 326.28 <= vAngle && vAngle < 348.78){
        					marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.a16));
        				}
        				
  
        				// 傳入資料筆數如果大於零才做處理
        				if (points.size() > 0) {
        					// points always holds the point just added, so the map is cleared on
        					// every call before the markers and lines are re-added.
        					gMap.clear();	// 清清陣列
        					
                        }
        				// A non-empty vName replaces the address as the marker title.
        				if(vName!=null && !vName.equals(""))	marker.title(vName);
        				gMap.addMarker(marker);
        				
        				// 設定起點標記
        				MarkerOptions sMarker = new MarkerOptions();		// 起點標記
        				// The first stored point becomes the start marker; since a seek clears
        				// points, the start then moves to the first position drawn after the seek.
        				start = points.get(0);			// 軌跡陣列的第一點, 即起點
        				sMarker.position(start);
        				sMarker.title("Start");
        				sMarker.visible(true);
        				sMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        				gMap.addMarker(sMarker);
        				
        				// 繪製線段
        				for ( int i = 0; i < path.size(); i++ )
        				{
        					// Each pass adds a polyline through every point in points, so the map
        					// receives path.size() identical red lines of width 8.
        					PolylineOptions lineOptions = new PolylineOptions();
        					lineOptions.addAll(points);
        					lineOptions.color(Color.RED);
        					
        					gMap.addPolyline(lineOptions).setWidth(8);
        				}

        			} catch (Exception e1) {
        				e1.printStackTrace();
        				Log.i("MAP Error", e1.getMessage());
        			}
        		}
        	});
        }//End getTrackGPS
        
        /**
         * Stay mode: draws the recorded route from Util.GPS_Data as one width-12 red line and
         * zooms to its first point. It then adds a coloured pin and a drawn text bubble for each
         * record in Util.stop_Data. The label strings are read once when the runnable is built,
         * and failures from missing or malformed fields are caught and logged.
         */
        private void mark_Stay_Data() {
        	runOnUiThread(new Runnable() {
        		String str_off=getResources().getText(R.string.offline).toString(),
        				str_stay=getResources().getText(R.string.stay).toString(),
        				str_idle=getResources().getText(R.string.idle).toString(),
        				str_min=getResources().getText(R.string.min).toString(),
        				str_address=getResources().getText(R.string.address).toString();
        		
        		@Override
        		public void run() {
        			try {
        				if (pDialogGetGPS!=null){
    						pDialogGetGPS.dismiss();
    					 }
        				gMap.clear();
        				
        				
        			    // 繪製 軌跡記錄 線段
        				if(Util.GPS_Data!=null && Util.GPS_Data.size()>0){
        					PolylineOptions lineOptions = new PolylineOptions();
        					lineOptions.color(Color.RED);
        					for(int i=0; i<Util.GPS_Data.size(); i++){
        						HashMap<String, String> gps_tmp = Util.GPS_Data.get(i);		// 切出資料

        						// LAT and LNG must be decimal strings; one that does not parse
        						// ends the rest of the drawing through the catch.
        						LatLng tmpLatLng = new LatLng(Double.valueOf(gps_tmp.get("LAT")).doubleValue(), Double.valueOf(gps_tmp.get("LNG")).doubleValue());
        						lineOptions.add(tmpLatLng);
        					}
        					gMap.addPolyline(lineOptions).setWidth(12);
        					
        				     HashMap<String, String> gps_tmp = Util.GPS_Data.get(0);
        					 LatLng tmpLatLng = new LatLng(Double.valueOf(gps_tmp.get("LAT")), Double.valueOf(gps_tmp.get("LNG")));
      				         // Zoom level 12, centred on the route's first point.
      				         gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tmpLatLng, 12));
        				}

        				// GPS Data Show
        				if(Util.stop_Data.size()>0){
        					// Each stop record supplies TYPE, GPS_DATE_TIME, NUM, GPS_ADDRESS,
        					// STAY_TIME, LAT and LNG.
        					for(int j=0; j<Util.stop_Data.size(); j++){
        						HashMap<String, String> gps_tmp = Util.stop_Data.get(j);						
        						String gpsType = gps_tmp.get("TYPE");		// 0 開始 , 1 停留 , 2 怠速 , 9 結束
        						String gpsDate = gps_tmp.get("GPS_DATE_TIME");		// DateTime		
        						String point_no = gps_tmp.get("NUM");		// 標記順序
        						String point_addr = gps_tmp.get("GPS_ADDRESS");		// 地址
        						// STAY_TIME is in milliseconds and is rounded down to whole
        						// minutes; for example, 150000 ms gives 2.
        						long point_time = Math.round(Math.floor(Long.valueOf(gps_tmp.get("STAY_TIME")).longValue() / 1000f / 60f));	// 停留或怠速時間(毫秒->分)
        						// Characters 8–13 of the timestamp become HH:mm:ss, so the
        						// timestamp must be at least 14 characters long.
        						String timeTitle = gpsDate.substring(8, 10) +":"+ gpsDate.substring(10, 12) +":"+ gpsDate.substring(12, 14);	// 設為標記 Title
        						
        						
        						LatLng mPos = new LatLng(Double.valueOf(gps_tmp.get("LAT")), Double.valueOf(gps_tmp.get("LNG")));		// 將 座標 帶入新的陣列

        						// Marker Option
        						MarkerOptions markerOptions = new MarkerOptions();		// 圖標
        						markerOptions.position(mPos);
        						
        						
        						// Popinfo
        						if (gpsType.equals("1")) {
        							// Types 1 and 2 get a title plus a snippet with minutes and
        							// address; types 0 and 9 get a title only.
        							markerOptions.title(getString(R.string.point) +" "+ point_no +"-"+  str_off+ " " +timeTitle);
        							markerOptions.snippet(str_stay+" "+point_time+" "+str_min+" / "+str_address+":"+point_addr);
        						}else if (gpsType.equals("2")){
        							markerOptions.title(getString(R.string.point) +" "+ point_no +"-"+  str_idle+ " " +timeTitle);
        							markerOptions.snippet(str_stay+" "+point_time+" "+str_min+" / "+str_address+":"+point_addr);
        						}else if (gpsType.equals("0")){
        							markerOptions.title(getString(R.string.point) +" "+ point_no +"-"+ getString(R.string.start) +" "+ timeTitle);
        						}else if (gpsType.equals("9")){
        							markerOptions.title(getString(R.string.point) +" "+ point_no +"-"+ getString(R.string.end) +" "+ timeTitle);
        						}
        						
        						
        						// Marker
        						if (gpsType.equals("1")){
        							// Violet for type 1, green for type 2, red for every other
        							// type.
        							markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
        						}else if (gpsType.equals("2")){
        							markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        						}else{	
        							markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        						}
        						gMap.addMarker(markerOptions);
        						
        						
        						
        						// bubbleInfo
        						int paint_height=0;
        						// Label height and font depend on isOver1080P: 110 px with 34 or
        						// 32 px text, or 70 px with 28 or 26 px text. Stops of 60 minutes
        						// or more use red and the larger size of each pair.
        						Bitmap image = null;
        						Paint mPaint = new Paint();
        						if(isOver1080P){
        							paint_height=110;
        							if(point_time>= 60){
        								mPaint.setTextSize(34);
        								mPaint.setColor(Color.RED);
        							}else{
        								mPaint.setTextSize(32);
        								mPaint.setColor(Color.BLACK);
        							}	
        							
        							int labelBackground = Resources.getSystem().getColor(android.R.color.white);

        							if (gpsType.equals("0")){
                						String labelText = getString(R.string.point) +" "+ point_no +"-"+  getString(R.string.start) +" "+ timeTitle;

            							// getBitmap sets the width from the text, so 400 and 320
            							// are only fallbacks. Types 0 and 9 draw one line; types 1
            							// and 2 add a second line with the duration.
            							image = getBitmap(mPaint, labelText, 400, paint_height);
                						Canvas canvas = new Canvas(image);
                						canvas.drawColor(labelBackground);
                						canvas.drawText(labelText, 20, 60, mPaint);
        								//no snippet
        							}else if (gpsType.equals("9")){
                						String labelText = getString(R.string.point) +" "+ point_no +"-"+  getString(R.string.end) +" "+ timeTitle;

            							image = getBitmap(mPaint, labelText, 400, paint_height);
                						Canvas canvas = new Canvas(image);
                						canvas.drawColor(labelBackground);
                						canvas.drawText(labelText, 20, 60, mPaint);
        								//no snippet
        							}else{
            							if (gpsType.equals("1")){
            								String labelText = getString(R.string.point) +" "+ point_no +"-"+  str_off+ " " +timeTitle;

                							image = getBitmap(mPaint, labelText, 400, paint_height);
                							Canvas canvas = new Canvas(image);		// 裝載圖層
                							canvas.drawColor(labelBackground);
                							canvas.drawText(labelText, 20, 40, mPaint);
                							canvas.drawText(str_stay+" "+point_time+" "+str_min, 20, 90, mPaint);
                							
            							}else if (gpsType.equals("2")){
            								String labelText = getString(R.string.point) +" "+ point_no +"-"+  str_idle+ " " +timeTitle;
            								
                							image = getBitmap(mPaint, labelText, 400, paint_height);
                							Canvas canvas = new Canvas(image);
                							canvas.drawColor(labelBackground);
                							canvas.drawText(labelText, 20, 40, mPaint);
                							canvas.drawText(str_stay+" "+point_time+" "+str_min, 20, 90, mPaint);
                							
            							}
        							}
        						}else{
        							paint_height=70;
        							if(point_time>= 60){
        								mPaint.setTextSize(28);
        								mPaint.setColor(Color.RED);
        							}else{
        								mPaint.setTextSize(26);
        								mPaint.setColor(Color.BLACK);
        							}	
        							
        							int labelBackground = Resources.getSystem().getColor(android.R.color.white);
        							if (gpsType.equals("0")){
                						String labelText = getString(R.string.point) +" "+ point_no +"-"+  getString(R.string.start) +" "+ timeTitle;

            							image = getBitmap(mPaint, labelText, 320, paint_height);
                    					Canvas canvas = new Canvas(image);
                    					canvas.drawColor(labelBackground);
                    					canvas.drawText(labelText, 20, 40, mPaint);
        								//no snippet
        							}else if (gpsType.equals("9")){
                						String labelText = getString(R.string.point) +" "+ point_no +"-"+  getString(R.string.end) +" "+ timeTitle;
                						
            							image = getBitmap(mPaint, labelText, 320, paint_height);
                    					Canvas canvas = new Canvas(image);
                    					canvas.drawColor(labelBackground);
                    					canvas.drawText(labelText, 20, 40, mPaint);
        								//no snippet
        							}else{
            							if (gpsType.equals("1")){
            								String labelText = getString(R.string.point) +" "+ point_no +"-"+  str_off+ " " +timeTitle;

                							image = getBitmap(mPaint, labelText, 320, paint_height);
                							Canvas canvas = new Canvas(image);		// 裝載圖層
                							canvas.drawColor(labelBackground);
                							canvas.drawText(labelText, 20, 30, mPaint);
                							canvas.drawText(str_stay+" "+point_time+" "+str_min, 20, 60, mPaint);
                							
            							}else if (gpsType.equals("2")){
            								String labelText = getString(R.string.point) +" "+ point_no +"-"+  str_idle+ " " +timeTitle;
            								
                							image = getBitmap(mPaint, labelText, 320, paint_height);
                							Canvas canvas = new Canvas(image);
                							canvas.drawColor(labelBackground);
                							canvas.drawText(labelText, 20, 30, mPaint);
                							canvas.drawText(str_stay+" "+point_time+" "+str_min, 20, 60, mPaint);
                							
            							}
        							}
        						}
        						
        						// Anchor (0.46, 0.1) places the position near the top centre of
        						// the bubble, so the label hangs below the point; alpha 0.8 keeps
        						// the map faintly visible through it.
        						gMap.addMarker(new MarkerOptions().position(mPos).icon(BitmapDescriptorFactory.fromBitmap(image)).alpha(0.8f).anchor(0.46f,0.1f));
        					}
        				}

        			} catch (Exception e1) {
        				e1.printStackTrace();
        				Log.i("MAP Error", e1.getMessage());
        			}
        		}
        	});
        }
        
        /**
         * Sizes a label bitmap to the measured text plus 40 px of margin; for example, text
         * measuring 300 px gives 340. The given width is used only when the text measures 0 or
         * measuring throws.
         */
        private Bitmap getBitmap(Paint mPaint, String text, int width, int height)
        {
			Bitmap image;
			float textLength;

        	try {
        		textLength = mPaint.measureText(text);
        		int bmpWidth = width;
        		if(textLength > 0){
        			bmpWidth = (int)textLength + 40;
        		}
            	image = Bitmap.createBitmap(bmpWidth, height, Config.ARGB_8888);
			} catch (Exception e) {
            	image = Bitmap.createBitmap(width, height, Config.ARGB_8888);

			}
        	
        	return image;
        	
        }
		/**
		 * Screen width in pixels from the default display, used for the swipe threshold.
		 */
		private int getScreenWidth(){
			WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);  
			int width=wm.getDefaultDisplay().getWidth();  
			return width;  
		}
		
        /**
         * Maximizes view CH (1–8). It sets singleCH, collapses the other row of its page and its
         * neighbour cell to zero weight, and shrinks other cells to 2 px. The value passed to
         * setVVZOrderOnTop here is neither 21 nor 22, so all eight surfaces end with
         * z-order-on-top cleared.
         */
        private void setVideoViewUIMax(int CH){//1=vv01;2=vv02;3=vv03;4=vv04
        	singleCH = CH;

        	//隱藏控制娃
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(50, 50);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        	//全螢幕
        	if(CH==1){
        		// One zero-size, zero-weight LayoutParams object is shared by both collapsed
        		// containers.
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP02.setLayoutParams(lp);
        		llP201.setLayoutParams(lp);
        		
        		setRelativeLayoutToMin(RR02);
        		setRelativeLayoutToMin(RR03);
        		setRelativeLayoutToMin(RR04);
        		setRelativeLayoutToMin(RR05);
        		setRelativeLayoutToMin(RR06);
        		setRelativeLayoutToMin(RR07);

        		setVVZOrderOnTop(1);
           	}
        	
        	if(CH==2){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP02.setLayoutParams(lp);
        		llP101.setLayoutParams(lp);
        		 
        		setRelativeLayoutToMin(RR01);
        		setRelativeLayoutToMin(RR03);
        		setRelativeLayoutToMin(RR04);
        		setRelativeLayoutToMin(RR05);
        		setRelativeLayoutToMin(RR06);
        		setRelativeLayoutToMin(RR07);
        		setRelativeLayoutToMin(RR08);
        		setVVZOrderOnTop(2);
        	}
        	
        	if(CH==3){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP01.setLayoutParams(lp);
        		llP401.setLayoutParams(lp);
        		
        		setRelativeLayoutToMin(RR01);
        		setRelativeLayoutToMin(RR02);
        		setRelativeLayoutToMin(RR04);
        		setRelativeLayoutToMin(RR05);
        		setRelativeLayoutToMin(RR06);
        		setRelativeLayoutToMin(RR07);
        		setRelativeLayoutToMin(RR08);
        		setVVZOrderOnTop(3);
        	}
        	
        	if(CH==4){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP01.setLayoutParams(lp);
        		llP301.setLayoutParams(lp);
        		
        		setRelativeLayoutToMin(RR01);
        		setRelativeLayoutToMin(RR02);
        		setRelativeLayoutToMin(RR03);
        		setRelativeLayoutToMin(RR05);
        		setRelativeLayoutToMin(RR06);
        		setRelativeLayoutToMin(RR07);
        		setRelativeLayoutToMin(RR08);
        		setVVZOrderOnTop(4);
        	}
        	
        	if(CH==5){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP04.setLayoutParams(lp);
        		llP601.setLayoutParams(lp);
        		
        		setRelativeLayoutToMin(RR01);
        		setRelativeLayoutToMin(RR02);
        		setRelativeLayoutToMin(RR03);
        		setRelativeLayoutToMin(RR04);
        		setRelativeLayoutToMin(RR06);
        		setRelativeLayoutToMin(RR07);
        		setRelativeLayoutToMin(RR08);
        		setVVZOrderOnTop(5);
        	}
        	
        	if(CH==6){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP04.setLayoutParams(lp);
        		llP501.setLayoutParams(lp);
        		
        		setRelativeLayoutToMin(RR01);
        		setRelativeLayoutToMin(RR02);
        		setRelativeLayoutToMin(RR03);
        		setRelativeLayoutToMin(RR04);
        		setRelativeLayoutToMin(RR05);
        		setRelativeLayoutToMin(RR07);
        		setRelativeLayoutToMin(RR08);
        		setVVZOrderOnTop(6);
        	}
        	
			if(CH==7){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP03.setLayoutParams(lp);
        		llP801.setLayoutParams(lp);
        		
        		setRelativeLayoutToMin(RR01);
        		setRelativeLayoutToMin(RR02);
        		setRelativeLayoutToMin(RR03);
        		setRelativeLayoutToMin(RR04);
        		setRelativeLayoutToMin(RR05);
        		setRelativeLayoutToMin(RR06);
        		setRelativeLayoutToMin(RR08);
        		setVVZOrderOnTop(7);
        	}
        	
			if(CH==8){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        		lp.weight=0f;
        		llP03.setLayoutParams(lp);
        		llP701.setLayoutParams(lp);
        		
        		setRelativeLayoutToMin(RR01);
        		setRelativeLayoutToMin(RR02);
        		setRelativeLayoutToMin(RR03);
        		setRelativeLayoutToMin(RR04);
        		setRelativeLayoutToMin(RR05);
        		setRelativeLayoutToMin(RR06);
        		setRelativeLayoutToMin(RR07);
        		setVVZOrderOnTop(8);
        	}
			

        }
        
        
        /**
         * Reverses setVideoViewUIMax for the given channel. It restores weight 1 on the same two
         * containers, resets every cell to fill its parent, and puts the page's surfaces back on
         * top: 21 for 1–4, 22 for 5–8.
         */
        private void setVideoViewUIMin(int Channel_State){//1=vv01;2=vv02;3=vv03;4=vv04
        	singleCH = 0;
        	
        	if(Channel_State==1){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP02.setLayoutParams(lp);
        		llP201.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(21);
        	}
        	
			if(Channel_State==2){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP02.setLayoutParams(lp);
        		llP101.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(21);
        	}
        	
			if(Channel_State==3){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP01.setLayoutParams(lp);
        		llP401.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(21);
        	}
        	
			if(Channel_State==4){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP01.setLayoutParams(lp);
        		llP301.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(21);
        	}
        	
			if(Channel_State==5){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP04.setLayoutParams(lp);
        		llP601.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(22);
        	}
        	
			if(Channel_State==6){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP04.setLayoutParams(lp);
        		llP501.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(22);
        	}
        	
			if(Channel_State==7){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP03.setLayoutParams(lp);
        		llP801.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(22);
        	}
        	
			if(Channel_State==8){
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        		lp.weight=1f;
        		llP03.setLayoutParams(lp);
        		llP701.setLayoutParams(lp);
        		
        		setRelativeLayoutToDefault();
        		setVVZOrderOnTop(22);
        	}
        }
        
        
        
        /**
         * Changes the existing LayoutParams objects in place without calling setLayoutParams; the
         * new size takes effect on the next layout pass, which the callers' own setLayoutParams
         * calls request.
         */
        private void setRelativeLayoutToDefault(){
        	
            RR01.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR01.getLayoutParams().width = LayoutParams.FILL_PARENT;		//恢復
            RR02.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR02.getLayoutParams().width = LayoutParams.FILL_PARENT;	//恢復
            RR03.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR03.getLayoutParams().width = LayoutParams.FILL_PARENT;	//恢復
            RR04.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR04.getLayoutParams().width = LayoutParams.FILL_PARENT;	//恢復
            
            RR05.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR05.getLayoutParams().width = LayoutParams.FILL_PARENT;	//恢復
            RR06.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR06.getLayoutParams().width = LayoutParams.FILL_PARENT;	//恢復
            RR07.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR07.getLayoutParams().width = LayoutParams.FILL_PARENT;	//恢復
            RR08.getLayoutParams().height = LayoutParams.FILL_PARENT;	//恢復
            RR08.getLayoutParams().width = LayoutParams.FILL_PARENT;	//恢復
            
        }
        
        /**
         * Hides a cell by making it 2×2 px rather than removing it, so its view keeps its place in
         * the hierarchy.
         */
        private void setRelativeLayoutToMin(RelativeLayout rl){		
        	ViewGroup.LayoutParams params = rl.getLayoutParams();
        	params.height = 2;
        	params.width = 2;
            rl.setLayoutParams(params);
        }
                
        /**
         * Pauses every view marked "Y"; an exception silently skips the remaining calls.
         */
        void vvAll_pause(){
            try{
            	if(PBisPlaying[0].equals("Y"))		vv01.pause();
            	if(PBisPlaying[1].equals("Y"))		vv02.pause();
            	if(PBisPlaying[2].equals("Y"))		vv03.pause();
            	if(PBisPlaying[3].equals("Y"))		vv04.pause();
            	if(PBisPlaying[4].equals("Y"))		vv05.pause();
            	if(PBisPlaying[5].equals("Y"))		vv06.pause();
            	if(PBisPlaying[6].equals("Y"))		vv07.pause();
            	if(PBisPlaying[7].equals("Y"))		vv08.pause();
            	
            }catch(Exception e){}
        }
        
        /**
         * Starts every view marked "Y"; an exception silently skips the remaining calls.
         */
        void vvAll_play(){
            try{
            	if(PBisPlaying[0].equals("Y"))		vv01.start();
            	if(PBisPlaying[1].equals("Y"))		vv02.start();
            	if(PBisPlaying[2].equals("Y"))		vv03.start();
            	if(PBisPlaying[3].equals("Y"))		vv04.start();
            	if(PBisPlaying[4].equals("Y"))		vv05.start();
            	if(PBisPlaying[5].equals("Y"))		vv06.start();
            	if(PBisPlaying[6].equals("Y"))		vv07.start();
            	if(PBisPlaying[7].equals("Y"))		vv08.start();
            	
            }catch(Exception e){}
        }
        
	    /**
	     * Opens the channel menu from a copy of the storage list (true) or the cloud list (false).
	     * A tap shows a spinner and passes the raw index to showSelectTypeDialog or downloadCloud.
	     * Each of those dismisses the spinner on its Cancel index: ch for storage, ch + 1 for
	     * cloud.
	     */
	    private void listDialogEvent(final boolean isSD) {
        	final ArrayList<String> channelAry = new ArrayList<String>(isSD ? channel_list_SD : channel_list);
        	        	
			new AlertDialog.Builder(this)
			.setItems(
					channelAry.toArray(new String[channelAry.size()]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, // a reference
													//to the dialog that was are clicked
								int idx) { //the index of the button that was clicked
							// Taps are acted on only when the menu has at least three entries; for
							// example, the storage menu for ch = 1 holds just Channel 1 and
							// Cancel, so its taps return here.
							if(channelAry == null || channelAry.size()<3)return;

							arg0.dismiss(); //Close channel list		                        

							if(progdialog !=null){
								progdialog.dismiss(); progdialog = null;
							}
				    		progdialog = new ProgressDialog(PlayerActivityPB.this);
				            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				            progdialog.setMessage(getResources().getText(R.string.alert_msg10).toString());
				            progdialog.setCanceledOnTouchOutside(false);
				            progdialog.show();
														
							if(isSD) { //DownloadSD											
								showSelectTypeDialog(idx);							
								
							} else { //DownloadCloud
								downloadCloud(idx);
							}
						}
					}).show();// end of Dialog		
		}
		 
		//SD
		void downloadSD(final String id, final String ch, final String downloadTime,
				final String StartTime,final String streamType) {
			// Runs on a new thread and reaches the UI only through Msg01Handler. After getting a
			// session, it posts the same 60-second clip request repeatedly. A waiting reply with
			// OTHER_USE "N" reports progress and retries after 500 ms, and "Y" sends
			// alert_msg_sd2. "000"/"OK" downloads MP4_URL, and "012" sends message 4. Any other
			// reply, an empty reply or an exception sends alert_msg_sd1.
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map<String, String> tmpResult = getSessionID(ACC,PWD);
					// getSessionID returns an empty map on failure, so a missing STATUS fails
					// these checks and the error message is sent.
					if(tmpResult == null || !"000".equals(tmpResult.get("STATUS")) || !"OK".equals(tmpResult.get("COMM"))){
						Message msg = new Message();
						msg.what=10;
						msg.obj = PlayerActivityPB.this.getString(R.string.alert_msg_sd1);
						Msg01Handler.sendMessage(msg);
						return;
					}
					String sessionID = tmpResult.get("SESSIONID");
					// An empty session id ends the thread without sending any message.
					if(sessionID==null || sessionID.equals("")){
						return;
					}
					String postData,reply;
					boolean waiting = true;//第一次執行, =true 無論如何都會執行第一次
					boolean otherUsed = false;
					while (waiting){
						// Only the account is URL-encoded; the other values are sent as given, and
						// totSec=60 matches the one-minute rows of the time list.
						postData = String.format("Account=%s&SessionID=%s&DeviceID=%s&ChannelID=%s&Start=%s&totSec=60&Stream=%s",Uri.encode(ACC),sessionID,id,ch,downloadTime,streamType);

						reply = new webConnect().doPost(Util.USE_DOMAIN + Util.FLEET_DOMAIN06, postData,null, null);
						if(reply==null || reply.equals("")){
							Message msg = new Message();
							msg.what=10;
							msg.obj = PlayerActivityPB.this.getString(R.string.alert_msg_sd1);
							Msg01Handler.sendMessage(msg);
							return;
						}
						try//handle http data
						{
							JSONObject tmpFuhoJsonObject = new JSONObject(reply);
							Log.d("TAG","jsonObj ="+tmpFuhoJsonObject.toString());

							if(tmpFuhoJsonObject.getString("STATUS").equals("076") && tmpFuhoJsonObject.getString("COMM").equals("VideoFile Download Waiting for")){
								String progress = tmpFuhoJsonObject.getString("PROGRESS");
								String otherUse = tmpFuhoJsonObject.getString("OTHER_USE");
								// 只有 OTHER_USE 為 N 時繼續等待
								waiting = otherUse.equals("N");
								// An OTHER_USE value other than "N" or "Y" ends the loop after
								// this pass's progress update, without a final message.
								otherUsed = otherUse.equals("Y");
								if(otherUsed){
									Message msg = new Message();
									msg.what=10;
									msg.obj = PlayerActivityPB.this.getString(R.string.alert_msg_sd2);
									Msg01Handler.sendMessage(msg);
									return;
								}
								Log.d("TAG","progress = "+progress);
								Message msg = new Message();
								msg.what=11;
								msg.obj = progress;
								Msg01Handler.sendMessage(msg);
								 // Waits 500 ms between polls so progress updates arrive about
								 // twice a second at most.
								 Thread.sleep(500);
							}
							else if(tmpFuhoJsonObject.getString("STATUS").equals("000") && tmpFuhoJsonObject.getString("COMM").equals("OK")){
								String progress = tmpFuhoJsonObject.getString("PROGRESS");
								Message msg = new Message();
								msg.what=11;
								msg.obj = progress;
								Msg01Handler.sendMessage(msg);
								String mp4_url = tmpFuhoJsonObject.getString("MP4_URL");
								Log.d("TAG","mp4_url = "+mp4_url);
								// The returned URL must pass DownloadFiles' name checks (contains
								// "mp4", at least six fields); otherwise only message 2 or 4
								// results.
								DownloadFiles(mp4_url,true);
								return;
							}
							else if(tmpFuhoJsonObject.getString("STATUS").equals("012")){
								Message msg = new Message();
								// Message 4's toast ignores obj, so the text set here is never
								// shown.
								msg.what=4;
								msg.obj = PlayerActivityPB.this.getString(R.string.alert_msg_sd1);
								Msg01Handler.sendMessage(msg);
								return;
							}
							else{
								Message msg = new Message();
								msg.what=10;
								msg.obj = PlayerActivityPB.this.getString(R.string.alert_msg_sd1);
								Msg01Handler.sendMessage(msg);
								return;
							}
						}
						catch(Exception e){
							Message msg = new Message();
							msg.what=10;
							msg.obj = PlayerActivityPB.this.getString(R.string.alert_msg_sd1);
							Msg01Handler.sendMessage(msg);
							return;
						}
					}
				}
			}).start();
		}
		
		/**
		 * Posts the account and password, both URL-encoded, and copies every top-level key of the
		 * JSON reply into a string map. It returns an empty map, not null, when the reply is empty
		 * or not JSON.
		 */
		Map<String, String>  getSessionID(String ACC,String PWD){
			String postData = String.format("Account=%s&Password=%s",Uri.encode(ACC),Uri.encode(PWD));
			webConnect tmpConn = new webConnect();

			String reply = tmpConn.doPost(Util.USE_DOMAIN + Util.FLEET_DOMAIN05, postData,null, null);
			Map<String, String> map = new HashMap<String,String>();
			if (reply != null && !reply.equals("")) {				
				try//handle http data
				{
					JSONObject tmpFuhoJsonObject = new JSONObject(reply);
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = tmpFuhoJsonObject.keys();
					while(iterator.hasNext()) {
						String key = iterator.next();
						String value = tmpFuhoJsonObject.getString(key);
						map.put(key, value);
					}
				}catch(Exception e){
				}
			}
			return map;
		}
				
		/**
		 * Takes the storage menu index and returns on the Cancel index (idx ≥ ch). Otherwise it
		 * parses fileName_h264[idx], lists every minute from the recording's start up to its end,
		 * and shows the dialog whose OK button starts downloadSD for the chosen minute and stream.
		 */
		void showSelectTypeDialog(int idx) {
			try
			{
				if(progdialog !=null){
					progdialog.dismiss(); progdialog = null;
				}
				
				if(idx>=Integer.valueOf(ch))	return;
				final String url = fileName_h264[idx];
				if(url==null || url.equals(""))	{
		    		Toast.makeText(this, getResources().getString(R.string.alert_msg12), Toast.LENGTH_LONG).show();  
		    		return;
		    	}
				// The record needs at least six "__!!@@__" fields: 0 is the device id, 3 the
				// channel, 4 the start and 5 the end.
				String[] url_data = url.split("__!!@@__");
				if(url_data.length<6)	{
		    		Toast.makeText(this, getResources().getString(R.string.alert_msg12), Toast.LENGTH_LONG).show();  
		    		return;
		    	}
				final String id = url_data[0];
				final String ch = url_data[3];
				final String StartTime = url_data[4];
				String EndTime = url_data[5];

				Log.d("TAG", url_data.toString());
				
				// Start and end split on "_" into at least five parts: three date parts, then hour
				// and minute.
				final String[] start_data = StartTime.split("_");
				String[] end_data = EndTime.split("_");
				
				final ArrayList<String> TimeAry = new ArrayList<String>();	

				//整點到分, 整點到分 (minutes of the day, so a recording may cross the hour)
				int startMinute = Integer.valueOf(start_data[3])*60 + Integer.valueOf(start_data[4]);
				int endMinute = Integer.valueOf(end_data[3])*60 + Integer.valueOf(end_data[4]);
				// One row per minute, start inclusive and end exclusive; for example, 08:58 to
				// 09:02 gives 08:58, 08:59, 09:00 and 09:01. An end that is not after the start
				// leaves the list empty.
				if(startMinute<(endMinute)){
					if(TimeAry!=null && TimeAry.size()>0)	TimeAry.clear();
					for(int i=startMinute; i<endMinute;i++ ){
						String tmp_time = String.format("%02d:%02d",i/60,i%60);
						TimeAry.add(tmp_time);
					}
				}

				final RadioGroup rgTypes = (RadioGroup)view_DownloadSD.findViewById(R.id.radioGroupTypes);	
				Button btn_ok = (Button)view_DownloadSD.findViewById(R.id.btn_ok);
				Button btn_cancel = (Button)view_DownloadSD.findViewById(R.id.btn_cancel);
				ListView lv_sd = (ListView)view_DownloadSD.findViewById(R.id.lv_sd);
				
				lv_sd.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    	ArrayAdapter<String> arrayAdapterImageShowLV = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TimeAry);
		    	lv_sd.setAdapter(arrayAdapterImageShowLV);
		    	// Row 1 is shown checked, but lvPositionSD is reset to -1 just before the dialog
		    	// opens, so OK still requires a tap on a row.
		    	lv_sd.setItemChecked( 1, true);
		    	rgTypes.check(R.id.radioBtnMain);
		    	
		    	lv_sd.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						lvPositionSD = position;
					}
		    	});
		    	
		    	// Listeners are replaced on every call because the dialog view is reused; each new
		    	// listener captures this call's id, channel, start parts and row list.
		    	btn_ok.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{					
						if(lvPositionSD<0){						
							if(progdialog !=null){
								progdialog.dismiss(); progdialog = null;
							}
							Toast.makeText(PlayerActivityPB.this, getString(R.string.download_sd_time), Toast.LENGTH_LONG).show(); 
							return;
						}
						
						dialogDownloadSD.dismiss();
						
						try
						{
							if(id==null || id.equals("") || ch==null || ch.equals(""))
							{
								Toast.makeText(PlayerActivityPB.this, getString(R.string.alert_msg_sd1), Toast.LENGTH_LONG).show(); 
								return;
							}
							
				    		progdialog = new ProgressDialog(PlayerActivityPB.this);
				            progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				            progdialog.setMessage(getResources().getText(R.string.alert_msg10).toString());
				            progdialog.setCanceledOnTouchOutside(false);
				            progdialog.show();
				            
				            // The main radio button selects stream "B"; any other choice selects
				            // "S".
				            String streamType = "B";
				            if(rgTypes.getCheckedRadioButtonId()==R.id.radioBtnMain){
				            	streamType = "B";
				            }else{
				            	streamType = "S";
				            }
				            
				            // The start time is the three date parts plus the row's HHmm and "00"
				            // seconds; for example, row 08:59 appends 085900.
				            String tmp_time = TimeAry.get(lvPositionSD);
				            tmp_time =  tmp_time.replace(":", "");
				            String str_init_Time = String.format("%s%s%s%s00",start_data[0],start_data[1],start_data[2],tmp_time);//Date + Hour + Minute
				            downloadSD(id,ch,str_init_Time,StartTime,streamType);
						}
						catch(Exception e)
						{
				    		if(progdialog !=null){
								progdialog.dismiss(); progdialog = null;
							}
						}
					}
				});
		    	
		    	btn_cancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialogDownloadSD.dismiss();
					}
				});
		    	if(dialogDownloadSD!=null){
	            	lvPositionSD = -1;
		    		dialogDownloadSD.show();
		    	}

			}
			catch(Exception e) { Log.d("TAG","showSelectTypeDialog err"); }
		}//end of showSelectTypeDialog()
		
		
		/**
		 * 取出對應ch組url
		 * @param index 0-n 選取 channel 項目 first item is all
		 */
		void downloadCloud(int index)	{
			// Index 0 downloads every channel, and indexes 1–8 download one channel when ch is at
			// least that index; downloads run on new threads. Anything else, including Cancel at
			// ch + 1, only dismisses the spinner; for example, with ch = 4, index 5 fails the ch ≥
			// 5 test.
			if(index==0) {
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl !=null && !pburl.equals(""))	DownloadAllFiles();
					}
				}).start();
			}
			else if(index==1)	{
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Index 1 needs no ch check because ch is always at least 1 here.
						if(pburl !=null && !pburl.equals(""))	DownloadFiles(pburl,true);
					}
				}).start();
			}
			else if(index==2 && Integer.valueOf(ch)>=2)	{
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl2!=null && !pburl2.equals(""))	DownloadFiles(pburl2,true);
					}
				}).start();
			}
			else if(index==3 && Integer.valueOf(ch)>=3)	{
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl3!=null && !pburl3.equals(""))	DownloadFiles(pburl3,true);
					}
				}).start();
			}
			else if(index==4 && Integer.valueOf(ch)>=4){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl4!=null && !pburl4.equals(""))	DownloadFiles(pburl4,true);
					}
				}).start();
			}
			else if(index==5 && Integer.valueOf(ch)>=5){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl5!=null && !pburl5.equals(""))	DownloadFiles(pburl5,true);
					}
				}).start();
			}
			else if(index==6 && Integer.valueOf(ch)>=6){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl6!=null && !pburl6.equals(""))	DownloadFiles(pburl6,true);
					}
				}).start();
			}
			else if(index==7 && Integer.valueOf(ch)>=7){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl7!=null && !pburl7.equals(""))	DownloadFiles(pburl7,true);
					}
				}).start();
			}
			else if(index==8 && Integer.valueOf(ch)>=8){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(pburl8!=null && !pburl8.equals(""))	DownloadFiles(pburl8,true);
					}
				}).start();
			}else	progdialog.dismiss(); //reach max
		}//end of downloadCloud
		 
		// Download all files
		private void DownloadAllFiles()
		{
			
			// Downloads each non-empty URL in turn without per-file messages, then sends one
			// message 2, so the spinner closes and a single completion toast appears.
			if(pburl !=null && !pburl.equals("")){
				DownloadFiles(pburl,false);
			}
			if(pburl2 !=null && !pburl2.equals("")){
				DownloadFiles(pburl2,false);
			}
			if(pburl3 !=null && !pburl3.equals("")){
				DownloadFiles(pburl3,false);
			}
			if(pburl4 !=null && !pburl4.equals("")){
				DownloadFiles(pburl4,false);
			}
			if(pburl5 !=null && !pburl5.equals("")){
				DownloadFiles(pburl5,false);
			}
			if(pburl6 !=null && !pburl6.equals("")){
				DownloadFiles(pburl6,false);
			}
			if(pburl7 !=null && !pburl7.equals("")){
				DownloadFiles(pburl7,false);
			}
			if(pburl8 !=null && !pburl8.equals(""))		DownloadFiles(pburl8,false);
			
			Message msg = new Message();
			msg.what=2;
			Msg01Handler.sendMessage(msg);
		}
		
		// Download SD file
		private void DownloadFiles_SD(String durl,boolean bToast,String ID,String Ch,String StartTime)
		{
			// Saves one clip under DCIM/Camera on external storage as "<ID>_<Ch>_<StartTime>.mp4",
			// copying 1 KB at a time. It then optionally posts message 2 and asks the media
			// scanner to index the file.
			InputStream input = null; 
	        OutputStream output = null;
	        DataInputStream dis= null;
			File newfile = null;
			
			String[] s=durl.split("/");
    		String fname=s[s.length-1]; //下載檔名
    		String newfileName = "";
			        
			try {				
				newfileName = String.format("%s_%s_%s.mp4",ID,Ch,StartTime);
			    URL url = new URL(durl);
			    
				input = url.openStream();
				dis = new DataInputStream(input);
				int length;
				
				// download the file
				byte[] buffer = new byte[1024];
				
				// mkdir creates only the last folder level; if the folder is still missing,
				// opening the output stream fails and the catch logs it.
				File dir = new File (Environment.getExternalStorageDirectory() + "/DCIM/Camera");   
				if (!dir.exists()) {
		            dir.mkdir();
		        }
				
				// newfile is set only after the connection opened, so a failed connection skips
				// the scan broadcast, while a failure during the copy still broadcasts the partial
				// file.
				newfile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"+"/" + newfileName);   
				output = new FileOutputStream(newfile);
				while ((length = dis.read(buffer)) > 0) {						
					output.write(buffer, 0, length);
				}

				output.flush();
				output.close();
				
			} catch (Exception e) {
				Log.e("TAG", "DownloadFiles exception:"+e.getMessage());
				e.printStackTrace();
			}finally{
				try{
					if (output != null)  output.close();
					if (input != null)   input.close();
					if (dis != null)   dis.close();
				}catch (Exception e){}
			}
						
			if(bToast){
				Message msg = new Message();
				msg.what=2;
				Msg01Handler.sendMessage(msg);
			}
			if(newfile!=null) sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+newfile.getAbsolutePath())));
		}
		
		private void DownloadFiles(String durl,boolean bToast)
		{	
			String[] s=durl.split("/");
    		String fname=s[s.length-1]; //下載檔名
    		String newfileName = "";
    		File newfile = null;
	           
	        if(fname != null && fname.indexOf("mp4")  >= 0)
	        {
	        	String[] fname_a=fname.split("__!!@@__");
	        	if(fname_a.length>=6){
	        		newfileName = String.format("%s_%s_%s.mp4",fname_a[0],fname_a[4],fname_a[3]);
	        	}else{
	        		if(bToast){
	        			Message msg = new Message();
	        			msg.what=2;
						Msg01Handler.sendMessage(msg);
	        		}
	        		return;
	        	}
			}
			else
			{
				if(bToast){
					Message msg = new Message();
					msg.what=4;
					Msg01Handler.sendMessage(msg);
				}
				return;
			}
	        			 
			InputStream input = null; 
	        OutputStream output = null;
	        DataInputStream dis= null;
			try {				
			    URL url = new URL(durl);
			    
				input = url.openStream();
				dis = new DataInputStream(input);
				int length;
				
				// download the file
				byte[] buffer = new byte[1024];
				
				File dir = new File (Environment.getExternalStorageDirectory() + "/DCIM/Camera");   
				if (!dir.exists()) {
		            dir.mkdir();
		        }
				
				newfile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"+"/" + newfileName);   
				output = new FileOutputStream(newfile);
				// read returns -1 at the end of the stream; the loop also stops on a read of 0.
				while ((length = dis.read(buffer)) > 0) {						
					output.write(buffer, 0, length);
				}

				output.flush();
				output.close();
				
			} catch (Exception e) {
				Log.e("TAG", "DownloadFiles exception:"+e.getMessage());
				e.printStackTrace();
			}finally{
				try{
					if (output != null)  output.close();
					if (input != null)   input.close();
					if (dis != null)   dis.close();
				}catch (Exception e){}
			}
						
			if(bToast){
				Message msg = new Message();
				msg.what=2;
				Msg01Handler.sendMessage(msg);
			}
			// ACTION_MEDIA_SCANNER_SCAN_FILE asks the system to index the saved file so media apps
			// list it.
			if(newfile!=null) sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+newfile.getAbsolutePath())));
		}
	    
	    /**
	     * Sets every view to half of llA01 minus 3 px in each direction, forming the two-by-two
	     * grid; for example, 1080×720 gives 537×357.
	     */
	    private void toProportionViewALL(){
	        toProportionView(vv01,false);
      	  	toProportionView(vv02,false);
      	  	toProportionView(vv03,false);
      	  	toProportionView(vv04,false);
      	  	
      	  	toProportionView(vv05,false);
      	  	toProportionView(vv06,false);
      	  	toProportionView(vv07,false);
      	  	toProportionView(vv08,false);
	    }
	    
        /**
         * true sizes the view to all of llA01 and false to a half-size grid cell; llA01's current
         * size is read directly, so it must already be laid out.
         */
        private void toProportionView(View view,boolean MaxorMin){        	
        		RelativeLayout.LayoutParams myParams ;
        		myParams=(RelativeLayout.LayoutParams) view.getLayoutParams();
        		if(MaxorMin==true) {
					myParams.height=llA01.getHeight();
					myParams.width=llA01.getWidth();

        		}else {
        			myParams.height=llA01.getHeight()/2-3;
        			myParams.width=llA01.getWidth()/2-3;
        		}
				view.setLayoutParams(myParams);
	    }
        
  	  // 21: 第1頁 (vv01~vv04) 置頂, 22: 第2頁 (vv05~vv08) 置頂
  	  private void setVVZOrderOnTop(int order){	//為了播放時用
		  // Clears the flag on all eight surfaces first, so only the chosen page ends on top. Any
		  // other order value leaves all eight cleared, and exceptions are swallowed.
		  try{
				vv01.setZOrderOnTop(false);
				vv02.setZOrderOnTop(false);
				vv03.setZOrderOnTop(false);
				vv04.setZOrderOnTop(false);
				vv05.setZOrderOnTop(false);
				vv06.setZOrderOnTop(false);
				vv07.setZOrderOnTop(false);
				vv08.setZOrderOnTop(false);
			  	switch(order){
			  		case 21:
			  			vv01.setZOrderOnTop(true);
						vv02.setZOrderOnTop(true);
						vv03.setZOrderOnTop(true);
						vv04.setZOrderOnTop(true);
						break;
			  
			  		case 22:
						vv05.setZOrderOnTop(true);
						vv06.setZOrderOnTop(true);
						vv07.setZOrderOnTop(true);
						vv08.setZOrderOnTop(true);
						break;
			  	}
		  }catch(Exception e){}
	  }
  
}
