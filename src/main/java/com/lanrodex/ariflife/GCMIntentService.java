/*
 * Handles push-messaging intents on the IntentService worker thread. A registration intent sends a
 * device id and the registration token to a remote endpoint. A receive intent reads the subject,
 * msg, type and id extras. If the main activity is visible, they go straight to it; otherwise they
 * go into a system notification that opens that activity.
 */
package com.lanrodex.ariflife;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.common.data.Server;

import java.net.URLEncoder;

public class GCMIntentService extends IntentService 
{
	private static final Object LOCK = GCMIntentService.class;
	
	public GCMIntentService() 
	{
		super("dummy");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String action = intent.getAction();

		// Intents with any other action are ignored.
		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) 
		{
			String registrationId = intent.getStringExtra("registration_id");
			onRegistered(registrationId);
		} 
		else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) 
		{
			handleMessage(intent);
		}
	}

	public void onError(Context context, String errorId)
   {
   }

	public void onRecoverableError(Context context, String errorId)
	{
	}

	/**
	 * The id sent is "tm-" plus the telephony device id, or "an-" plus the Android id when that is
	 * missing.
	 */
	public void onRegistered(String regId)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			String udid = "tm-"+deviceId;
			
			// The Android id stands in only when the telephony id is missing.
			if (deviceId == null || deviceId.length() == 0)  udid = "an-"+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
			
			// Both values are URL-encoded so that characters in them cannot break the query
			// string. The request goes out asynchronously, so this method does not wait for the
			// server.
			String url = "https://www.events-service.example/json/registerDevice.php?tmid="+URLEncoder.encode(udid)+"&device_token="+URLEncoder.encode(regId);
			Server.makeAsyncHTTPRequest(url);
		}
		catch (Exception e)
		{
			// Any exception, such as a SecurityException from reading the device id without
			// permission, is only logged, so registration ends without a result.
			Log.e("ERROR", "exception while registering device for gcm: "+e.getMessage());
		}
	}

	public void onUnregistered(Context context, String regId)
	{
	}


	private void showNotification(String subject, String msg, String type, String id) 
	{
		String ns = Context.NOTIFICATION_SERVICE;
		
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(ns);
		
		int icon = R.drawable.icon;        // icon from resources
		CharSequence tickerText = subject+" : "+msg;              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		
		Intent notificationIntent = new Intent(this, ArifLifeActivity.class);
		
		if (subject != null)  notificationIntent.putExtra("subject", subject);
		if (msg != null)  notificationIntent.putExtra("msg", msg);
		if (type != null)  notificationIntent.putExtra("type", type);
		if (id != null)  notificationIntent.putExtra("id", id);

		// Each notification gets its own request code, its time, so FLAG_CANCEL_CURRENT does not
		// cancel the PendingIntent of an earlier notification and each one delivers its own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int)when, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// Set the info for the views that show in the notification panel.
		Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(icon).setTicker(tickerText)
				.setWhen(when).setContentTitle(subject).setContentText(msg).setContentIntent(contentIntent).build();
		
		// Pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 1000 ms.
		notification.vibrate = new long[] { 0, 100, 200, 1000 };
	   // This assignment replaces any flags the builder set; auto-cancel removes the notification
	   // once it is tapped.
	   notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The cast applies before the modulo, so the truncated int is reduced to -999..999, e.g.
		// 1234567 gives 567. Notifications that get the same id replace each other.
		int notificationId = (int)System.currentTimeMillis() % 1000;
		
		mNotificationManager.notify(notificationId, notification);
	}

	private void handleMessage(Intent intent) 
	{
		String msg = intent.getStringExtra("msg");
		String subject = intent.getStringExtra("subject");
		String type = intent.getStringExtra("type");
		String id = intent.getStringExtra("id");
		

		// Both are static fields of the activity; a message is handed over directly only while it
		// is showing.
		if (ArifLifeActivity.isVisible && ArifLifeActivity.instance != null)
		{
			// The launch intent serves here only to carry the extras; handleMessage runs on this
			// service's worker thread, not the main thread.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			if (subject != null)  launchIntent.putExtra("subject", subject);
			if (msg != null)  launchIntent.putExtra("msg", msg);
			if (type != null)  launchIntent.putExtra("type", type);
			if (id != null)  launchIntent.putExtra("id", id);

			ArifLifeActivity.instance.handleMessage(launchIntent);
		}
		else
		{
			// The activity is not showing, so the user learns of the message through the
			// notification panel.
			showNotification(subject, msg, type, id);
		}
	}
}
