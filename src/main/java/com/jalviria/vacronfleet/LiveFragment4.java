/*
 * Shows up to eight live channels as two pages of a 2x2 grid, windows 1-4 on page 1 and 5-8 on
 * page 2. Frames from GetVideoThread instances fill ImageViews, or VideoViews play HLS streams. In
 * GMS mode the frame threads start straight from onResume against Util.USE_DOMAIN with the account
 * from the host activity. Otherwise onResume starts a keepAliveThread whose messages reach
 * Msg01Handler, which stores the stream URLs, picks HLS or H264 by whether a URL contains m3u8,
 * sizes the windows once through setUI and calls StartVideo. WIN_IS_Play, page and singleCH are
 * shared by the start, stop and touch paths: StopVideo clears every slot so the next start call
 * refills all four, a double tap enlarges one window, a horizontal swipe flips the page, and a
 * pinch zooms the enlarged image window. onAttach must run before onActivityCreated and onResume,
 * which read the channel count, device and account it copies from PlayerActivityLive.
 */
package com.jalviria.vacronfleet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import java.util.Date;

public class LiveFragment4 extends Fragment 
{
	/**
	 * Scroll containers around each image window, one horizontal and one vertical per window in
	 * the same order as iv01 to iv04; TouchProcess scrolls the pair toward the pinch midpoint
	 * while that window is zoomed.
	 */
	HorizontalScrollView hScrollView1;
	HorizontalScrollView hScrollView2;
	HorizontalScrollView hScrollView3;
	HorizontalScrollView hScrollView4;

	ScrollView scrollView1;
	ScrollView scrollView2;
	ScrollView scrollView3;
	ScrollView scrollView4;

	/**
	 * Image windows used in GMS and H264 modes; refreshImage draws frames into them, and setUI
	 * collapses them to zero size in HLS mode.
	 */
	private ImageView iv01 = null;
	private ImageView iv02 = null;
	private ImageView iv03 = null;
	private ImageView iv04 = null;

	/**
	 * Video windows used in HLS mode; setUI gives them the grid size there and zero size in the
	 * other modes.
	 */
	private VideoView vv01 = null;
	private VideoView vv02 = null;
	private VideoView vv03 = null;
	private VideoView vv04 = null;
	
	/**
	 * Judging by the double-tap handlers, llP01 holds windows 1 and 2 and llP02 holds windows 3
	 * and 4, since enlarging window 1 collapses llP02 and enlarging window 3 collapses llP01.
	 */
	private LinearLayout llP01 = null;
	private LinearLayout llP02 = null;
	
	/**
	 * Per-window cells: enlarging a window collapses its row partner, so window 1 collapses
	 * llP201, window 2 collapses llP101, window 3 collapses llP401 and window 4 collapses llP301.
	 */
	private LinearLayout llP101 = null;
	private LinearLayout llP201 = null;
	private LinearLayout llP301 = null;
	private LinearLayout llP401 = null;
	
	/**
	 * llA01's measured size is the reference for every window size: all of it for an enlarged
	 * window, half of each side in grid mode, and the bounds of pinch zoom in TouchProcess.
	 */
	private LinearLayout llA01 = null;
	private LinearLayout llA02 = null;

	/**
	 * Per-window status labels that hold the alert_msg07 text while a window waits for its stream
	 * and are cleared once playback is prepared or setTextViewGONE is called.
	 */
	private TextView tvConnect01 = null;
	private TextView tvConnect02 = null;
	private TextView tvConnect03 = null;
	private TextView tvConnect04 = null;

	/**
	 * Channel count copied from the host activity as text; several methods parse it with
	 * Integer.valueOf, so a non-numeric value throws NumberFormatException.
	 */
	private String CH = "";
	/**
	 * Stream URLs by zero-based channel: slots 0 to 3 feed page 1 and slots 4 to 7 feed page 2,
	 * the window being the index modulo 4.
	 */
	private String[] URL = new String[8];
	/**
	 * 0 means the four-window grid; 1 to 4 names the window enlarged to the whole area, which also
	 * turns off page swipes and turns on pinch zoom.
	 */
	int singleCH = 0;
	/**
	 * One frame thread per grid position, reused across pages: gv[1] carries channel 1 on page 1
	 * and channel 5 on page 2.
	 */
	private GetVideoThread[] gv =new GetVideoThread[4]; 

	String deviceID = "";

	/**
	 * Raw screen X at touch down and up, compared by the touch handlers to detect a page swipe;
	 * move records whether a one-finger drag happened in between.
	 */
	float downX = -1;
	float upX = -1;
	boolean move = false;
	/**
	 * Current page, 1 or 2; only a swipe changes it.
	 */
	int page = 1;
	/**
	 * Window number 1 to 4 whose audio was last chosen by a tap, or -1 until the first tap after
	 * onActivityCreated.
	 */
	int playAudioCH = 1;
	
	/**
	 * Stream type flags, set to true only in Msg01Handler from the URL text; neither is cleared in
	 * this class, so once set they stay set.
	 */
	boolean isHLS = false;
	boolean isH264 = false;
	
	/**
	 * Created in onResume only outside GMS mode, and stopped and dropped in onPause.
	 */
	keepAliveThread KAT = null;
	
	/**
	 * Lets Msg01Handler run setUI only for the first non-empty URL after each resume.
	 */
	boolean isFirst = true;
	/**
	 * Per-slot playing marks: set when a stream is started for a slot and cleared only by
	 * StopVideo, so start calls skip slots that are already running.
	 */
	boolean WIN_IS_Play[] = new boolean[4];
	/**
	 * Time of the last click on each image window in milliseconds; two clicks less than
	 * onClickTimeDiff (300 ms) apart count as a double tap.
	 */
	long[] onClickTime = new long[4];
	final long onClickTimeDiff = 300;
	/**
	 * Raised during onPause so the start methods create no threads while paused.
	 */
	boolean isPause = false;
	
	/**
	 * Copies the device, channel count, account and mode from the host before any view exists; the
	 * cast means the host must be a PlayerActivityLive, or a ClassCastException is thrown.
	 */
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		PlayerActivityLive playerActivity=(PlayerActivityLive)activity;
		deviceID = playerActivity.getDeviceID();
		CH = playerActivity.getCH();		
		Acc=playerActivity.getAcc();
		Pwd=playerActivity.getPwd();
		isGMS=playerActivity.getIsGMS();
		// No window playing and no earlier click: with onClickTime at 0, the gap to the first tap
		// is far above 300 ms, so it cannot count as a double tap.
		for(int i=0;i<4;i++)
		{
			WIN_IS_Play[i]=false;
			onClickTime[i] = 0;
		}
		// Every slot starts as an empty string so the equals("") checks in StartVideo treat unused
		// channels as absent.
		for(int i=0;i<8;i++)
		{
			URL[i]="";
		}
	}
	
	/**
	 * Inflates the four-window layout; the views inside it are looked up in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		return inflater.inflate(R.layout.activity_live_4, container, false);
	}
	
	/**
	 * Binds all view fields, then in GMS mode derives the scheme-less server domain and schedules
	 * setUI, and finally installs the touch and click handlers, which need the views bound first.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		iv01 = (ImageView) getView().findViewById(R.id.iv01);
		iv02 = (ImageView) getView().findViewById(R.id.iv02);
		iv03 = (ImageView) getView().findViewById(R.id.iv03);
		iv04 = (ImageView) getView().findViewById(R.id.iv04);
		
		vv01 = (VideoView)getView().findViewById(R.id.vv01);
		vv02 = (VideoView)getView().findViewById(R.id.vv02);
		vv03 = (VideoView)getView().findViewById(R.id.vv03);
		vv04 = (VideoView)getView().findViewById(R.id.vv04);
	
		llA01 = (LinearLayout) getView().findViewById(R.id.llA01);
		llA02 = (LinearLayout) getView().findViewById(R.id.llA02);
		
		llP01 = (LinearLayout) getView().findViewById(R.id.llP01);
		llP02 = (LinearLayout) getView().findViewById(R.id.llP02);
		
		llP101 = (LinearLayout) getView().findViewById(R.id.llP101);
		llP201 = (LinearLayout) getView().findViewById(R.id.llP201);
		llP301 = (LinearLayout) getView().findViewById(R.id.llP301);
		llP401 = (LinearLayout) getView().findViewById(R.id.llP401);
		
		tvConnect01 = (TextView) getView().findViewById(R.id.tvConnect01);
		tvConnect02 = (TextView) getView().findViewById(R.id.tvConnect02);
		tvConnect03 = (TextView) getView().findViewById(R.id.tvConnect03);
		tvConnect04 = (TextView) getView().findViewById(R.id.tvConnect04);

		scrollView1 = (ScrollView) getView().findViewById(R.id.scrollView1);
		hScrollView1 = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView1);
		
		scrollView2 = (ScrollView) getView().findViewById(R.id.scrollView2);
		hScrollView2 = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView2);
		
		scrollView3 = (ScrollView) getView().findViewById(R.id.scrollView3);
		hScrollView3 = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView3);
		
		scrollView4 = (ScrollView) getView().findViewById(R.id.scrollView4);
		hScrollView4 = (HorizontalScrollView) getView().findViewById(R.id.horizontalScrollView4);
	
		// With -1 no window number matches, so the first tap on any window starts an audio thread
		// in GMS mode.
		playAudioCH =-1;
		
		if(isGMS)
		{
			// A single-channel device starts enlarged, so setUI sizes window 1 to the whole area
			// and swipes are ignored.
			if(CH.equals("1"))
			{
				singleCH=1;
			}
			
			// Strips the scheme from the configured domain: substring(7) drops the http prefix
			// with its colon and two slashes, and the https prefix is one character longer, hence
			// 8. A domain with neither prefix leaves url unchanged.
			String tUrl=(Util.USE_DOMAIN).toLowerCase().trim();
			if(tUrl.startsWith("http:"))
			{
				url=tUrl.substring(7,tUrl.length());
			}
			else if(tUrl.startsWith("https:"))
			{
				url=tUrl.substring(8,tUrl.length());
			}

			// setUI reads llA01's width and height, which are still zero before layout, so it
			// waits for the first pre-draw pass. The listener then removes itself so it runs once,
			// and returning true lets that frame draw.
			ViewTreeObserver viewTreeObserver = llA01.getViewTreeObserver();
	        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
	        {
	            @Override
	            public boolean onPreDraw() 
	            {
	                try {
	                	 setUI();                
					} catch (Exception e) {
						Log.d("TAG","viewTreeObserver Err");
					}		            
	                llA01.getViewTreeObserver().removeOnPreDrawListener(this);
	                return true;
	            }
	        });
		}
		
		buttonSetting();

	}
	
	public String getCH()
	{
		return CH;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * isPause is raised first so no start call made during teardown creates a thread; then every
	 * stream and the keep-alive thread are stopped.
	 */
	@Override
	public void onPause()
	{
		isPause=true;
		StopVideo();
		try {
			// The keep-alive loop is told to stop, given 10 ms, and then interrupted, which wakes
			// it if it is sleeping or waiting; any exception is absorbed so onPause still
			// completes.
			KAT.setRunning(false);
			Thread.sleep(10);
			KAT.interrupt();
			KAT=null;
		} catch (Exception e) {}
		
		Log.i("TAG","LiveFragment4 onPause");
		
		super.onPause();
	}
	
	/**
	 * Shows the connecting text on each window the device has, then restarts streaming: GMS mode
	 * starts threads for channels 0 to 3 at once, and the other modes wait for URLs from the
	 * keep-alive thread through Msg01Handler.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		isPause=false;
		Log.i("TAG","LiveFragment4 onResume");
		
		// Only four labels exist, so a channel count above 4 still shows text on just the four
		// windows.
		for(int i=0;i<Integer.valueOf(CH);i++)
		{
			if(i==0)
			{
				tvConnect01.setVisibility(View.VISIBLE);
				tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());
			}
			else if(i==1)
			{
				tvConnect02.setVisibility(View.VISIBLE);
				tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
			}	
			else if(i==2)
			{
				tvConnect03.setVisibility(View.VISIBLE);
				tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
			}
			else if(i==3)
			{
				tvConnect04.setVisibility(View.VISIBLE);
				tvConnect04.setText(getResources().getText(R.string.alert_msg07).toString());
			}	
		}
		// Re-arms the one-time setUI call in Msg01Handler for this resume.
		isFirst = true;
		

		if(isGMS)
		{
			StartVideo_G(0);
		}
		else
		{
			// Msg01Handler was built with the no-argument Handler constructor, so its messages run
			// on the looper of the thread that created the fragment, where the views are touched.
			KAT=new keepAliveThread(deviceID,Msg01Handler);
			KAT.start();
		}
	}
	
	/**
	 * Wires each image window's click to audio selection and double-tap enlarge or restore, and
	 * its touch to TouchProcess with that window's scroll pair; video windows send their touches
	 * to TouchProcessForVideView with their window number.
	 */
	private void buttonSetting()
	{
		iv01.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{  
				// In GMS mode a tap on a different window replaces the audio thread: the old one
				// is told to stop, then a new one starts for this window's channel on the current
				// page.
				if(isGMS && playAudioCH != 1)
				{
					try 
					{
						if(gv_audio!=null)
						{
							gv_audio.SetRunning(false);
						}
					} catch (Exception e) {}
					gv_audio=null;
					
					// Channels are zero-based here: window 1 is channel 0 on page 1 and 4 on page
					// 2. The final true sets this GetVideoThread apart from the window threads,
					// which get false.
					gv_audio=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,(page==1)?"0":"4",deviceID,Acc,Pwd,true);
	 				gv_audio.start();
				}
				
				playAudioCH = 1;
				
				// A tap 250 ms after the previous one passes (250 < 300) and one 400 ms later does
				// not. Window 1 also requires more than one channel, so a single-channel device
				// stays enlarged.
				if(new Date().getTime() - onClickTime[0] < onClickTimeDiff && !CH.equals("1"))
				{
					if(singleCH==0)
					{
						singleCH=1;
						
						// Zero-size params collapse the other row and window 1's row partner,
						// leaving window 1's cell to fill the area; toProportionView then sizes
						// the image to llA01.
						LayoutParams params=new LayoutParams(0,0);
						llP02.setLayoutParams(params);
						llP201.setLayoutParams(params);
						
						toProportionView(v,true);
					}
					else
					{
						singleCH=0;
						
						// Weight 1 with MATCH_PARENT makes the rows and cells share the space
						// equally again, and the image goes back to half of llA01 on each side.
						LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						params.weight = 1;
						llP02.setLayoutParams(params);
						llP201.setLayoutParams(params);
						
						toProportionView(v,false);
			        }
				}
				// The time is stored after the check, so taps at 0, 200 and 400 ms toggle twice:
				// enlarge on the second, restore on the third.
				onClickTime[0] = new Date().getTime();
			}
		});
		// TouchProcess returns false except for the release that completes a page swipe, so
		// ordinary taps still reach the click listener while a swipe's release triggers no click.
		iv01.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return TouchProcess(v,event,scrollView1,hScrollView1);
			}
		});
		
		// Same as window 1, except that enlarging collapses llP02 and llP101 and there is no
		// single-channel check.
		iv02.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(isGMS && playAudioCH != 2)
				{
					try 
					{
						if(gv_audio!=null)
						{
							gv_audio.SetRunning(false);
						}
					} catch (Exception e) {}
					gv_audio=null;
					
					gv_audio=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,(page==1)?"1":"5",deviceID,Acc,Pwd,true);
	 				gv_audio.start();
				}
				playAudioCH = 2;
				
				if(new Date().getTime() - onClickTime[1] < onClickTimeDiff)
				{
					if(singleCH==0)
					{
						singleCH=2;
						
						LayoutParams params=new LayoutParams(0,0);
						llP02.setLayoutParams(params);
						llP101.setLayoutParams(params);
						
						toProportionView(v,true);
					}
					else
					{
						singleCH=0;
						
						LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						params.weight = 1;
						llP02.setLayoutParams(params);
						llP101.setLayoutParams(params);
						
						toProportionView(v,false);
					}
				}

				onClickTime[1] = new Date().getTime();
			}
		});
		iv02.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return TouchProcess(v,event,scrollView2,hScrollView2);
			}
		});
		
		// Window 3 is in the second row, so enlarging it collapses the first row llP01 and its
		// partner cell llP401.
		iv03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(isGMS && playAudioCH != 3)
				{
					try 
					{
						if(gv_audio!=null)
						{
							gv_audio.SetRunning(false);
						}
					} catch (Exception e) {}
					gv_audio=null;
					
					gv_audio=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,(page==1)?"2":"6",deviceID,Acc,Pwd,true);
	 				gv_audio.start();
				}
				
				playAudioCH = 3;
				if(new Date().getTime() - onClickTime[2] < onClickTimeDiff)
				{
					if(singleCH==0)
					{
						singleCH=3;
						
						LayoutParams params=new LayoutParams(0,0);
                		llP01.setLayoutParams(params);
                		llP401.setLayoutParams(params);
                		
                		toProportionView(v,true);
					}
					else
					{
						singleCH=0;
						
						LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						params.weight = 1;
                		llP01.setLayoutParams(params);
                		llP401.setLayoutParams(params);
                		
                		toProportionView(v,false);
                		
            			Log.i("TAG", "iv03 setOnClickListener 004");
					}
				}
				onClickTime[2] = new Date().getTime();
				
			}
		});
		iv03.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return TouchProcess(v,event,scrollView3,hScrollView3);
			}
		});
		
		// Window 4 collapses the first row llP01 and its partner cell llP301 when enlarged.
		iv04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGMS && playAudioCH != 4)
				{
					try 
					{
						if(gv_audio!=null)
						{
							gv_audio.SetRunning(false);
						}
					} catch (Exception e) {}
					gv_audio=null;
					
					gv_audio=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,(page==1)?"3":"7",deviceID,Acc,Pwd,true);
	 				gv_audio.start();
				}
				
				playAudioCH = 4;
				if(new Date().getTime() - onClickTime[3] < onClickTimeDiff)
				{
					if(singleCH==0)
					{
						singleCH=4;
	
						LayoutParams params=new LayoutParams(0,0);
						llP01.setLayoutParams(params);
						llP301.setLayoutParams(params);
						
						toProportionView(v,true);
					}
					else
					{
						singleCH=0;
	
						LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						params.weight = 1;
						llP01.setLayoutParams(params);
						llP301.setLayoutParams(params);
						
						toProportionView(v,false);
					}
				}
				
				onClickTime[3] = new Date().getTime();
			}
		});
		iv04.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return TouchProcess(v,event,scrollView4,hScrollView4);
			}
		});
		
		// Video windows always consume their touches, so taps are handled inside
		// TouchProcessForVideView instead of by a click listener.
		vv01.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return TouchProcessForVideView(v,event,1);
			}
		});
		
		vv02.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return TouchProcessForVideView(v,event,2);
			}
		});
		
		vv03.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return TouchProcessForVideView(v,event,3);
			}
		});
		
		vv04.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return TouchProcessForVideView(v,event,4);
			}
		});
	}

	 /**
	  * Posts to the main thread, so it may be called from any thread. CH is a one-based channel 1
	  * to 8 that shadows the field; channel n goes to window ((n-1) mod 4)+1 and is drawn only
	  * when it belongs to the current page, otherwise that window is cleared. Channel 6 clears
	  * iv02 on page 1 and draws into it on page 2.
	  */
	 public void refreshImage(final Bitmap bitmap,final String CH) 
	 {
		getActivity().runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	if(Integer.valueOf(CH)==1 || Integer.valueOf(CH)==5)
            	{
            		// The image views are bound in onActivityCreated, so frames arriving before
            		// then are dropped.
            		if(iv01 !=null)
            		{
	            		if((page==1 && Integer.valueOf(CH)==1) || (page==2 && Integer.valueOf(CH)==5))
	            		{
	            			iv01.setImageBitmap(bitmap);
	            		}
	            		else
	            		{
	            			iv01.setImageBitmap(null);
	            		}
            		}
            	}	
            	else if(Integer.valueOf(CH)==2 || Integer.valueOf(CH)==6)
            	{
            		if(iv02 !=null)
            		{
	            		if((page==1 && Integer.valueOf(CH)==2) || (page==2 && Integer.valueOf(CH)==6))
	            		{
	            			iv02.setImageBitmap(bitmap);
	            		}
	            		else
	            		{
	            			iv02.setImageBitmap(null);
	            		}	
            		}
            	}
            	else if(Integer.valueOf(CH)==3 || Integer.valueOf(CH)==7)
            	{
            		if(iv03 !=null)
            		{
	            		if((page==1 && Integer.valueOf(CH)==3) || (page==2 && Integer.valueOf(CH)==7))
	            		{
	            			if(page==2 && Integer.valueOf(CH)==7)
	            			{
	            				Log.d("TAG","");
	            			}
	            			iv03.setImageBitmap(bitmap);
	            		}
	            		else
	            		{
	            			iv03.setImageBitmap(null);
	            		}
            		}
            	}
            	else if(Integer.valueOf(CH)==4 || Integer.valueOf(CH)==8)
            	{
            		if(iv04 !=null)
            		{
	            		if((page==1 && Integer.valueOf(CH)==4) || (page==2 && Integer.valueOf(CH)==8))
	            		{
	            			if(page==2 && Integer.valueOf(CH)==8)
	            			{
	            				Log.d("TAG","");
	            			}
	            			iv04.setImageBitmap(bitmap);
	            		}
	            		else
	            		{
	            			iv04.setImageBitmap(null);
	            		}
            		}
            	}
            }
		});
	}
	 
	/**
	 * Clears, without hiding, the status text of the window that channel ch maps to: 1 and 5 go to
	 * window 1, 2 and 6 to window 2, and so on. A channel outside 1 to 8 changes nothing.
	 */
	public void setTextViewGONE(final String ch)
	{
		if (Integer.valueOf(ch) == 1 || Integer.valueOf(ch) == 5) 
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
	    		@Override
		        public void run() 
		        {
	            	tvConnect01.setText("");
		        }
    		});
    	}
    	else if(Integer.valueOf(ch) == 2 || Integer.valueOf(ch) == 6)
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
    			@Override
		        public void run() 
		        {
	            	tvConnect02.setText("");
		        }
    		});
    	}
    	else if(Integer.valueOf(ch) == 3 || Integer.valueOf(ch) == 7)
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
    			@Override
		        public void run() 
		        {
	            	tvConnect03.setText("");
		        }
    		});
    	}
    	else if(Integer.valueOf(ch) == 4 || Integer.valueOf(ch) == 8)
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
    			@Override
		        public void run() 
		        {
	            	tvConnect04.setText("");
		        }
    		});
    	}
	}
	
	/**
	 * Puts the alert_msg07 text back on the window for channel ch using the same 1 to 8 mapping;
	 * visibility is left as it is.
	 */
	public void setTextViewVisible(final String ch)
	{
		if (Integer.valueOf(ch) == 1 || Integer.valueOf(ch) == 5) 
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
	    		@Override
		        public void run() 
		        {
	            	tvConnect01.setText(getActivity().getResources().getText(R.string.alert_msg07).toString());
		        }
    		});
    	}
    	else if(Integer.valueOf(ch) == 2 || Integer.valueOf(ch) == 6)
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
    			@Override
		        public void run() 
		        {
	            	tvConnect02.setText(getActivity().getResources().getText(R.string.alert_msg07).toString());
		        }
    		});
    	}
    	else if(Integer.valueOf(ch) == 3 || Integer.valueOf(ch) == 7)
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
    			@Override
		        public void run() 
		        {
	            	tvConnect03.setText(getActivity().getResources().getText(R.string.alert_msg07).toString());
		        }
    		});
    	}
    	else if(Integer.valueOf(ch) == 4 || Integer.valueOf(ch) == 8)
    	{
    		getActivity().runOnUiThread(new Runnable() 
    		{
    			@Override
		        public void run() 
		        {
	            	tvConnect04.setText(getActivity().getResources().getText(R.string.alert_msg07).toString());
		        }
    		});
    	}
	}
	
	/**
	 * Width in pixels of the default display, from the deprecated Display.getWidth; the touch
	 * handlers use a sixth of it as the swipe threshold.
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth()
	{
		 WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay();
		 return display.getWidth();
	}
	
	/**
	 * Marks every slot idle and clears every label, then releases the streams of the active mode;
	 * the audio thread is stopped in every mode.
	 */
	private void StopVideo()
	{
		WIN_IS_Play[0]=false;
		WIN_IS_Play[1]=false;
		WIN_IS_Play[2]=false;
		WIN_IS_Play[3]=false;
	    
		tvConnect01.setText("");
		tvConnect02.setText("");
		tvConnect03.setText("");
		tvConnect04.setText("");
        
    	// HLS is tested first, so if both flags are set only the video views are stopped.
    	if(isHLS)
    	{
    		vv01.stopPlayback();
    		vv02.stopPlayback();
    		vv03.stopPlayback();
    		vv04.stopPlayback();
    		
    		vv01.setVisibility(View.GONE);
        	vv02.setVisibility(View.GONE);
        	vv03.setVisibility(View.GONE);
        	vv04.setVisibility(View.GONE);
    	}
    	else if(isH264 || isGMS)
    	{		
			// Each thread is told to stop, interrupted and dropped; exceptions are ignored so one
			// failure does not leave later slots running.
			for(int i=0;i<gv.length;i++)
			{
				if(gv[i]!=null)
				{
					try 
					{
						gv[i].SetRunning(false);
						gv[i].interrupt();
						gv[i]=null;
					} catch (Exception e) {}
				}
			}
			
			// Restores the empty-window background and removes the last frame.
			iv01.setBackground(getActivity().getResources().getDrawable(R.drawable.imageview_background));
			iv02.setBackground(getActivity().getResources().getDrawable(R.drawable.imageview_background));
			iv03.setBackground(getActivity().getResources().getDrawable(R.drawable.imageview_background));
			iv04.setBackground(getActivity().getResources().getDrawable(R.drawable.imageview_background));
			
			iv01.setImageBitmap(null);
			iv02.setImageBitmap(null);
			iv03.setImageBitmap(null);
			iv04.setImageBitmap(null);
    	}
    	
    	try 
		{
			if(gv_audio!=null)
			{
				gv_audio.SetRunning(false);
			}
		} catch (Exception e) {}
		gv_audio=null;
	}
	
	/**
	 * Starts GMS frame threads for the page that begins at channel writeCH, 0 or 4, stopping any
	 * thread still held for a slot before replacing it. With 6 channels and writeCH 4, udCH is 6,
	 * so channels 4 and 5 start in slots 0 and 1; with 2 channels and writeCH 0, only slots 0 and
	 * 1 start.
	 */
	private void StartVideo_G(int writeCH)
	{
		int ch=Integer.valueOf(CH); 
		
		// at most four windows, never past the channel count
		int udCH = (writeCH+4)>ch ? ch : (writeCH+4);
		
		for(int i=writeCH;i<udCH;i++)
    	{
			// Channel i goes to slot i mod 4, and the channel passed to the thread is the
			// zero-based String.valueOf(i).
			if(i==0 || i==4)
			{
				if(!WIN_IS_Play[0])
				{
	    			WIN_IS_Play[0]=true;
	    			
					if(gv[0]!=null)
					{
						try 
						{
							gv[0].SetRunning(false);
							gv[0].interrupt();
							gv[0]=null;
						} catch (Exception e) {}
					}
					
					// While paused no thread starts, though the slot stays marked; StopVideo
					// clears the marks before the next start.
					if(!isPause)
					{
						gv[0]=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,String.valueOf(i),deviceID,Acc,Pwd,false);
						gv[0].start();
					}
				}
			}
			
			if(i==1 || i==5)
			{
				if(!WIN_IS_Play[1])
				{
					WIN_IS_Play[1]=true;
	    			
					if(gv[1]!=null)
					{
						try 
						{
							gv[1].SetRunning(false);
							gv[1].interrupt();
							gv[1]=null;
						} catch (Exception e) {}
					}
					
					if(!isPause)
					{
						gv[1]=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,String.valueOf(i),deviceID,Acc,Pwd,false);
						gv[1].start();
					}
				}
			}
			
			if(i==2 || i==6)
			{
				if(!WIN_IS_Play[2])
				{
					WIN_IS_Play[2]=true;
	    			
					if(gv[2]!=null)
					{
						try 
						{
							gv[2].SetRunning(false);
							gv[2].interrupt();
							gv[2]=null;
						} catch (Exception e) {}
					}
					
					if(!isPause)
					{
						gv[2]=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,String.valueOf(i),deviceID,Acc,Pwd,false);
						gv[2].start();
					}
				}
			}
			
			if(i==3 || i==7)
			{
				if(!WIN_IS_Play[3])
				{
					WIN_IS_Play[3]=true;
	    			
					if(gv[3]!=null)
					{
						try 
						{
							gv[3].SetRunning(false);
							gv[3].interrupt();
							gv[3]=null;
						} catch (Exception e) {}
					}
					if(!isPause)
					{
						gv[3]=new GetVideoThread(LiveFragment4.this,url,Util.USE_ADDR_PORT,String.valueOf(i),deviceID,Acc,Pwd,false);
						gv[3].start();
					}
				}
			}
    	}
	}
	
	/**
	 * Starts the non-GMS streams for the page beginning at URL slot writeCH, which must be 0 or 4
	 * because the loop reads four slots of an eight-slot array. Slots already marked in
	 * WIN_IS_Play are skipped, so repeated calls from Msg01Handler leave running windows alone.
	 */
	private void StartVideo(int writeCH)
	{
    	if(isHLS)
    	{
    		vv01.setVisibility(View.VISIBLE);
    		vv02.setVisibility(View.VISIBLE);
    		vv03.setVisibility(View.VISIBLE);
    		vv04.setVisibility(View.VISIBLE);
    		
    		for(int i=writeCH;i<writeCH+4;i++)
    		{
    			// Both null and empty slots are skipped, since Msg01Handler copies entries as it
    			// receives them.
    			if(URL[i]!=null && !URL[i].equals(""))
    			{
	    			if (i == 0 || i==4) 
	    			{
	    				if(!WIN_IS_Play[0])
	    				{
	    					// The label is cleared later by the OnPreparedListener that setUI
	    					// attaches in HLS mode.
	    					tvConnect01.setText(getResources().getText(R.string.alert_msg07).toString());                
	    	            	vv01.setVideoURI(Uri.parse(URL[i]));
	    	            	vv01.start();
	    	            	WIN_IS_Play[0]=true;
	    				}
	                } 
	                else if (i == 1 || i==5) 
	                {
	                	if(!WIN_IS_Play[1])
	    				{
	                		tvConnect02.setText(getResources().getText(R.string.alert_msg07).toString());
	                		vv02.setVideoURI(Uri.parse(URL[i]));
	                		vv02.start();
	                		WIN_IS_Play[1]=true;
	    				}
	                }
	                else if (i == 2 || i==6) 
	                {
	                	if(!WIN_IS_Play[2])
	    				{
		                	tvConnect03.setText(getResources().getText(R.string.alert_msg07).toString());
		                	vv03.setVideoURI(Uri.parse(URL[i]));
		                	vv03.start();
		                	WIN_IS_Play[2]=true;
	    				}
	                }
	                else if (i == 3 || i==7) 
	                {
	                	if(!WIN_IS_Play[3])
	    				{
		                	tvConnect04.setText(getResources().getText(R.string.alert_msg07).toString());                
		                	vv04.setVideoURI(Uri.parse(URL[i]));
		                	vv04.start();
		                	WIN_IS_Play[3]=true;
	    				}
	                }
    			}
    		}
    	}
    	else if(isH264)
    	{
    		for(int i=writeCH;i<writeCH+4;i++)
    		{		
    			if(URL[i]!=null && !URL[i].equals(""))
    			{
	    			// An H264 entry must hold exactly one colon, host before it and port after;
	    			// any other count gives other than two parts and that channel starts nothing.
	    			String[] str=URL[i].split(":");
	    			
	    			if(str.length==2)
	    			{
	    				if(i == 0 || i==4)
		    			{
	    					if(!WIN_IS_Play[0])
		    				{
	    						WIN_IS_Play[0]=true;
	    						
		    					if(gv[0]!=null)
		    					{
		    						try 
		    						{
		    							gv[0].SetRunning(false);
		    							gv[0].interrupt();
		    							gv[0]=null;	
		    						} 
		    						catch (Exception e) {}
		    						
		    					}
		    					if(!isPause)
	    						{
		        					// Unlike StartVideo_G, the channel passed here is one-based,
		        					// i+1.
		        					gv[0]=new GetVideoThread(LiveFragment4.this,str[0].trim(),str[1].trim(),String.valueOf(i+1),deviceID);
		        					gv[0].start();
	    						}
		    				}
		    			}
		    			if(i == 1 || i==5)
		    			{
		    				if(!WIN_IS_Play[1])
		    				{
		    					WIN_IS_Play[1]=true;
		    					
		    					if(gv[1]!=null)
		    					{
		    						try 
		    						{
		    							gv[1].SetRunning(false);
		    							gv[1].interrupt();
		    							gv[1]=null;
		    						} 
		    						catch (Exception e) {}
		    					}	
		    					
		    					if(!isPause)
	    						{
		    						gv[1]=new GetVideoThread(LiveFragment4.this,str[0].trim(),str[1].trim(),String.valueOf(i+1),deviceID);
		    						gv[1].start();
	    						}
		    				}
		    			}
		    			if(i ==2 || i==6)
		    			{
		    				if(!WIN_IS_Play[2])
		    				{
		    					WIN_IS_Play[2]=true;
		    					
		    					if(gv[2]!=null)
		    					{
		    						try 
		    						{
		    							gv[2].SetRunning(false);
		    							gv[2].interrupt();
		    							gv[2]=null;
		    						} 
		    						catch (Exception e) {}
		    					}	
		    					
		    					if(!isPause)
	    						{
		    						gv[2]=new GetVideoThread(LiveFragment4.this,str[0].trim(),str[1].trim(),String.valueOf(i+1),deviceID);
		    						gv[2].start();
	    						}
		    				}
		    			}
		    			if(i ==3 || i==7)
		    			{
		    				if(!WIN_IS_Play[3])
		    				{
		    					WIN_IS_Play[3]=true;
		    					
		    					if(gv[3]!=null)
		    					{
		    						try 
		    						{
		    							gv[3].SetRunning(false);
		    							gv[3].interrupt();
		    							gv[3]=null;
		    						} 
		    						catch (Exception e) {}
		    					}
		    					if(!isPause)
	    						{
		    						gv[3]=new GetVideoThread(LiveFragment4.this,str[0].trim(),str[1].trim(),String.valueOf(i+1),deviceID);
		    						gv[3].start();
	    						}
		    				}
		    			}
	    			}	
    			}
    			else
    			{
    				// A channel with no URL gets its label cleared instead of left showing the
    				// connecting text.
    				if(i == 0 || i==4)
    				{
    					tvConnect01.setText("");
    				} 
    				else if (i == 1 || i==5) 
    				{
    					tvConnect02.setText("");
    				}
    				else if (i == 2 || i==6) 
    				{
    					tvConnect03.setText("");
    				}
    				else if (i == 3 || i==7) 
    				{
    					tvConnect04.setText("");
    				}	
    			}
    		}
    	}
	}
	
	/**
	 * Image-window touch: one-finger drags become page swipes in grid mode, and two-finger moves
	 * zoom the window while it is enlarged. Returns true only for the release of a completed
	 * swipe.
	 */
	private boolean TouchProcess(View v,MotionEvent event,ScrollView scrollView,HorizontalScrollView hScrollView)
	{
		boolean flag = false;

		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) 
	    {
            case MotionEvent.ACTION_DOWN:

            	if(event.getPointerCount()==1 && singleCH==0) // 鎖定所有父容器事件傳遞
					{  
						// Keeps the surrounding scroll views from intercepting, so the drag stays
						// with this view and can be read as a swipe.
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} 

            	// Raw coordinates are relative to the screen, so they stay comparable while the
            	// window is scrolled or resized.
            	downX=event.getRawX();
                break;
                
            case MotionEvent.ACTION_BUTTON_PRESS:
                break;
            case MotionEvent.ACTION_UP:

            	upX = event.getRawX();
            	flag = true;
            	
            	// While a window is enlarged swipes are ignored, and returning false lets the
            	// click listener see a double tap to restore.
            	if( singleCH != 0 )
            	{
            		flag = false;
            	} 
            	else if(move && upX >= (downX+(getScreenWidth()/6)))
            	{
            		// A right swipe longer than a sixth of the screen flips the page: on a 1080 px
            		// screen the threshold is 180 px, so down at 500 and up at 700 qualifies.
            		// Stopping first clears every slot so the start call fills all four with the
            		// new page's channels.
            		StopVideo();
                	
            		if(page==1)
                	{
                		page=2;
                		
                		if(isGMS)
                		{
               			 StartVideo_G(4);
                		}
                		else
                		{
                			StartVideo(4);
                		}
                		
                		Toast.makeText(getActivity(),getString(R.string.window)+" 5~8", Toast.LENGTH_SHORT).show();
                	}
                	else
                	{
                		page=1;

                		if(isGMS)
                		{
               			 StartVideo_G(0);
                		}
                		else
                		{
                			StartVideo(0);
                		}
                		
                		Toast.makeText(getActivity(),getString(R.string.window)+" 1~4", Toast.LENGTH_SHORT).show();
                	}
            	}
            	else if(move && upX <= (downX-(getScreenWidth()/6)))
            	{
            		// A left swipe of the same length does the same, so both directions toggle
            		// between the two pages.
            		StopVideo();
                	
            		if(page==1)
                	{
                		page=2;
                		
                		if(isGMS)
                		{
               			 StartVideo_G(4);
                		}
                		else
                		{
                			StartVideo(4);
                		}
                		
                		Toast.makeText(getActivity(),getString(R.string.window)+" 5~8", Toast.LENGTH_SHORT).show();
                	}
                	else
                	{
                		page=1;
                		
                		if(isGMS)
                		{
               			 StartVideo_G(0);
                		}
                		else
                		{
                			StartVideo(0);
                		}
                		
                		Toast.makeText(getActivity(),getString(R.string.window)+" 1~4", Toast.LENGTH_SHORT).show();
                	}
            	}
            	else
            	{
            		// A release without a long enough drag is a plain tap, so false lets the click
            		// listener run.
            		flag = false;
            	}
            	// Reset so the next gesture is judged on its own movement.
            	move=false;
            	
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
				// 代表二點觸控
				oldDist = Util.spacing(event);
				lastDistance = -1;	// a new pinch starts from its own distance
				// The midpoint that steers scrolling is refreshed only when oldDist exceeds 10;
				// otherwise the previous mid is kept.
				if (oldDist > 10f) 
				{
					Util.midPoint(mid, event);
				}
                break;
                
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
            	
            	// Zoom runs only with two or more pointers while a window is enlarged; every other
            	// move marks the gesture as a drag for the swipe check.
            	if(event.getPointerCount() >= 2 && singleCH !=0)
            	{
					move=false;
					isZoom = true;	// 判定為縮放事件
					v.getParent().requestDisallowInterceptTouchEvent(true);

					// 共有兩指被按下，以下開始計算縮放0.05倍數
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					currentDistance = (float) Math.sqrt(x * x + y * y);

					// The first move of a pinch only records the baseline distance.
					if (lastDistance < 0) 
					{
						lastDistance = currentDistance;
					} 
					else if(currentDistance - lastDistance > 10)
					{
                        Log.i("ACTION_POINTER_DOWN", "x= " + mid.x + "\n y=" + mid.y);

						// Fingers spread more than 10 px since the last step: grow by 5 percent,
						// so 1000 x 600 becomes 1050 x 630. The step is kept only while both sides
						// stay within three times llA01's width, 3000 px when llA01 is 1000 px
						// wide.
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        
                        int zoomSize = 3;   // zoom up to 3 times (300%)
                        layoutParams.width = (int) (v.getWidth() * 1.05); 
						layoutParams.height = (int) (v.getHeight() * 1.05);
						
						if((llA01.getWidth() * zoomSize) >= layoutParams.height  && (llA01.getWidth() * zoomSize) >= layoutParams.width)
						{
							v.setLayoutParams(layoutParams);
							// Scrolls toward the pinch midpoint by 8 percent of its coordinates; a
							// midpoint at x 400 scrolls 32 px right.
							scrollView.scrollBy(0,(int)(0.08*mid.y));
							hScrollView.scrollBy((int)(0.08*mid.x), 0);
						}
						else
						{
							// Past the limit the current size is set again, so the view does not
							// change.
							layoutParams.height = v.getHeight();
							layoutParams.width = v.getWidth();
							v.setLayoutParams(layoutParams);
						}

						// lastDistance moves only when a step is taken, so slow finger movement
						// adds up until it passes 10 px.
						lastDistance = currentDistance; 
					}
					else if(lastDistance - currentDistance > 10) 
					{  
						// Fingers closed more than 10 px: shrink by 5 percent while both sides
						// stay larger than llA01's width, scrolling back by the same 8 percent of
						// the midpoint.
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
						
						layoutParams.width = (int) (v.getWidth() * 0.95); 
						layoutParams.height = (int) (v.getHeight() * 0.95); 
						
						if(llA01.getWidth() < layoutParams.height && llA01.getWidth() < layoutParams.width)
						{	
							v.setLayoutParams(layoutParams);
							
							scrollView.scrollBy(0,(int)-(0.08*mid.y));
							hScrollView.scrollBy((int)-(0.08*mid.x), 0);
						}
						else
						{
							// At the lower bound the window snaps to exactly llA01's size, the
							// normal enlarged size.
							layoutParams.height = llA01.getHeight();
							layoutParams.width = llA01.getWidth();
							v.setLayoutParams(layoutParams);
						}
						lastDistance = currentDistance; 
					}
            	}
            	else
            	{
            		move=true;
            	}
                break;
	    }
		return flag;
	}
	
	public int getPlayAudioCH(){
		return playAudioCH;
	}
	
	//var------------------------------------

	private float currentDistance;
	/**
	 * -1 means no baseline yet; ACTION_POINTER_DOWN resets it so each pinch measures from its own
	 * start.
	 */
	private float lastDistance = -1;
	float oldDist = 1;
	boolean isZoom = false;
	/**
	 * Pinch midpoint filled by Util.midPoint and read when zooming.
	 */
	PointF mid = new PointF();
	/**
	 * Account and password from the host activity and the scheme-less server domain, all passed to
	 * every GMS GetVideoThread.
	 */
	String Acc="",Pwd="",url="";

	boolean isGMS=false;
	/**
	 * The audio thread; replaced when a different window is tapped in GMS mode and stopped by
	 * StopVideo.
	 */
	GetVideoThread gv_audio = null;

	// receives the stream URLs from the keep-alive thread
	private Handler Msg01Handler = new Handler()
	{
		// Only messages with what 1 and a String[] obj are used. Each entry is copied into URL by
		// index and classified: a non-empty URL containing m3u8 sets isHLS and any other sets
		// isH264, so a mixed list sets both. The current page is then started.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 1)
			{
				String[] urls = (String[]) msg.obj;
				if(urls != null)
				{
					for(int i=0;i<urls.length;i++)
					{
						URL[i] = urls[i];
						if(URL[i]!=null && !URL[i].equals(""))
						{
							// A substring test in two casings: m3u8 anywhere in the text counts as
							// HLS.
							if(URL[i].indexOf("m3u8")<0 && URL[i].indexOf("M3U8")<0)
							{
								isH264 = true;
							}
							else
							{
								isHLS = true;
							}
							// isFirst makes setUI run once for each resume, on the first non-empty
							// URL, so the layout follows the stream type just detected. onResume
							// sets it back to true.
							if(isFirst)
							{
								isFirst = false;
								setUI();
							}
						}
					}
					// Runs after every slot is copied, so the page start sees all URLs from this
					// message.
					StartVideo((page==1)?0:4);
				}
			}
		}
	};
	//------------------------------------------------
	
	private boolean TouchProcessForVideView(View v,MotionEvent event, int ch) 
	{
		// Always true, so video windows consume every touch. The action is not masked, so
		// multi-touch pointer events match no case and change nothing.
		boolean flag = true;
		int action = event.getAction();
        switch (action) 
        {

            case MotionEvent.ACTION_DOWN:

            	downX=event.getRawX();
                break;

            case MotionEvent.ACTION_UP:

            	upX = event.getRawX();
            	// Any release while a window is enlarged restores the grid.
            	if( singleCH != 0 )
            	{
            		setVideoViewUIMin(ch);
            	}
            	else if(move && upX >= (downX+(getScreenWidth()/6)))
            	{
            		// Swipes use the same sixth-of-screen threshold as TouchProcess but always
            		// call StartVideo, the non-GMS path.
            		StopVideo();
                	
            		if(page==1)
                	{
                		page=2;
                		StartVideo(4);
                		Toast.makeText(getActivity(),getString(R.string.window)+" 5~8", Toast.LENGTH_SHORT).show();
                	}
                	else
                	{
                		page=1;
                		StartVideo(0);
                		Toast.makeText(getActivity(),getString(R.string.window)+" 1~4", Toast.LENGTH_SHORT).show();
                	}
            	}
            	else if(move && upX <= (downX-(getScreenWidth()/6)))
            	{
            		StopVideo();
                	
            		if(page==1)
                	{
                		page=2;
                		StartVideo(4);
                		Toast.makeText(getActivity(),getString(R.string.window)+"  5~8", Toast.LENGTH_SHORT).show();
                	}
                	else
                	{
                		page=1;
                		StartVideo(0);
                		Toast.makeText(getActivity(),getString(R.string.window)+" 1~4", Toast.LENGTH_SHORT).show();
                	}
            	}
            	else
            	{
            		// A release that is not a swipe enlarges this window.
            		setVideoViewUIMax(ch);
            	}
            	move=false;
            	
                break;

            case MotionEvent.ACTION_CANCEL:

                break;

            case MotionEvent.ACTION_MOVE:
            	// Two or more fingers cancel the swipe candidate.
            	if(event.getPointerCount()>=2)
            	{
            		move=false;
            	}
            	else
            	{
            		move=true;
            	}
                break;
        }
        return flag;
    
	}
	
	/**
	 * Returns to grid mode: restores equal weights on the collapsed row and cell, then shows and
	 * restarts the three other video views. Each restart has its own try, so a failure in one
	 * leaves the others running.
	 */
	private void setVideoViewUIMin(int ch)
	{
		singleCH=0;
        
		if(ch==1)
    	{
    		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            params.weight = 1; 
			llP02.setLayoutParams(params);
            llP201.setLayoutParams(params);
        	
    		vv02.setVisibility(View.VISIBLE);
    		try 
            {
            	vv02.resume();
            	vv02.start();
            }
            catch (Exception e) {}   	
    		
    		vv03.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv03.resume();
    			vv03.start();
    		}
    		catch (Exception e) {}
    		
    		vv04.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv04.resume();
    			vv04.start();
    		}
    		catch (Exception e) {}
    	}
    	if(ch==2)
    	{
    		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            params.weight = 1; 
			llP02.setLayoutParams(params);
            llP101.setLayoutParams(params);
        	
    		vv01.setVisibility(View.VISIBLE);
    		try 
            {
            	vv01.resume();
            	vv01.start();            	
            }
            catch (Exception e) {}
    		
    		vv03.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv03.resume();
    			vv03.start();
    		}
    		catch (Exception e) {}
    		
    		vv04.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv04.resume();
    			vv04.start();
    		}
    		catch (Exception e) {}
    	}		                    	
    	if(ch==3)
    	{
            LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            params.weight = 1; 
        	llP01.setLayoutParams(params);
        	llP401.setLayoutParams(params);
        	
    		vv04.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv04.resume();
    			vv04.start();
    		}
    		catch (Exception e) {}
    		
    		vv01.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv01.resume();
    			vv01.start();
    		}
    		catch (Exception e) {}
    		
    		vv02.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv02.resume();
    			vv02.start();
    		}
    		catch (Exception e) {}
    	}
    	if(ch==4)
    	{
            LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            params.weight = 1; 
        	llP01.setLayoutParams(params);
        	llP301.setLayoutParams(params);
        	
    		vv03.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv03.resume();
    			vv03.start();
    		}
    		catch (Exception e) {}
    		
    		vv01.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv01.resume();
    			vv01.start();
    		}
    		catch (Exception e) {}
    		
    		vv02.setVisibility(View.VISIBLE);
    		try 
    		{
    			vv02.resume();
    			vv02.start();
    		}
    		catch (Exception e) {}
    	}
	}
	
	/**
	 * Enlarges video window ch: records it in singleCH, collapses the other row and the partner
	 * cell, and pauses and hides the other three video views. A ch outside 1 to 4 only sets
	 * singleCH.
	 */
	private void setVideoViewUIMax(int ch)
	{
		singleCH=ch;
    	if(ch==1)
    	{   
            LayoutParams params=new LayoutParams(0,0);
            llP02.setLayoutParams(params);
            llP201.setLayoutParams(params);
        	
    		try 
            {
            	vv02.pause();
            }
            catch (Exception e) {}
    		vv02.setVisibility(View.GONE);
    		
    		try 
    		{
    			vv03.pause();
    		}
    		catch (Exception e) {}
    		vv03.setVisibility(View.GONE);
    		
    		try 
    		{
    			vv04.pause();
    		}
    		catch (Exception e) {}
    		vv04.setVisibility(View.GONE);
    	}
    	if(ch==2)
    	{  
            LayoutParams params=new LayoutParams(0,0);
            llP02.setLayoutParams(params);
            llP101.setLayoutParams(params);
        	
    		try 
            {
            	vv01.pause();
            }
            catch (Exception e) {}
    		vv01.setVisibility(View.GONE);
    		
    		try 
    		{
    			vv03.pause();
    		}
    		catch (Exception e) {}
    		vv03.setVisibility(View.GONE);
    		
    		try 
    		{
    			vv04.pause();
    		}
    		catch (Exception e) {}
    		vv04.setVisibility(View.GONE);
    	}		                    	
    	if(ch==3)
    	{   
            LayoutParams params=new LayoutParams(0,0);
            llP01.setLayoutParams(params);
            llP401.setLayoutParams(params);
        	
    		try 
    		{
    			vv04.pause();
    		}
    		catch(Exception e) {}
    		vv04.setVisibility(View.GONE);
    		
    		try 
            {
            	vv01.pause();
            }
            catch (Exception e) {}
    		vv01.setVisibility(View.GONE);
    		
    		try 
    		{
    			vv02.pause();
    		}
    		catch(Exception e) {}
    		vv02.setVisibility(View.GONE);
    	}
    	if(ch==4)
    	{
            LayoutParams params=new LayoutParams(0,0);
            llP01.setLayoutParams(params);
            llP301.setLayoutParams(params);
        	
    		try 
    		{
    			vv03.pause();
    		}
    		catch(Exception e) {}
    		vv03.setVisibility(View.GONE);
    		
    		try 
            {
            	vv01.pause();
            }
            catch (Exception e) {}
    		vv01.setVisibility(View.GONE);
    		
    		try 
    		{
    			vv02.pause();
    		}
    		catch(Exception e) {}
    		vv02.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Sizes the windows for the detected stream type: params fills llA01 for an enlarged window
	 * and half of each side in the grid, while params_hide is zero-sized. HLS shows the video
	 * views and hides the images; H264 or GMS does the reverse.
	 */
	private void setUI()
	{
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(-1, -1);
		// -1 is RelativeLayout.TRUE, so params is pinned to all four parent edges; the -1 given to
		// the constructor is MATCH_PARENT, but width and height are overwritten below.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1); 

		// With llA01 at 1080 x 720, an enlarged window gets 1080 x 720 and each grid window 540 x
		// 360.
		if(singleCH!=0)
		{
			params.width=llA01.getWidth(); 
			params.height=llA01.getHeight();
		}
		else
		{
			params.width=llA01.getWidth()/2; 
			params.height=llA01.getHeight()/2;
		}
		
		RelativeLayout.LayoutParams params_hide=new RelativeLayout.LayoutParams(0, 0);
		// A subject of 0 leaves these alignments unset.
		params_hide.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
		params_hide.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
		params_hide.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
		params_hide.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
		
		if(isHLS)
		{
			iv01.setLayoutParams(params_hide);
			iv02.setLayoutParams(params_hide);
			iv03.setLayoutParams(params_hide);
			iv04.setLayoutParams(params_hide);
			
			vv01.setLayoutParams(params);
			vv02.setLayoutParams(params);
			vv03.setLayoutParams(params);
			vv04.setLayoutParams(params);
			
			// Each video window's connecting label is cleared once its stream is prepared.
			vv01.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				public void onPrepared(MediaPlayer mp){
					tvConnect01.setText("");
				}
			});
			vv02.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				public void onPrepared(MediaPlayer mp){
					tvConnect02.setText("");
				}
			});
			vv03.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				public void onPrepared(MediaPlayer mp){
					tvConnect03.setText("");
				}
			});
			vv04.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
			{
				public void onPrepared(MediaPlayer mp){
					tvConnect04.setText("");
				}
			});
			
			//OnErrorListener
			vv01.setOnErrorListener(new OnErrorListener() 
			{
				// Returning true marks each playback error as handled, so VideoView shows no error
				// dialog and the label keeps its text.
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					return true;
				}
			});
			vv02.setOnErrorListener(new OnErrorListener() 
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					return true;
				}
			});
			vv03.setOnErrorListener(new OnErrorListener() 
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					return true;
				}
			});
			vv04.setOnErrorListener(new OnErrorListener() 
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					return true;
				}
			});
		}
		else if(isH264 || isGMS)
		{
			iv01.setLayoutParams(params);
			
			// A single-channel GMS device keeps only window 1: the other images are hidden, the
			// second row and window 2's cell are collapsed, and window 1's cell fills its row.
			if(isGMS && CH.equals("1"))
			{
				iv02.setLayoutParams(params_hide);
				iv03.setLayoutParams(params_hide);
				iv04.setLayoutParams(params_hide);
				
				LinearLayout.LayoutParams params_Linear_LayOut=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				LinearLayout.LayoutParams params_Linear_LayOut_Hide=new LinearLayout.LayoutParams(0,0);
				
				llP02.setLayoutParams(params_Linear_LayOut_Hide);
				llP201.setLayoutParams(params_Linear_LayOut_Hide);
				
				llP101.setLayoutParams(params_Linear_LayOut);
			}
			else
			{
				iv02.setLayoutParams(params); 
				iv03.setLayoutParams(params); 
				iv04.setLayoutParams(params);
			}
			
			// Video views are not used in these modes, so they get zero size.
			vv01.setLayoutParams(params_hide);
			vv02.setLayoutParams(params_hide);
			vv03.setLayoutParams(params_hide);
			vv04.setLayoutParams(params_hide);
		}
	}

	/**
	 * Sizes an image window to all of llA01 when isSetWH is true and to half of each side
	 * otherwise, so 1080 x 720 gives 540 x 360. The cast expects RelativeLayout params, which
	 * setUI gives the image windows.
	 */
	private void toProportionView(View view, boolean isSetWH) 
	{
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	

		if(isSetWH)
		{
			 layoutParams.height = llA01.getHeight();
      	      layoutParams.width = llA01.getWidth();
		}
		else
		{
			layoutParams.height = llA01.getHeight() / 2;
		    layoutParams.width = llA01.getWidth() / 2;
		}
		view.setLayoutParams(layoutParams);
	}

}
