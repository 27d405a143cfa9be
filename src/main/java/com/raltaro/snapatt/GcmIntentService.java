/*
 * Turns incoming Google Cloud Messaging intents into one status-bar notification, handled on the
 * IntentService worker thread. onHandleIntent sorts each intent by message type. Send errors and
 * deleted-message notices show the dumped extras, and ordinary messages show the "m1" extra.
 * sendNotification turns the text into HTML, which becomes both the notification body and the
 * "title" extra of the NotificationActivity intent opened on tap.
 */
package com.raltaro.snapatt;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
	
	String TAG = "Px GCM IntentService";
	String MyPREFERENCES = "MyPrefs";
	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	SharedPreferences sharedpreferences;
	
	
	/**
	 * Android reads this as delay then alternating on/off: wait 500 ms, vibrate 500 ms, pause 500
	 * ms, vibrate 500 ms.
	 */
	long[] vibraPattern = new long[]{500,500,500,500};

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		

		// An empty bundle skips all branches, so no notification is shown, but the intent is still
		// completed below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				
				// If "m1" is absent, getString returns null and toString throws a
				// NullPointerException. It is caught and logged, and no notification is posted.
				try {
				//check if m1 there
					String message = extras.getString("m1").toString();
					sendNotification(message);
				} 
				catch (Exception e) 
				{
					Log.d("dev_tag", e.toString());
				}
			}
		}
		// Runs on every path, after any notification is posted, to signal GcmBroadcastReceiver
		// that handling has finished.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String message) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Replaces the two-character text backslash-n, not a real newline, so "a\nb" becomes "a<br
		// />b" and renders as two lines.
		String htmlMessage = message.replace("\\n", "<br />");
		
		Intent notIntent = new Intent(this, NotificationActivity.class);
		notIntent.putExtra("title", htmlMessage);
		
		// FLAG_CANCEL_CURRENT with the fixed request code 0 drops any earlier pending intent, so a
		// tap delivers the newest "title" extra.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Uri path=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("اضافات سناب شات")
				.setContentText(Html.fromHtml(htmlMessage))
				.setSound(path)
				//big text view
				.setStyle(new NotificationCompat.BigTextStyle()
		        .bigText( Html.fromHtml(htmlMessage)))
		        .setAutoCancel(true)
		        .setVibrate(vibraPattern);
		builder.setContentIntent(contentIntent);
		// The constant id 1 makes each new notification replace the one already shown rather than
		// stack.
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	
}
