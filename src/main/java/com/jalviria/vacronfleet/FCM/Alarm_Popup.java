/*
 * Shows a full-screen alarm popup above the lock screen, listing stored alarm records as pages in
 * a paged scroll view. onCreate turns the screen on, creates the shared keyguard lock in FCM_Util
 * if none exists yet, builds the layout and registers a receiver for the popup's own broadcast
 * action. onResume and each received broadcast call refreshDatas, which disables the keyguard,
 * acquires a wake lock and rebuilds one text view per record. A handler releases the wake lock 30
 * seconds later, and onPause releases it sooner and re-enables the keyguard. alarmDatas is read by
 * the page listener and by onDestroy, which passes any remaining records to
 * FCM_Util.updateIsDisplayFieldAll.
 */
package com.jalviria.vacronfleet.FCM;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalviria.vacronfleet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Alarm_Popup extends Activity 
{
	WindowManager.LayoutParams params;
	ProgressDialog progdialog = null;
	ScrollView alarmListScrollView;
	Button  btnClose;
	Button btnDisplay;
    TextView tvTitle;
    ImageView ivLeft;
    ImageView ivRight;
    LinearLayout  llAlarm_popup;
    /**
     * When true, onPause and onDestroy re-enable the keyguard that refreshDatas disabled through
     * the shared FCM_Util.keyguardLock.
     */
    boolean isReEnableKeyguard = true;
    
    //알람과 키가드 관련 클래스들
    KeyguardManager keyguardManager;
    PowerManager mPowerManager;
    /**
     * Full wake lock that refreshDatas acquires and that WakeLockCheck or onPause releases,
     * whichever runs first; isHeld is checked before each acquire and release so repeated
     * refreshes do not stack acquisitions.
     */
    PowerManager.WakeLock mWakeLock;
    alarmMsgBroadcastReceiver alarmReceive;
    
    /**
     * Records currently shown, one map per page, read by field keys such as TIME, NAME and
     * ADDRESS; its size drives the page count in the title and the arrow images.
     */
    ArrayList<HashMap<String,String>> alarmDatas = new ArrayList<HashMap<String,String>>();
 	
    /**
     * Non-null while a WakeLockCheck run is scheduled; onResume and the receiver only post a new
     * one when it is null, so at most one delayed release is pending.
     */
    Handler mhandler01 = null;
	/**
	 * Runs 30 seconds after being posted: releases the wake lock if still held and clears
	 * mhandler01 so that the next resume or broadcast can schedule another release.
	 */
	private Runnable WakeLockCheck = new Runnable()
	{
		@Override
		public void run()
		{
			try{
				if ( mWakeLock.isHeld() ) mWakeLock.release();
				mhandler01 = null;
			}catch(Exception e){}
		}		
	};

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 전체화면
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The keyguard lock is kept in FCM_Util so that every popup instance reuses the same
        // object; reenableKeyguard only undoes a disable made through that same lock.
        if ( FCM_Util.keyguardLock == null ) FCM_Util.keyguardLock = keyguardManager.newKeyguardLock("SCREENLOCK");
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time and ON_AFTER_RELEASE keeps it
        // on briefly after release; the lock is only created here and is acquired later in
        // refreshDatas.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
  
        // requestWindowFeature has to be called before setContentView, otherwise Android throws
        // when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarm_popup);

        alarmListScrollView = (ScrollView)findViewById(R.id.svOrderList);
        tvTitle = (TextView)findViewById(R.id.tvPopupTitle);
        ivLeft   = (ImageView)findViewById(R.id.ivLeft);
        ivRight  = (ImageView)findViewById(R.id.ivRight);
        llAlarm_popup = (LinearLayout)findViewById(R.id.llAlarm_Popup);
        btnClose = (Button)findViewById(R.id.btnPopupClose);
        btnDisplay = (Button)findViewById(R.id.btnPopupDisplay);
        
        // Both setup methods use the views looked up above, so they must run after the
        // findViewById calls.
        LayoutSetting();
		componentSetting();
		
		// 동적 리시버 구성
		IntentFilter alarmFilter = new IntentFilter("com.jalviria.vacronfleet.FCM.Alarm_Popup");
		alarmReceive = new alarmMsgBroadcastReceiver();
		
		// API 33 added the flag argument; RECEIVER_NOT_EXPORTED keeps broadcasts sent by other
		// apps from reaching this receiver.
		if( Build.VERSION.SDK_INT >= 33 ) 
		{
			registerReceiver(alarmReceive, alarmFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else registerReceiver(alarmReceive, alarmFilter);
    }
    
     //잠금화면 위에 화면을 켜서 보여주는 메서드
	private void setUnlocked()
	{		
	    Window window = getWindow();       
	    WindowManager.LayoutParams params2 = window.getAttributes();   
	    // FLAG_SHOW_WHEN_LOCKED lets the window appear above the lock screen, and
	    // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON still lets the device lock while the screen is kept on.
	    params2.flags |= 
	    		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	    		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
	
	    window.setAttributes(params2);   
	}

	@Override
    protected void onPause()
    {
        // 웨이크락 해제 및 키가드 복원
    	try{
    		if ( mWakeLock.isHeld() )
    		{
    			mWakeLock.release();
    		}
    	}catch(Exception e){}
    	// Undoes the disableKeyguard call made in refreshDatas, so the lock screen comes back when
    	// the popup leaves the foreground.
    	if( isReEnableKeyguard ) FCM_Util.keyguardLock.reenableKeyguard();
    	
    	// Cancelling the pending release and clearing the handler lets the next onResume schedule
    	// a fresh 30 second release.
    	if ( mhandler01 != null )
    	{
    		mhandler01.removeCallbacks(WakeLockCheck);
    		mhandler01 = null;
    	}
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every resume rebuilds the pages and reacquires the wake lock.
        refreshDatas();
        
     // 30초 후 웨이크락 해제
		if ( mhandler01 == null )
		{
			mhandler01 = new Handler();
			mhandler01.postDelayed(WakeLockCheck, 30000);
		}
		
		// onResume already runs on the UI thread, so runOnUiThread executes the deletion
		// immediately, after refreshDatas has loaded the records into alarmDatas.
		runOnUiThread(new Runnable()
		{
           public void run()
		   {	
			   FCM_Util.deleteAlarmData(Alarm_Popup.this);
		   }
		 });
    }
    
    @Override
    protected void onDestroy()
    {
    	// Matches the registerReceiver call in onCreate.
    	unregisterReceiver(alarmReceive);
    	// an alarm broadcast after onPause disabled the keyguard again
    	if( isReEnableKeyguard ) FCM_Util.keyguardLock.reenableKeyguard();
    	
    	// Records still held in the list are passed to FCM_Util.updateIsDisplayFieldAll; nothing
    	// is passed when the list is empty.
    	if ( alarmDatas.size() > 0 ) 
    	{
    		FCM_Util.updateIsDisplayFieldAll(Alarm_Popup.this,alarmDatas);
    	}
    	
    	progdialog = null;
    	mhandler01 = null;
    	super.onDestroy();    
    }
    
    //다이얼로그 레이아웃 너비를 화면 너비의 5/6로 재조정
    private void LayoutSetting()
    {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080 pixel wide screen gives 1080 * 5 / 6 = 900 pixels for the dialog
		// width, and the height fills the parent.
		int width = dm.widthPixels * 5 / 6;
		LinearLayout.LayoutParams dialogLayout = new LinearLayout.LayoutParams(Math.round(width), LinearLayout.LayoutParams.FILL_PARENT);
		
		 tvTitle.setTextSize(18);
		
		 llAlarm_popup.setLayoutParams(dialogLayout);
    }
	
	private void componentSetting()
	{
		// finish leads to onPause and onDestroy, which release the wake lock, re-enable the
		// keyguard and unregister the receiver.
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
			
		});
		btnDisplay.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
			}
		});

		alarmListScrollView.setOnScreenChangeListener(new ScrollView.OnScreenChangeListener()
		{
			@Override
			public void onScreenChange(int currentIndex)
			{
				// The arrow images show which directions have more pages. On the first page the
				// left arrow is off, and the right arrow is off only when there is a single
				// record. On the last page only the right arrow is off; for example, 3 records at
				// index 2 give left on and right off.
				if(currentIndex <= 0)
				{
					ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left1none));

					if( alarmDatas.size() == 1 )
					{
						ivRight.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right1none));
					}
					else
					{
						ivRight.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right1));
					}					
				}
				else if(currentIndex >= alarmDatas.size()-1)
				{
					ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left1));
					ivRight.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right1none));
				}
				else
				{
					ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left1));
					ivRight.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right1));
				}

				// Page numbers are 1-based and capped at the record count, so index 4 with 3
				// records shows (3/3).
				int pageIdx = currentIndex + 1;
				if( pageIdx > alarmDatas.size() ) pageIdx = alarmDatas.size();
				tvTitle.setText(getResources().getString(R.string.Alarm_popup_Title)+" ("+pageIdx+"/"+alarmDatas.size()+")");
				tvTitle.postInvalidate();
		    }
		});
	}
	
	// 뒤로키 먹통
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Called only for configuration changes the activity handles itself; it recomputes the 5/6
	 * width from the new screen width, for example after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		LayoutSetting();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		} 
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		}
	}
	
	/**
	 * Rebuilds the popup from the stored alarm records; it is called from onResume and from the
	 * broadcast receiver, and both run on the main thread.
	 */
	public void refreshDatas()
	{
		// 잠금화면 해제
		FCM_Util.keyguardLock.disableKeyguard();
		
		// KeyGurd disable  => Wakelock 발동
		try{
			// Waits 100 ms after disabling the keyguard and then acquires the wake lock, but only
			// if it is not already held.
			Thread.sleep(100);
			if ( !mWakeLock.isHeld() ) mWakeLock.acquire();
		} catch ( Exception e ) {}
        alarmListScrollView.setEnabled(false);                                 //목록 갱신 중에는 스크롤 비활성화
		
        // Polls up to five times for at most 50 records, 500 ms apart, stopping at the first
        // non-empty result; if nothing is found this waits about 2.5 seconds before the fallback
        // query.
        for(int i=0; i<5; i++) 
        {
        	alarmDatas.clear();
        	alarmDatas = FCM_Util.popupAlarmListData(Alarm_Popup.this,50);        	
        	if( alarmDatas.size() > 0 ) break;
        	try{Thread.sleep(500);}catch(Exception e){}
        }
        
    	if( alarmDatas.size() == 0 )
    		alarmDatas = FCM_Util.popupAlarmListData(Alarm_Popup.this,50,"Y"); //알람이 없으면 "Y" 조건으로 다시 조회
        
        
        // A single LayoutParams object is shared by every item: full width, content height, 5 px
        // side margins and 3 px top and bottom margins.
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparam.bottomMargin = 3;
        layoutparam.leftMargin = 5;
        layoutparam.rightMargin = 5;
        layoutparam.topMargin = 3;
        // 스크린 레이아웃 갱신           
        alarmListScrollView.removeAllViews();
        // 각 스크린 내부 갱신 (리스트 갱신)
        for(int i=0;i<alarmDatas.size();i++)
        {
        	// Each record becomes one TextView page, and the record map is kept as the view's tag.
        	final HashMap<String,String> data = alarmDatas.get(i);
            final String Address = data.get("ADDRESS");
            final String reason = data.get("REASON");
            final String channel = data.get("CHANNEL");
            final String time = data.get("TIME");
            final String HostNickName = data.get("NAME");
            final String HostID = data.get("DEVICE_ID");
            final String location = data.get("LOCATION");
            final String deviceType = data.get("DEVICE_TYPE");
            final String EventNum = data.get("EVENTNUM");
            
            TextView item = new TextView(Alarm_Popup.this);
            item.setTextSize(13);
            item.setTextColor(getResources().getColor(R.color.black));
            item.setTag(data);
            
            // Both layouts show the time, host and reason. A blank NAME shows ADDRESS in its
            // place, and in the channel layout a blank CHANNEL shows as 1.
            if( deviceType != null && deviceType.equals("3")) //DEVICE_TYPE 이 3 인 단말은 채널 없이 표시
            {
            	// 노출일자, 이름, 이벤트 원인   
                item.setText(
        				getResources().getString(R.string.PlayBackAlarmEventTimeTitle) + " " + time +"\n"+ //녹화된일자
        				getResources().getString(R.string.host) + ": "+
        				(HostNickName.equals("")?Address:HostNickName)+"\n"+  //호스트 명
                		getResources().getString(R.string.PlayBackAlarmReasonTitle) + " "+ reason   //발생원인
                );
            }
            else
            {
            	// 노출일자, 이름, 채널, 이벤트 원인   
                item.setText(
				    	getResources().getString(R.string.PlayBackAlarmEventTimeTitle) + " " + time +"\n"+ //녹화된일자
						getResources().getString(R.string.host) + ": "+
						(HostNickName.equals("")?Address:HostNickName)+"\n"+    //호스트 명
						"CH: "+(channel.equals("")?"1":channel)+" \n"+                            //채널
						getResources().getString(R.string.PlayBackAlarmReasonTitle) + " "+ reason      //발생원인
    		    );
            }
            
            item.setLines(6);                 //항목당 6줄 고정
            item.setLayoutParams(layoutparam);
            alarmListScrollView.addView(item);
        }
        alarmListScrollView.postInvalidate();
        
        	 
        alarmListScrollView.setEnabled(true);
        // After rebuilding, the view is set to page 0 and the title and right arrow match the
        // first page; for example, 3 records give (1/3) and an active right arrow.
        alarmListScrollView.setToScreen(0);
        if( alarmDatas.size() == 1 )
			ivRight.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right1none));
		else
			ivRight.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right1));
		
		tvTitle.setText(getResources().getString(R.string.Alarm_popup_Title)+" (1/"+alarmDatas.size()+")");
	}
	
	/**
	 * Receives the popup's own action registered in onCreate. It refreshes in place and schedules
	 * the 30 second release if none is pending, so a new alarm that arrives while the popup is
	 * showing wakes the screen again.
	 */
	public class alarmMsgBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshDatas();
			
			if ( mhandler01 == null )
			{
				mhandler01 = new Handler();
				mhandler01.postDelayed(WakeLockCheck, 30000);
			}
		}			
	}
	
}
