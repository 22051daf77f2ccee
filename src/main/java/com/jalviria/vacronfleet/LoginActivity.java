/*
 * Runs the login screen: the user picks one of four server kinds in a spinner, types an account
 * and password (plus an address for the GMS and other-domain kinds), and a background thread tries
 * the login. Each server kind keeps its own remembered credentials in a separate SharedPreferences
 * file, while the old ACCDATA file keeps only the last chosen kind under POS and a one-time
 * migration flag. The worker threads report back through Msg01Handler by message code: 1 and 4 for
 * the Fleet POST, 5 for GMS failures, 2 for the version check; success starts MainActivity and
 * finishes this screen. onStart runs the version check with a 4.5 s timeout, asks for storage and
 * notification permissions, and registers the push token.
 */
package com.jalviria.vacronfleet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.jalviria.vacronfleet.FCM.FCMTask;
import com.jalviria.vacronfleet.FCM.FCM_Util;
import com.jalviria.vacronfleet.FCM.SettingsInfo;
import com.jalviria.vacronfleet.gms.GMS_VCP_GetData_Thread;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Names of the per-server preference files; each holds the keys ACC, PWD, CUSTIP and ISSAVE,
	 * which saveAccData writes and getAccData reads back.
	 */
	public static final String ACCDATA_F = "ACCDATA_F";
	public static final String ACCDATA_C = "ACCDATA_C";
	public static final String ACCDATA_O = "ACCDATA_O";
	public static final String ACCDATA_G = "ACCDATA_G";
	/**
	 * Points to the live instance, set in onCreate; onDestroy clears it only while it still points
	 * to that same instance, so an older instance being destroyed cannot clear a newer one.
	 */
	public static Activity mainActivity = null;
	/**
	 * Request code compared in onActivityResult, which clears the typed credentials when Remember
	 * is unchecked.
	 */
	final int MAIN_REQUEST=1;
	
	/**
	 * Old single preference file; after ChangeSaveData it keeps the POS code of the last used
	 * server kind and the IS_CHANGE_V_2_0_0 flag, and its credential keys are blanked.
	 */
	final String ACCDATA= "ACCDATA";
	final String IS_CHANGE_V_2_0_0 = "IS_CHANGE_V_2_0_0";
	
	/**
	 * Server codes stored under POS. They are not the spinner indices: O is code "2" but index 3,
	 * and G is code "3" but index 2, so every conversion between them goes through explicit
	 * branches.
	 */
	final static String SERVER_POS_F = "0";
	final static String SERVER_POS_C = "1";
	final static String SERVER_POS_O = "2";
	final static String SERVER_POS_G = "3";
	
	/**
	 * Spinner indices; they must match the order in which onCreate adds entries to listAddress.
	 */
	final static int SPINNER_POS_F = 0;           //FLEET
	final static int SPINNER_POS_C = SPINNER_POS_F+1;  //Cloud
	final static int SPINNER_POS_G = SPINNER_POS_C+1;  //GMS
	final static int SPINNER_POS_O = SPINNER_POS_G+1;  //其它網域
	
	Button btnLogin = null;
	Spinner spnAddress = null;
	EditText etAddress = null;
	EditText etAccount = null;
	EditText etPassword = null;
	CheckBox chkRemAcc_Pwd = null;
	
	LinearLayout ll01 = null;
	ArrayList<String> listAddress = null;
	ArrayAdapter<String> araAddressChoice = null;

	SharedPreferences settings = null;// SharedPreferences for save login data
	
	/**
	 * Running version check; the timeout runnable reads it, and handling message 2 sets it back to
	 * null.
	 */
	versionCheckThread process = null;
	Handler mhandler01 = new Handler();

	/**
	 * Shown by the login click and dismissed by Msg01Handler at the start of every message it
	 * handles.
	 */
	ProgressDialog progdialog = null;
	
	Bundle bundle;
	
	/**
	 * Set on each login click before the worker thread starts, then read by that thread to pick
	 * the GMS or Fleet path.
	 */
	boolean isGMS = false;
	
	/**
	 * Working copy of one server's saved data, filled by getAccData and copied into the form by
	 * onCreate and the spinner listener; the login click also overwrites s_custIP for the G and O
	 * kinds.
	 */
	String s_acc = "";
	String s_pwd = "";
	String s_custIP = "";
	String s_pos = SERVER_POS_F;
	String s_issave = "N";
	
	TextView tv_ver = null;
	
	/**
	 * True only when the activity started without extras; toFCM passes it to FCMTask once and then
	 * resets it.
	 */
	boolean sendToken = false;

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * touch views and start activities for the worker threads.
	 */
	private Handler Msg01Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs for every message code, so whichever message arrives first ends the progress
			// spinner.
			if(progdialog != null)
			{
				progdialog.dismiss();
				progdialog = null;
			}	 
			String line = "";
			switch(msg.what)
			{
				// Fleet login reply: FleetLogin sends code 1 only with a non-empty body, which is
				// parsed as a JSON object.
				case 1:
					line = (String)msg.obj;
					if(line!=null && !line.equals("")){
						try {
							JSONObject jObj = new JSONObject(line);
							String status = jObj.getString("STATUS");
							
							// Only the exact STATUS "000" counts as success; the trimmed field
							// values, not the saved ones, are handed to MainActivity. Any other
							// status, a missing STATUS key or unparsable JSON shows alert_msg03.
							if(status.equals("000")){
								Log.i("TAG", "Login Success~~");
								
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this, MainActivity.class);
								intent.putExtra("acc", etAccount.getText().toString().trim());
								intent.putExtra("pwd", etPassword.getText().toString().trim());
								intent.putExtra("s_type", Util.SERVER_TYPE_F);
								startActivity(intent);
								LoginActivity.this.finish();
							}else 
							{
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg03), Toast.LENGTH_LONG).show();
								return;
							}

						} catch (Exception e) 
						{
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg03), Toast.LENGTH_LONG).show();
						}  
					}else 
					{
						Log.i("TAG", "datas is empty~~");
					}
					break;
				// Version check result: msg.obj is a three-element String array, or null when the
				// timeout runnable fired first.
				case 2:
					String s_computerVerName = "";
					//get computer version 
					try	
					{
						PackageInfo info = LoginActivity.this.getPackageManager().getPackageInfo(LoginActivity.this.getPackageName(), 0);
						s_computerVerName = info.versionName;
					} catch (Exception e) 
					{
						//Do nothing
					}
					
					boolean show_message = false;
					String s_serverVerNum = "";
					String[] version_string = (String[])msg.obj;
					
					// Clearing the reference makes a later run of the timeout runnable do nothing
					// for this check.
					process = null;
					
					//check computer new version to return 
					if(version_string!=null && version_string.length==3)
					{
						// Example: the fallback array {"Y","","N"} from versionCheckToServer skips
						// this branch because [0] is "Y". Since [2] is "N", the installed
						// versionName is compared with the server version read from the local
						// file, and the dialog shows only when versionCompare returns "N".
						if(version_string[0].equals("N"))//the server's version is newer
						{
							show_message = true;
						}else if(version_string[2].equals("N")
								&& s_computerVerName!=null && !s_computerVerName.equals(""))
						{ 
							s_serverVerNum = Util.ReadStringFromFile(Util.ServerVersionFileName, LoginActivity.this);
							if(s_serverVerNum!=null && !s_serverVerNum.equals("") && Util.versionCompare(s_computerVerName, s_serverVerNum).equals("N"))//computer is old version 
							{
								show_message = true;
							}
						}
					}else
					{
						// A null or malformed result (such as the timeout's null) uses the same
						// local-file comparison, but also needs a known installed version.
						s_serverVerNum = Util.ReadStringFromFile(Util.ServerVersionFileName, LoginActivity.this);
						if(s_serverVerNum!=null && !s_serverVerNum.equals("") && s_computerVerName!=null && !s_computerVerName.equals("")
								&& Util.versionCompare(s_computerVerName, s_serverVerNum).equals("N"))//computer is old version 
						{
							show_message = true;
						}
					}
					
					//Show alert dialog to exit or not
					if(show_message)
					{
						try {
							// The dialog cannot be cancelled and its only button finishes the
							// activity, so an outdated install cannot go past this screen.
							new AlertDialog.Builder(LoginActivity.this)
							.setCancelable(false)
							.setTitle(getResources().getString(R.string.alert_title01))
							.setMessage(getResources().getString(R.string.alert_msg08))
							.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									LoginActivity.this.finish();
								}
							})
							.show();
						} catch(Exception e) 
						{
							//Do nothing
						}
					}
					break;
				// GMS reply carried as a JSON array text; any string that parses as an array
				// starts MainActivity, since the length test also accepts an empty array.
				case 3:
					line = (String)msg.obj;
					if(line!=null && !line.equals("")){
						try {
			                JSONArray jsonArray = new JSONArray(line);
			                if(jsonArray!=null && jsonArray.length()>=0)
			                {
		                		Log.i("TAG", "Login Success~~");
			                	
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this, MainActivity.class);
								intent.putExtra("acc", etAccount.getText().toString().trim());
								intent.putExtra("pwd", etPassword.getText().toString().trim());
								intent.putExtra("s_type", Util.SERVER_TYPE_G);
								intent.putExtra("url", Util.USE_DOMAIN01);
								startActivity(intent);
								LoginActivity.this.finish();
			                }else 
			                {
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg03), Toast.LENGTH_LONG).show();
			                }
							
						}catch(final Exception e) 
						{
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg03), Toast.LENGTH_LONG).show();
						}
					}else 
					{
						Log.i("TAG", "datas_GMS is empty~~");
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg16), Toast.LENGTH_LONG).show();
					}
					btnLogin.setEnabled(true);
					break;
				// Sent by FleetLogin when the POST returned nothing or failed.
				case 4:
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg16), Toast.LENGTH_LONG).show();
					break;
				// GMSLogin sends "N" on every failure path; "Y" starts MainActivity as a GMS
				// session using the host name in USE_DOMAIN01.
				case 5://for GMS
					line = (String)msg.obj;
					if(line.equals("Y")){
						Intent intent = null;
						try {
							intent = new Intent();
							intent.setClass(LoginActivity.this, MainActivity.class);
							intent.putExtra("acc", etAccount.getText().toString().trim());
							intent.putExtra("pwd", etPassword.getText().toString().trim());
							intent.putExtra("s_type", Util.SERVER_TYPE_G);
							intent.putExtra("url", Util.USE_DOMAIN01);
							startActivity(intent);
							LoginActivity.this.finish();
						} catch(Exception e) 
						{
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg16), Toast.LENGTH_LONG).show();
						}
					}else 
					{
						Log.i("TAG", "datas_GMS is empty~~");
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.alert_msg16), Toast.LENGTH_LONG).show();
					}
					btnLogin.setEnabled(true);
					break;
			}
		}
    };

	// reports a timeout when the version check has not connected yet
	private Runnable checkVersionIsTimeout = new Runnable() {
		@Override
		public void run() {
			try {
				// Posted 4500 ms after onStart; if the check thread still has not connected, a
				// code-2 message with a null payload is sent, and the handler then falls back to
				// the local version file.
				if(process != null && !process.isConnect())
				{
					Message m_msg = new Message();
					m_msg.what = 2;
					m_msg.obj = null;
					Msg01Handler.sendMessage(m_msg);
				}
			} catch(Exception e)
			{
				//Do nothing
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, or requesting the window feature fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Hide screen keyboard at onCreate
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.login);
        
        mainActivity = this;
        
        btnLogin = (Button) findViewById(R.id.btnLogin);
        spnAddress = (Spinner) findViewById(R.id.spnServerAddress);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etAddress = (EditText) findViewById(R.id.etServerAddress);
        etPassword = (EditText) findViewById(R.id.etPassword);
        chkRemAcc_Pwd = (CheckBox) findViewById(R.id.chk01);
        ll01 = (LinearLayout) findViewById(R.id.ll01);
        tv_ver = (TextView) findViewById(R.id.tv_ver);
        
        // The insertion order defines the spinner indices: 0 is Fleet, 1 is Cloud, 2 is GMS and 3
        // is the other domain, matching SPINNER_POS_*.
        listAddress = new ArrayList<String>();
        listAddress.add(getResources().getString(R.string.spn_fleet01));
        listAddress.add(getResources().getString(R.string.spn_fleet03));
        listAddress.add(getResources().getString(R.string.spn_fleet04));
        listAddress.add(getResources().getString(R.string.spn_fleet02));
        araAddressChoice = new ArrayAdapter<String>(this,R.layout.small_spin_text_size, listAddress);
        araAddressChoice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAddress.setAdapter(araAddressChoice);
        spnAddress.setSelection(0);

        buttonSetting();
        
        try	
		{
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			final String version = info.versionName;
			final String buildversion = String.valueOf(info.versionCode);	        
	        // For example, versionName "2.1.0" and versionCode 15 give "Ver 2.1.0 Build15".
	        tv_ver.setText("Ver "+version+" Build"+buildversion); 	
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			tv_ver.setText("Ver "+"0.0.0"+" Build"+"0"); 	
		}
        
        // Has to run before POS is read below, because the migration writes POS from the old data.
        ChangeSaveData();
        
        try
	    {
	        SharedPreferences settings = LoginActivity.this.getSharedPreferences(ACCDATA, MODE_PRIVATE);
	        s_pos = settings.getString("POS", SERVER_POS_F); 
	    } catch(Exception e) 
	    {
	    	//Do nothing
	    }
        
        // Takes a server code, not a spinner index, and loads that server's file into s_acc,
        // s_pwd, s_custIP and s_issave.
        getSaveData(s_pos);
        
        try
        {
	        etAddress.setText(s_custIP);
		    // Maps the stored code back to a spinner index; code "3" selects index 2 and code "2"
		    // selects index 3, and any unknown code falls back to Fleet.
		    if(s_pos.equals(SERVER_POS_G))
		    {
		    	spnAddress.setSelection(SPINNER_POS_G);
		    	Log.i("TAG", "pos:"+SERVER_POS_G);
		    }else if(s_pos.equals(SERVER_POS_O))
		    {
		    	spnAddress.setSelection(SPINNER_POS_O);
		    	Log.i("TAG", "pos:"+SERVER_POS_O);
		    }else if(s_pos.equals(SERVER_POS_C))
		    {
		    	spnAddress.setSelection(SPINNER_POS_C);
		    	Log.i("TAG", "pos:"+SERVER_POS_C);
		    }else 
		    {
		    	spnAddress.setSelection(SPINNER_POS_F);
		    	Log.i("TAG", "pos:"+SERVER_POS_F);
		    }
        
		    // Credentials are filled in only if they were saved with Remember on; otherwise the
		    // fields keep the layout defaults.
		    if(s_issave.equals("Y"))
		    {
		    	etAccount.setText(s_acc);
				etPassword.setText(s_pwd);
				chkRemAcc_Pwd.setChecked(true);
		    }
        } catch(Exception e)
        {
        	//Do nothing 
        }
 
        // Extras on the launching intent are read as a push payload by setFCM; without extras, the
        // next toFCM call is asked to send the token and Firebase auto-init is turned on.
        try {
            bundle = getIntent().getExtras();
            if(bundle!=null){
                setFCM(bundle);
            }else {
                sendToken = true;
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            }
        }catch (Exception e){
            //Do nothing
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		// Registers this screen as the current activity with type "LOGIN"; setFCM checks this type
		// to decide where to build a notification.
		FCM_Util.CurrentActivityType = "LOGIN";
		FCM_Util.CurrentActivity = LoginActivity.this;
	}

	@Override
	protected void onDestroy() {
		if(mainActivity == this) mainActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every onStart, so each return to this screen starts a new check together with
		// its own 4500 ms timeout.
		versionCheckToServer(Msg01Handler);
		mhandler01.postDelayed(checkVersionIsTimeout, 4500);
		
		// API 33 and above use the media and notification permissions with request code 2; API 23
		// to 32 use the storage permissions plus notifications with code 1; below 23, permissions
		// are granted at install and the folder is made at once.
		if (Build.VERSION.SDK_INT > 32) 
		{	
			try {
				if(checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
						&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
				{
					// mkdir creates only the last path level and its result is ignored; a folder
					// that already exists is left as it is.
					File direct = new File(Environment.getExternalStorageDirectory() + "/fleet");
					Log.i("TAG", "new folder 002:"+Environment.getExternalStorageDirectory() + "/fleet");
					
					if(!direct.exists())
					{
						direct.mkdir(); 
					}
				}else 
				{
					ActivityCompat.requestPermissions(this, 
							new String[]{Manifest.permission.READ_MEDIA_VIDEO, 
							Manifest.permission.POST_NOTIFICATIONS}, 2);
				}
			} catch (Exception e) {
				//Do nothing
			}
        }else if(Build.VERSION.SDK_INT >= 23)
		{
			if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
			{
				File direct = new File(Environment.getExternalStorageDirectory() + "/fleet");
				Log.i("TAG", "new folder 002:"+Environment.getExternalStorageDirectory() + "/fleet");
				
				if(!direct.exists())
				{
					direct.mkdir(); 
				}
			}else 
			{
				Log.d("TAG", "ActivityCompat.requestPermissions~~~");
				ActivityCompat.requestPermissions(this, 
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, 
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.POST_NOTIFICATIONS}, 1);
			}
		}else 
		{
			File direct = new File(Environment.getExternalStorageDirectory() + "/fleet");
			Log.i("TAG", "new folder 001:"+Environment.getExternalStorageDirectory() + "/fleet");
			
			if(!direct.exists())
			{
				direct.mkdir(); 
			}
		}
		
		// Runs after the permission branch whatever its outcome, so the push setup does not wait
		// for the user's answer.
		toFCM();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, 
	        String permissions[], int[] grantResults) {
		// Builds a log line of every grant result, for example "onRequestPermissionsResult:1,3,
		// grantResults [0] = 0, ...".
		String s = "onRequestPermissionsResult:"+requestCode+","+grantResults.length+",";
		
		for(int i=0;i<grantResults.length;i++)
		{
			s += " grantResults ["+i+"] = "+grantResults[i];
			
			if(i < grantResults.length) {
				s+= ",";
			}
		}
		
		Log.d("TAG", s);
		
	    switch (requestCode) {
	        // Result indices follow the request order: 0 write storage, 1 read storage, 2
	        // notifications; a cancelled request gives empty arrays and nothing happens.
	        case 1: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0) {
	            	// Either storage permission denied finishes the activity; with both granted
	            	// the folder is created.
	            	if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
	            		File direct = new File(Environment.getExternalStorageDirectory() + "/fleet");
	            		Log.i("TAG", "new folder:"+Environment.getExternalStorageDirectory() + "/fleet");
	            		
	            		if(!direct.exists())
	            		{
	            			direct.mkdir(); 
	            		}
	            		
	            		// With notifications granted, POST_NOTIFICATIONS is requested again under
	            		// code 127, which no case here handles, so its result only reaches the log
	            		// line; toFCM then runs again.
	            		if(grantResults[2] == PackageManager.PERMISSION_GRANTED) {
	            			ActivityCompat.requestPermissions(this, 
	        						new String[]{Manifest.permission.POST_NOTIFICATIONS}, 127);	
	            			
	            			toFCM();			
	            		}
	            	} else {
	            		finish();
	            	}
	            }
	            return;
	        }
	        // Indices follow the API 33 request: 0 is READ_MEDIA_VIDEO and 1 is
	        // POST_NOTIFICATIONS; denial of the first finishes the activity.
	        case 2: {// permissions requested on Android 13 and later
            	if (grantResults.length > 0) {
	            	if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            		final File direct = new File(Environment.getExternalStorageDirectory() + "/fleet");
	            		Log.i("TAG", "new folder:"+Environment.getExternalStorageDirectory() + "/fleet");
	            		
	            		if(!direct.exists())
	            		{
	            			direct.mkdir(); 
	            		}
	            		
	            		if(grantResults[1] == PackageManager.PERMISSION_GRANTED) {
	            			ActivityCompat.requestPermissions(this, 
	        						new String[]{Manifest.permission.POST_NOTIFICATIONS}, 127);	
	            			
	            			toFCM();			
	            		}
	            		
	            	}else {
	            		//Deny 
	            		finish();
	            	}
	            }
	            return;
            }
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
	    {
	    	// On return from the main screen, typed credentials are cleared unless Remember is
	    	// checked.
	    	case MAIN_REQUEST:{
	    		if(!chkRemAcc_Pwd.isChecked()){
	    			etAccount.setText("");
					etPassword.setText("");
	    		}
	    	}
	    }
	}

	private void setFCM(Bundle data) {
        try {
            // Each key is read as a Serializable and cast to String; a missing key becomes "", and
            // a value of another type throws ClassCastException, which the outer catch turns into
            // ignoring the whole payload.
            String messageType = ((String) (data.getSerializable("collapse_key")==null?"":data.getSerializable("collapse_key")));
            String event = ((String) (data.getSerializable("EVENT")==null?"":data.getSerializable("EVENT")));
            String reason = ((String) (data.getSerializable("REASON")==null?"":data.getSerializable("REASON")));
            String channel = ((String) (data.getSerializable("CHANNEL")==null?"":data.getSerializable("CHANNEL")));
            String time = ((String) (data.getSerializable("TIME")==null?"":data.getSerializable("TIME")));
            String address = ((String) (data.getSerializable("ADDRESS")==null?"":data.getSerializable("ADDRESS")));
            String deviceType = ((String) (data.getSerializable("DEVICE_TYPE")==null?"":data.getSerializable("DEVICE_TYPE")));
            String streamPort = ((String) (data.getSerializable("STREAMPORT")==null?"":data.getSerializable("STREAMPORT")));
            String account = ((String) (data.getSerializable("ACCOUNT")==null?"":data.getSerializable("ACCOUNT")));
            String password = ((String) (data.getSerializable("PASSWORD")==null?"":data.getSerializable("PASSWORD")));
            String device_id = ((String) (data.getSerializable("DEVICE_ID")==null?"":data.getSerializable("DEVICE_ID")));
            String alarmAct = ((String) (data.getSerializable("ALARM_ACCOUNT")==null?"":data.getSerializable("ALARM_ACCOUNT")));
            String loc = ((String) (data.getSerializable("LOCATION")==null?"":data.getSerializable("LOCATION")));
            String name = ((String) (data.getSerializable("NAME")==null?"":data.getSerializable("NAME")));

            // A payload is handled only when collapse_key is present. CHANNEL is shifted by one,
            // so "0" becomes "1"; a missing or non-numeric channel throws NumberFormatException
            // and the payload is dropped.
            if(messageType!=null && !messageType.equals("")) {
                channel = String.valueOf(Integer.valueOf(channel) + 1);

                // EVENT, TIME and ADDRESS are all needed before a notification is built.
                if (!event.equals("") && !time.equals("") && !address.equals("")) {
                    Log.i("FCM", "VacronViewerActivity"+" Message data payload: " + 
                            "DEVICE_TYPE:" + deviceType +
                            ",EVENT:" + event +
                            ",REASON:" + reason +
                            ",CHANNEL:" + channel +
                            ",TIME:" + time +
                            ",ADDRESS:" + address +
                            ",STREAMPORT:" + streamPort+
                            ",ACCOUNT:" + account +
                            ",Device_ID:" + device_id);

                    // If another, non-login screen is current, this screen finishes and the
                    // notification is built on that screen; otherwise it is built on this
                    // activity.
                    if (FCM_Util.CurrentActivity != null && !FCM_Util.CurrentActivityType.equals("LOGIN")) {
                        finish();
                        FCM_Util.generateNotification(FCM_Util.CurrentActivity, event, reason, channel, time, address, deviceType, streamPort, account, password, device_id, alarmAct, loc, name);
                    } else {
                        FCM_Util.generateNotification(this, event, reason, channel, time, address, deviceType, streamPort, account, password, device_id, alarmAct, loc, name);
                    }
                }
            }
        } catch (Exception e) {
            //Do nothing
        }
    }
	
	private void buttonSetting() {
        spnAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				// arg2 is the spinner index. For Fleet and Cloud the index equals the server code,
				// so String.valueOf works; O and G need the explicit constants because their codes
				// differ from their indices.
				if(arg2 == SPINNER_POS_F || arg2 == SPINNER_POS_C){
				    ll01.setVisibility(View.GONE);
					getSaveData(String.valueOf(arg2));
				}else 
				{
					// show the custom address field
					if(arg2 == SPINNER_POS_O)
					{
				    	getSaveData(SERVER_POS_O);
				    }else if(arg2 == SPINNER_POS_G)
				    {
				    	getSaveData(SERVER_POS_G);
				    }
					
					ll01.setVisibility(View.VISIBLE);
				}
				// Refills the form from the file just loaded; a server kind saved without Remember
				// gets empty fields and an unchecked box.
				etAddress.setText(s_custIP);
				
				if(s_issave.equals("Y"))
			    {
			    	etAccount.setText(s_acc);
					etPassword.setText(s_pwd);
					chkRemAcc_Pwd.setChecked(true);
			    }else 
			    {
			    	etAccount.setText("");
					etPassword.setText("");
					chkRemAcc_Pwd.setChecked(false);
			    }
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
        
        // login
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	if(spnAddress.getSelectedItemPosition()==SPINNER_POS_G){
            		isGMS = true;
            	}else 
            	{
            		isGMS = false;
            	}
            	
                // The Username or Password can't be null
                if (etAccount.getText().toString().trim().equals("") || etPassword.getText().toString().trim().equals("")) {
                    // An account or password that is empty after trimming stops the click here,
                    // before anything is saved or sent.
                    new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.alert_title01).setMessage(R.string.alert_msg01)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return ;
                }
                
                // Fleet and Cloud clear the address so their saved CUSTIP is empty; G and O
                // capture the typed address.
                if(spnAddress.getSelectedItemPosition()==SPINNER_POS_F||spnAddress.getSelectedItemPosition()==SPINNER_POS_C)
                {
                	etAddress.setText("");
                }else if(spnAddress.getSelectedItemPosition()==SPINNER_POS_G||spnAddress.getSelectedItemPosition()==SPINNER_POS_O)
                {
                	s_custIP = etAddress.getText().toString().trim();
                }
                
                // Saving happens before the network attempt, so the choice is kept even if login
                // fails. With Remember off, only the address is kept, with ISSAVE "N"; pos is the
                // spinner index, which setSaveData turns into a server code.
                if(chkRemAcc_Pwd.isChecked()){
                	saveRemData(etAccount.getText().toString().trim(), etPassword.getText().toString().trim(), etAddress.getText().toString().trim(),spnAddress.getSelectedItemPosition(), "Y");
                }else 
                {
                	saveRemData("", "", etAddress.getText().toString().trim(),spnAddress.getSelectedItemPosition(), "N");
                }
                
                // Fleet and Cloud always proceed; G and O proceed only with a non-empty address,
                // otherwise alert_msg02 is shown.
                if((spnAddress.getSelectedItemPosition()==SPINNER_POS_F || spnAddress.getSelectedItemPosition()==SPINNER_POS_C)
                		||
                		((spnAddress.getSelectedItemPosition()==SPINNER_POS_G || spnAddress.getSelectedItemPosition()==SPINNER_POS_O) && !etAddress.getText().toString().trim().equals("")))
                {
                	progdialog = new ProgressDialog(LoginActivity.this);
                	progdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            		progdialog.setMessage(getResources().getText(R.string.alert_msg04).toString());
            		progdialog.setCanceledOnTouchOutside(false);
            		progdialog.show();
                    // Login runs on a new thread, so Msg01Handler is the only route back to the
                    // UI; the thread reads the spinner and text fields directly after a 400 ms
                    // pause.
                    new Thread(new Runnable() {
                        public void run()
                        {
                           try
                           {
                              Thread.sleep(400);
                           } catch(Exception e)
                           {
                           }
                           
                       	   if(spnAddress.getSelectedItemPosition()==SPINNER_POS_F)
                    	   {
                    		   Util.USE_DOMAIN = "https://login.example";
                    	   }else if(spnAddress.getSelectedItemPosition()==SPINNER_POS_C)
                    	   {
                    		   Util.USE_DOMAIN = "https://portal.example";
                    	   }else
                    	   {
                    		   // the GMS server is asked over http for its ports; an account and password go over https
                    		   Util.USE_DOMAIN = (isGMS ? "http://" : "https://")+etAddress.getText().toString().trim().toLowerCase();
                    	   }
                    	   
                    	   // Only the GMS kind uses GMSLogin; Fleet, Cloud and the other domain
                    	   // all post to the Fleet login action.
                    	   if(isGMS){
                    		   GMSLogin();
                    	   }else 
                    	   {
                    		   FleetLogin();
                    	   }
                        }
                    }).start(); 
	            }else 
	            {
	            	new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.alert_title01).setMessage(R.string.alert_msg02)
	                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog, int which) {
	                    }
	                }).show();
	                return ;
	            }
            }
        });
    }
	
	/**
	 * pos is a spinner index; any exception from saving is swallowed, so the login carries on
	 * either way.
	 */
	public void saveRemData(String acc, String pwd, String ipdata, int pos, String issave) {
		
		try {
			
			setSaveData(String.valueOf(pos), acc, pwd, ipdata, issave);
			
		} catch(Exception e) 
		{
			
		}
	}
	
	/**
	 * Keeps the text before the first colon, for example "host:8080" gives "host"; text without a
	 * colon is returned unchanged, and ":80" gives "".
	 */
	private String getDomain(String data) {
		String ret = data;
		
		if(data.indexOf(":")>=0) {
			String[] parts = data.split(":");
			ret = parts[0];
		}
		
		return ret;
	}
	
	/**
	 * Runs on the login thread. The same code-5 message with "N" reports every failure, and no
	 * code-5 message is sent when the data thread is started.
	 */
	private void GMSLogin () {
		Message m_msg = new Message();
    	m_msg.what = 5;
    	
		try {
			
			if(Util.USE_DOMAIN.startsWith("https:"))
			{
				Util.USE_DOMAIN01 = Util.USE_DOMAIN.substring(8, Util.USE_DOMAIN.length());
				Util.USE_DOMAIN01 = getDomain(Util.USE_DOMAIN01);
			}else if(Util.USE_DOMAIN.startsWith("http:"))
			{
				Util.USE_DOMAIN01 = Util.USE_DOMAIN.substring(7, Util.USE_DOMAIN.length());
				Util.USE_DOMAIN01 = getDomain(Util.USE_DOMAIN01);
			}
			
			//get data from servers
			String s = Util.sendGet(Util.USE_DOMAIN+"/gkserver/protocol");
			
			// The protocol reply is a JSON object whose appcommand, streaming and http fields are
			// kept in Util as port strings.
			if(s!=null && s.length()>0)
			{
				try {
					JSONObject jObj = new JSONObject(s);
					// ports reported by the server
					Util.USE_ADDR_PORT = jObj.getString("appcommand");
					Util.USE_DATA_STREAM_PORT  = jObj.getString("streaming");
					Util.USE_HTTP_PORT = jObj.getString("http"); 
					// The command port must parse to a positive integer; a non-numeric value
					// throws and is reported as "N" by the catch below.
					if(Util.USE_ADDR_PORT!=null && Integer.valueOf(Util.USE_ADDR_PORT)>0)
					{
						String s_pwd01 = "";
						try 
						{
							// SHA-256 of the trimmed UTF-8 password as 64 uppercase hex digits;
							// BigInteger(1, …) keeps the value positive, and %064x restores
							// leading zeros, so a digest starting with byte 0x0A still starts with
							// "0A". If hashing fails, an empty string is sent.
							MessageDigest md1 = MessageDigest.getInstance("SHA-256");
							md1.reset();
							md1.update(etPassword.getText().toString().trim().getBytes("utf8"));
						    byte[] resultByte = md1.digest();
						    BigInteger number = new BigInteger(1, resultByte);
				            s_pwd01 = String.format("%064x", number).toUpperCase();
						} catch (Exception e) 
						{
							s_pwd01 = "";
							
						}
						// The data thread gets the bare host, the command port, the account, the
						// hashed password and Msg01Handler; any reply it sends comes back through
						// that handler.
						new GMS_VCP_GetData_Thread(Util.USE_DOMAIN01,Integer.valueOf(Util.USE_ADDR_PORT),etAccount.getText().toString().trim(), s_pwd01, Msg01Handler, 1, "", this).start();
						Util.USE_DOMAIN = "http://"+getDomain(etAddress.getText().toString().trim().toLowerCase());
					}else 
					{
						m_msg.obj = "N";
						Msg01Handler.sendMessage(m_msg);
					}
				}catch(Exception e) {
					m_msg.obj = "N";
					Msg01Handler.sendMessage(m_msg);
				}
			}else
			{
				m_msg.obj = "N";
				Msg01Handler.sendMessage(m_msg);
			}
		} catch(Exception e) {
			Log.d("TAG_Login", "GMSLogin err");
			m_msg.obj = "N";
			Msg01Handler.sendMessage(m_msg);
		}
	}
	
	private void FleetLogin() {
		String s_json_line = "";
		
		try {
			webConnect m_connect = new webConnect();
			
			// Uri.encode keeps "&" and "=" in the credentials from splitting the form fields, for
			// example "a&b" is sent as "a%26b".
			String doPostData = "acc="+Uri.encode(etAccount.getText().toString().trim())+"&pwd="+Uri.encode(etPassword.getText().toString().trim());

			s_json_line = m_connect.doPost(Util.USE_DOMAIN+"/cloud/FleetCloudLogin.action",doPostData,null,null);
		} catch (Exception e) {
			Log.d("TAG_Login", "FleetLogin err");
		}

		Message m_msg = new Message();
    	
		m_msg.what = 4;
		
		// Starts as code 4 and becomes code 1 only with a non-empty body, so an exception (which
		// leaves "") or an empty reply reports failure.
		if(s_json_line!=null && !s_json_line.equals("")){
			m_msg.what = 1;
			m_msg.obj = s_json_line;
		}
		
		Msg01Handler.sendMessage(m_msg);
	}

	private void versionCheckToServer(Handler handler)
	{
		boolean flag = false;
		String s_myip = Util.getMyIp();
		
		// Without a usable network address (empty or loopback), or without a known installed
		// version, no request is made.
		if(!s_myip.equals("") && !s_myip.equals("127.0.0.1"))
		{
			String s_computerVersion = "";
			
			//get computer version
			try	
			{
				PackageInfo info = LoginActivity.this.getPackageManager().getPackageInfo(LoginActivity.this.getPackageName(), 0);
				s_computerVersion = info.versionName;
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			//send get version to server for check computer is new version
			if(s_computerVersion!=null && !s_computerVersion.equals(""))
			{
				// The thread posts its result to handler as message 2; process is kept so the
				// timeout runnable can ask whether it has connected.
				process = new versionCheckThread("http://updates.example/cloudWeb/pushAction.do", handler, s_computerVersion, this);
				process.start();
				flag = true;
			}
		}
		
		// When no check ran, a fixed {"Y","","N"} result is sent, which makes the handler compare
		// against the version saved locally.
		if(!flag)
		{
			String[] result = new String[3];
			result[0] = "Y";  
			result[1] = "";  
			result[2] = "N";
			Message m_msg = new Message();
			m_msg.what = 2;
			m_msg.obj = result;
			handler.sendMessage(m_msg);
		}
	}

	private String httpsAUTH01(String url)
	{
		String sResult = "";
		
		// Builds an Apache client whose registry knows only https on port 443, wraps it in a
		// single-connection manager, and sends a POST with no body; it returns the response body,
		// or "" on failure.
		DefaultHttpClient client = new DefaultHttpClient();
		
		SchemeRegistry registry01 = new SchemeRegistry();
		org.apache.http.conn.ssl.SSLSocketFactory socketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
		socketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		registry01.register(new Scheme("https", socketFactory, 443));
		
		SingleClientConnManager m_SingleClientConnManager = new SingleClientConnManager(client.getParams(), registry01);
		
		// 包成新的 HttpClient
		DefaultHttpClient httpclient = new DefaultHttpClient(m_SingleClientConnManager, client.getParams());
		// This also changes the default hostname verifier for every HttpsURLConnection created
		// later in the process, not just for this client.
		HttpsURLConnection.setDefaultHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		// Prepare a request object
		HttpPost httpget = new HttpPost(url); 
		// 取得回應
		try 
		{
			HttpResponse response = httpclient.execute(httpget);
			
			HttpEntity entity = response.getEntity();
			
			// 取出回應的字串
			sResult = EntityUtils.toString(entity); 
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		return sResult;
	}

	private String readJsonFromURL(String urlString) 
    {
    	String sResult = "";
    	
    	BufferedReader reader = null;
    	InputStreamReader mIsreader = null;
    	InputStream is = null;
    	
    	// The first five characters, compared without regard to case, decide the path: https goes
    	// through a connection using MyTrustManager's socket factory, and anything else is opened
    	// as a plain stream; both read UTF-8 and return "" on error.
    	if(urlString.substring(0, 5).equalsIgnoreCase("https"))
    	{
    		try 
    		{
    			HttpsURLConnection connection =  (HttpsURLConnection) new URL(urlString).openConnection();
    			connection.setSSLSocketFactory(MyTrustManager.getSSLContext().getSocketFactory());
    			mIsreader = new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8"));
    			sResult = readAll(mIsreader);
    		} catch(Exception e) 
    		{
    			e.printStackTrace();
    		} 
    		finally
    		{
    			try 
    			{
    				mIsreader.close();
    				mIsreader = null;
				} catch (Exception e) 
				{
					//Do nothing
				}
    		}
    	}else 
    	{
    		try
        	{
        		is = new URL(urlString).openStream();
        		reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        		sResult = readAll(reader);
        	}catch(Exception e) {
        		e.printStackTrace();
        	}finally
        	{
        		try
				{
					is.close();
				} catch(Exception e)
				{
					//Do nothing
				}
        	    
				try
				{
					reader.close();
					reader = null;
				} catch(Exception e) 
				{
					//Do nothing
				}
        	}
    	}
    	
	    return sResult;
    }

    private String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        // Reads one char at a time until -1, so the whole body is held in memory as a single
        // string.
        while ((cp = rd.read()) != -1) {
          sb.append((char) cp);
        }
        return sb.toString();
    }

    // moves saved login data from the old single store to the per-server stores
    private void ChangeSaveData() {
    	
    	// Runs once: the IS_CHANGE_V_2_0_0 flag in ACCDATA is set by saveACCDATA at the end, and
    	// later calls return early.
    	try
    	{
    		String ispost = "";
    		String isfirst = "N";
    		String pos = SERVER_POS_F;
    		
    		SharedPreferences settings = LoginActivity.this.getSharedPreferences(ACCDATA, MODE_PRIVATE);
    		ispost = settings.getString(IS_CHANGE_V_2_0_0, "");
    		
    		if(ispost.equals("Y"))
    		{
    			Log.d("TAG", "~~~~~~");
    			return;
    		}
    		
    		SharedPreferences settings2 = LoginActivity.this.getSharedPreferences(ACCDATA, MODE_PRIVATE);
    		isfirst = settings2.getString("ISSAVE", "N");
    		
    		// Only data saved with Remember on is copied. For example, old POS "2" with ACC "u" is
    		// copied to ACCDATA_O along with its CUSTIP; Fleet and Cloud get an empty CUSTIP, and
    		// there is no branch for code "3".
    		if(isfirst.equals("Y"))
		    {
    			SharedPreferences settings1 = LoginActivity.this.getSharedPreferences(ACCDATA, MODE_PRIVATE);
    			pos = settings1.getString("POS", SERVER_POS_F);
    			String acc1 = settings1.getString("ACC", "");
		        String pwd1 = settings1.getString("PWD", "");
		        String custIP1 = settings1.getString("CUSTIP", "");
		        
		        if(pos.equals(SERVER_POS_F))
		        {
		        	saveAccData(ACCDATA_F,acc1,pwd1,"","Y");
		        }else if(pos.equals(SERVER_POS_C))
		        {
		        	saveAccData(ACCDATA_C,acc1,pwd1,"","Y");
		        }else if(pos.equals(SERVER_POS_O))
		        {
		        	saveAccData(ACCDATA_O,acc1,pwd1,custIP1,"Y");
		        }
		    }
	        
	        // Blanks the old credentials and then records the flag together with POS; if nothing
	        // was remembered, POS is rewritten as the Fleet code "0".
	        saveAccData(ACCDATA,"","","","N");
	        saveACCDATA(pos);
    	}catch(Exception e) 
    	{
    		//Do nothing
    	}
    }
    
    private boolean saveACCDATA(String pos)
    {
    	boolean f = true;
		try 
        {
			SharedPreferences settings = LoginActivity.this.getSharedPreferences(ACCDATA, MODE_PRIVATE);
			
			// commit writes synchronously; its boolean is not checked, so false is returned only
			// when an exception is thrown.
			settings.edit() 
			.putString(IS_CHANGE_V_2_0_0, "Y") 
			.putString("POS", pos)
			.commit();
	
		} catch (Exception e){
			f = false;
		} 
		
    	return f;
    }
    
    private boolean getSaveData(String pos) {
    	boolean f = true;
    	
    	try {
	    	// Takes a server code; an unknown code loads nothing and leaves the previous s_acc,
	    	// s_pwd, s_custIP and s_issave in place.
	    	if(pos.equals(SERVER_POS_F)){
	        	getAccData(ACCDATA_F);
		    }else if(pos.equals(SERVER_POS_C)){
		    	getAccData(ACCDATA_C);
		    }else if(pos.equals(SERVER_POS_O)){
		    	getAccData(ACCDATA_O);
		    }else if(pos.equals(SERVER_POS_G))
		    {
		    	getAccData(ACCDATA_G);
		    }
	    	
    	}catch(Exception e)
    	{
    		f = false;
    	}
        
        return f;
    }
    
    private boolean setSaveData(String pos, String acc, String pwd, String custIP, String issave){
    	boolean f = true;
    	
    	try {
	    	// Takes a spinner index and records the matching server code; for example, index "2"
	    	// (GMS) stores POS "3" and writes ACCDATA_G.
	    	if(pos.equals(String.valueOf(SPINNER_POS_F))){
	    		saveACCDATA(SERVER_POS_F);
	        	saveAccData(ACCDATA_F,acc,pwd,"",issave);
		    }else if(pos.equals(String.valueOf(SPINNER_POS_C))){
		    	saveACCDATA(SERVER_POS_C);
		    	saveAccData(ACCDATA_C,acc,pwd,"",issave);
		    }else if(pos.equals(String.valueOf(SPINNER_POS_O))){
		    	saveACCDATA(SERVER_POS_O);
		    	saveAccData(ACCDATA_O,acc,pwd,custIP,issave);
		    }else if(pos.equals(String.valueOf(SPINNER_POS_G)))
		    {
		    	saveACCDATA(SERVER_POS_G);
		    	saveAccData(ACCDATA_G,acc,pwd,custIP,issave);
		    }
	    	
    	}catch(Exception e){
    		f = false;
    	}
        
        return f;
    }
    
    private boolean saveAccData(String prefsName, String acc, String pwd, String custIP, String issave) {
    	boolean f = true;

 		try 
        {
			SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);
			
			// Writes all four keys in one commit, so a server file never mixes an old account with
			// a new password.
			settings.edit() 
			.putString("ACC", acc) 
			.putString("PWD", pwd)
			.putString("CUSTIP", custIP)
			.putString("ISSAVE", issave) 
			.commit();
	
		} catch (Exception e){
			f = false;
		} 

        return f;
    }
    
    private boolean getAccData(String prefsName){
    	boolean f = true;
 		try 
        {
 			SharedPreferences settings = getSharedPreferences(prefsName, MODE_PRIVATE);

			// A file that was never written gives empty strings and ISSAVE "N", which leaves the
			// form empty.
			s_acc = settings.getString("ACC", "");
			s_pwd = settings.getString("PWD", "");
			s_custIP = settings.getString("CUSTIP", "");
			s_issave = settings.getString("ISSAVE", "N");
			
		} catch (Exception e){
			f = false;
		} 

        return f;
    }
    
    private void toFCM(){
        //取得 Android ID
        getAndroidID();
        
        // Order matters: FCMTask gets the one-shot sendToken value, which is then cleared so later
        // onStart calls pass false.
        new FCMTask(LoginActivity.this,sendToken).start();
        sendToken = false;

        getCurrTokenId();
    }

    private void getAndroidID(){
        String androidid = FCM_Util.getDeviceID_New(this);
        // Prefers getDeviceID_New and falls back to getDeviceID when it returns null or an empty
        // string.
        if(androidid==null||androidid.equals("")){
            androidid = FCM_Util.getDeviceID(this);
        }else {
            String currip = Util.getMyIp();
            if(!currip.equals("")&&!currip.equals("127.0.0.1")){
            }
        }
    }
    
    private void getCurrTokenId() {
        // The token arrives asynchronously through the completion listener, after toFCM has
        // already returned.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FCM", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String tokenid = task.getResult().getToken();

                        Log.d("FCM", "FirebaseInstanceId tokenid:"+tokenid);

                        if(tokenid!=null && !tokenid.equals("")) {
                            SettingsInfo info = new SettingsInfo("");
                            String tokenid_local = info.getFCMTokenID();

                            // A new or changed token is stored in SettingsInfo with its send flag
                            // set to "N"; an unchanged token only produces a log line.
                            if(tokenid_local==null || tokenid_local.equals("") || !tokenid_local.equals(tokenid)){
                                info.setFCMTokenID(tokenid);
                                info.setFCMTokenIDSendFlag("N");

                                Log.d("FCM", "FirebaseInstanceId tokenid not same01:"+tokenid);
                                Log.d("FCM", "FirebaseInstanceId tokenid not same02:"+tokenid_local);
                            }else {
                                if(tokenid_local.equals(tokenid)){
                                    Log.d("FCM", "FirebaseInstanceId tokenid same~~");
                                }
                            }
                        }
                    }
                });
    }
    
}
