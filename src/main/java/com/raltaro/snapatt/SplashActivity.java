/*
 * Runs the launch screen as a chain of background requests: it fetches the API base address, then
 * account settings, then ad identifiers. Each step starts the next only after its own success and
 * stores its results in shared static holders. Once all are set, StartApp either makes a short
 * delayed jump to MainActivity, when a user id is already saved, or starts push registration.
 * Registration gets an id from the messaging service, reports it to the backend, saves a user
 * marker in preferences and opens MainActivity. Any failed step shows the same error alert and
 * stops the chain.
 */
package com.raltaro.snapatt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.raltaro.snapatt.classes.Alert;
import com.raltaro.snapatt.classes.ConstantValues;
import com.raltaro.snapatt.classes.Globals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	public Dialog dialog;

	/**
	 * Preference keys for the stored registration id, the versionCode it was obtained under, and
	 * the marker that this device has already been reported to the backend.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_USER_ID = "user_id_n";
	/**
	 * Request code passed with the Play Services error dialog to identify its result.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	Gson gson = new Gson();
	/**
	 * Reply of SendData, written on its background thread and read in its onPostExecute; null
	 * means no reply arrived.
	 */
	JSONObject json;
	GoogleCloudMessaging gcm;
	/**
	 * Registration id, either read from preferences in StartApp or filled in by
	 * registerInBackground before SendData sends it.
	 */
	String regid;
	SharedPreferences prefs;
	Context context;
	
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Number of registration retries made so far, shared by every registerInBackground task and
	 * capped at 100.
	 */
	int counter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);

		context = getApplicationContext();
		
		Globals.IsNew = true;
		
		// Starts the chain; every later request depends on the base URL this one yields.
		new GetUrl().execute();
		
		
	}

	/**
	 * Called only from GetAddsValues.onPostExecute on the main thread, so the handler created here
	 * is bound to the main looper.
	 */
	public void StartApp(){
		SplashHandler mHandler = new SplashHandler();
		
		final SharedPreferences prefs = getGCMPreferences(context);
		String user_id = prefs.getString(PROPERTY_USER_ID, "");
		
		// An empty user id means SendData has never succeeded on this device, so registration is
		// needed; otherwise the launch waits 300 ms and opens MainActivity through the handler.
		if(user_id.isEmpty())
		{
			Log.i("Px GCM", "Registration not found.");
			
			if (checkPlayServices()) 
			{
				gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				regid = getRegistrationId(context);
			
				// Registration starts only when no id usable for the current app version is
				// stored.
				if (regid.isEmpty()) {
					new registerInBackground().execute();
				}
			} 
			else 
			{
				Log.i("Px GCM", "No valid Google Play Services APK found.");
				Alert.ShowAlert(this, "No valid Google Play Services APK found");
			}
		}
		else
		{
			Message msg = new Message();
			mHandler.sendMessageDelayed(msg, 300);
		}
	}
	
	/**
	 * Returns true only when Play Services reports SUCCESS. A recoverable problem shows the
	 * service's own repair dialog, an unrecoverable one closes this activity, and both return
	 * false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean isSupported = true;
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Log.i("Px GCM", "This device is not supported.");
				finish();
			}
	        
			isSupported = false;
		}
	    return isSupported;
	}

	/**
	 * Returns the stored id, or an empty string when none is stored or when it was saved under a
	 * different versionCode.
	 */
	private String getRegistrationId(Context context) {
		
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    
	    if (registrationId.isEmpty()) {
	        Log.i("Px GCM", "Registration not found.");
	        return "";
	    }
	    
	    // A registration made under another app version is treated as missing
	    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    
	    // Example: an id saved under version 3 and read by a build with versionCode 4 yields an
	    // empty string; a missing version reads as Integer.MIN_VALUE, which matches no positive
	    // versionCode.
	    if (registeredVersion != currentVersion) {
	        Log.i("Px GCM", "App version changed.");
	        return "";
	    }
	    
	    return registrationId;
	}

	/**
	 * Every preference read and write in this activity goes through the private file named after
	 * MainActivity's simple class name.
	 */
	private SharedPreferences getGCMPreferences(Context context) {

	    return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reads versionCode from the package manager; the checked lookup exception for this app's own
	 * package is rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("devlog", e.toString());
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Ignores the message content: any delivered message opens MainActivity and finishes the
	 * splash so Back does not return to it.
	 */
	private class SplashHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Registers with the messaging service on a worker thread and on success hands the new id to
	 * SendData; a failure is returned as text starting with "Error :", which onPostExecute tests
	 * for.
	 */
	private class registerInBackground extends AsyncTask<Void, Integer, String>
	{
		@Override
		protected String doInBackground(Void... params) 
		{
			String msg = "";
			try 
			{
				if (gcm == null) 
				{
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				}
				regid = gcm.register(Globals.GCM_SENDER_ID);
				msg = "Device registered \n registration ID=" + regid;

				sendRegistrationIdToBackend();
			} 
			catch (IOException ex) 
			{
				Log.d("devlog", ex.toString());
				msg = "Error :" + ex.getMessage();
				
				// Retry registration a limited number of times
				if(counter < 100)
				{
					// Example: after the first failure counter becomes 1 and a fresh task repeats
					// the attempt; after the hundredth failure counter is 100 and no further task
					// starts.
					counter++;
					new registerInBackground().execute();
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) 
		{
			// Only a failure that finds counter at 100 shows the alert; earlier failures stay
			// silent while a retry is pending.
			if(msg.contains("Error :"))
			{
				// the retries are all spent
				if(counter >= 100)
				{
					Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
							+ "يرجى إعادة المحاولة");
				}
			}
			else
			{
				
			}
		}
	}
	
	private void sendRegistrationIdToBackend() 
	{
		new SendData().execute();
	}
	
	/**
	 * Reports regid to the backend as the gcm_users_rid query parameter; any non-null reply counts
	 * as success.
	 */
	class SendData extends AsyncTask<String, String, String> {
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) 
		{
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("gcm_users_rid", regid));
			
			// The reply goes into the activity's json field rather than being returned, so
			// onPostExecute reads it from there.
			json = jsonParser.makeHttpRequest(Globals.APIS_URL + "insert_gcm_users.php", "GET",
			params1);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			if(json == null)
			{
				Log.d("devlog", "No response from server");
				Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
						+ "يرجى إعادة المحاولة");
			}
			else
			{
				final SharedPreferences prefs = getGCMPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				// A non-empty user id makes the next StartApp skip registration and take the
				// delayed handler path.
				editor.putString(PROPERTY_USER_ID, "1");
				// commit writes synchronously, so the marker is saved before MainActivity starts.
				editor.commit();
				
				Globals.IsNew = true;
				
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();
		
		if(Globals.IsNew == true)
		{
			
		}
	}
	
	JSONParser jsonParser = new JSONParser();
	String result;
	String SnapAccount;
	/**
	 * Second step of the chain: fetches the account, consumer key, secret and tweet text from
	 * select_tapp.php using the base URL set by GetUrl. Its own json, result and parser fields
	 * shadow the activity's, so this task leaves SendData's state alone.
	 */
	class GetSnapAccount extends AsyncTask<String, String, String> {

		String TWITTER_CONSUMER_KEY;
		String TWITTER_CONSUMER_SECRET;
		String TWITTER_TWEET;
		String SNAP_ACCOUNT;
		JSONObject json;
		String result;
		JSONParser jsonParser = new JSONParser();
		Gson gson = new Gson();
		
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) 
		{
			json = null;
			// Because result starts empty, a null reply or a JSON error before success is read
			// ends in the error alert in onPostExecute.
			result = "";
			try {

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();

					json = jsonParser.makeHttpRequest(Globals.APIS_URL + "select_tapp.php", "GET",
					params1);
					if(json != null)
					{
						result = json.getString("success");

						TWITTER_CONSUMER_KEY = json.getString("keyt");
						TWITTER_CONSUMER_SECRET = json.getString("secret");
						TWITTER_TWEET = json.getString("tweet");
						SNAP_ACCOUNT = json.getString("snap");
					}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
					
					if(result != null && !result.isEmpty())
					{
						
						// success is parsed as an integer: 0 shows the alert and stops the chain,
						// while any other number publishes the four values to ConstantValues and
						// starts GetAddsValues.
						if(Integer.parseInt(result) == 0)
						{
							try {
								Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
										+ "يرجى إعادة المحاولة");
							} catch (Exception e) {
							}
						}
						else
						{
							ConstantValues.TWITTER_CONSUMER_KEY = TWITTER_CONSUMER_KEY;
							ConstantValues.TWITTER_CONSUMER_SECRET = TWITTER_CONSUMER_SECRET;
							ConstantValues.TWITTER_TWEET = TWITTER_TWEET;
							ConstantValues.SNAP_ACCOUNT = SNAP_ACCOUNT;
							
							new GetAddsValues().execute();
						}
					}
					else
					{
						try {
							Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
									+ "يرجى إعادة المحاولة");
						} catch (Exception e) {
						}
					}
		}
	}
	
	
	/**
	 * Third step: fetches the banner and interstitial ad ids from select_adds.php, publishes them
	 * to Globals and then calls StartApp, using the same success convention as GetSnapAccount.
	 */
	class GetAddsValues extends AsyncTask<String, String, String> {

		String banner;
		String interstitial;
		JSONObject json;
		String result;
		JSONParser jsonParser = new JSONParser();
		Gson gson = new Gson();
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) 
		{
			json = null;
			result = "";
			try {

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();

					json = jsonParser.makeHttpRequest(Globals.APIS_URL + "select_adds.php", "GET",
					params1);
					if(json != null)
					{
						result = json.getString("success");

						banner = json.getString("banner");
						interstitial = json.getString("interstitial");
					}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
					
					if(result != null && !result.isEmpty())
					{
						
						if(Integer.parseInt(result) == 0)
						{
							try {
								Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
										+ "يرجى إعادة المحاولة");
							} catch (Exception e) {
							}
						}
						else
						{
							Globals.BANNER = banner;
							Globals.INTERSTITIAL = interstitial;
							
							// StartApp runs only after both settings requests have succeeded, so
							// the registration and launch paths begin with these values already
							// set.
							StartApp();
						}
					}
					else
					{
						try {
							Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
									+ "يرجى إعادة المحاولة");
						} catch (Exception e) {
						}
					}
		}
	}
	
	/**
	 * First step: fetches the API base address as a plain string through JSONParserurl; any
	 * exception leaves result empty.
	 */
	class GetUrl extends AsyncTask<String, String, String> {

		String result;
		JSONParserurl jsonParserurl = new JSONParserurl();
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) 
		{
			
			result = "";
			try {

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();

					// Fetches the base URL of the API
					result = jsonParserurl.makeHttpRequest("https://backend.example/snapat/geturl.php", "GET",
					params1);
					
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
					
					// A null or empty reply shows the alert and leaves the chain stopped at this
					// step.
					if(result != null)
					{
						if(result.length() > 0)
						{
							try {
								// Later requests append file names such as select_tapp.php
								// directly to this value, so it serves as the prefix of every
								// endpoint.
								Globals.APIS_URL = result;
								
								new GetSnapAccount().execute();
							} catch (Exception e) {
								Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
										+ "يرجى إعادة المحاولة");
							}
						}
						else
						{
							Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
									+ "يرجى إعادة المحاولة");
						}
					}
					else
					{
						Alert.ShowAlert(SplashActivity.this, "خطأ !\n"
								+ "يرجى إعادة المحاولة");
					}
		}
	}
}
