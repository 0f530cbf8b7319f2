/*
 * Static bridge that the Unity side calls for local repeating notifications and device
 * information. Notification entries live as one string under Key_Notification in the
 * "notification" shared preferences. ChangeNotificationConfig stores a new string and broadcasts
 * so the receiver reloads notiList. Each alarm tick calls TrySendNotification, which posts at most
 * one due entry and writes the updated times back. The remaining methods read telephony, network,
 * location and locale data, restart the app, open another app or a URL, and forward tracking
 * events.
 */
package com.norbevio.phoneapi.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cyneza.guiwusg.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;
import com.xgg.gten.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class NotificationUtil {

	public static final String Action_Norbevio_StartAlarm = "com.norbevio.action.startalarm";
	public static final String Action_Norbevio_ChangeNotification = "com.norbevio.action.changenotification";
	public static final String Action_Norbevio_Alarm = "com.norbevio.action.alarm";
	/*
	 * shortTitle:title:content:time:repeatType:lastNotiTime
	 */
	
	public static final int Repeat_Day = 2;
	/**
	 * Repeat type codes are stored in field 4 of each record, and NotificationStruct.Parse maps
	 * them to period lengths.
	 */
	public static final int Repeat_Hour = 1;
	public static final int Repeat_Minute = 0;
	public static final int Repeat_Week = 3;
	
	/**
	 * Alarm interval in seconds, used by PhoneAPIReceiver.StartAlarm.
	 */
	public static final int ClockSecond = 5;
	
	private static final String Key_Notification = "Key_Notification";
	
	/**
	 * Cached parsed entries, loaded lazily by TrySendNotification or replaced by
	 * UpdateNoficationInContext, and changed in place when an entry fires.
	 */
	private static List<NotificationStruct> notiList;
	
	
	private static Context context;
	public static void setContext(Context c)
	{
		context = c;
	}
	
	/**
	 * If setContext was never called, the current Unity activity's application context is cached,
	 * so this fallback needs that activity to exist; for this reason the receiver paths set the
	 * context first.
	 */
	private static Context getContext()
	{
		if(context != null)
		{
			return context;
		}
		context = UnityPlayer.currentActivity.getApplicationContext();
		return context;
	}
	
	private static void SendNotification(String shortTitle,String title,String content) {	
		Log.i("test","sendnotification:"+shortTitle+title+content+",,,"+getContext().getPackageResourcePath());
		NotificationManager nm = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.app_icon, shortTitle, System.currentTimeMillis());
		Intent i = new Intent(getContext(),UnityPlayerNativeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(getContext(), 0, i, 0);
		n.setLatestEventInfo(getContext(), title, content, pi);
		n.defaults = Notification.DEFAULT_SOUND;
		// The id is fixed at 1, so each new notification replaces the one shown before.
		nm.notify(1, n);
	}
	
	

	public static void TrySendNotification()
	{
		if(notiList == null)
		{
			notiList = NotificationStruct.configToList(getKey(Key_Notification));
		}
		long nowTime = new Date().getTime();
		Boolean hasNotified = false;
		for (NotificationStruct notiStruct : notiList) {
			long startTime = notiStruct.startTime;
			if(nowTime > startTime && nowTime > notiStruct.lastNotiTime)
			{
				//has time to notified;
				long duration = nowTime - startTime;
				if(duration <= 0)continue;//error condition
				// only notify within the first hour of each repeat period
				if(duration%notiStruct.repeatDuration >= 60*60*1000L)
				{
					continue;
				}
				SendNotification(notiStruct.shortTitle,notiStruct.title,notiStruct.content);
				// Moving lastNotiTime a full period ahead stops the entry firing again on later
				// 5-second ticks inside the same one-hour window.
				notiStruct.lastNotiTime = nowTime + notiStruct.repeatDuration;
				Log.i("test", notiStruct.content);
				hasNotified = true;
				// Only the first due entry is sent per call, and any others wait for later ticks.
				break;
			}
		}
		// The string is persisted only when a time changed, keeping storage in step with the
		// cache.
		if(hasNotified)
		{
			setKey(Key_Notification,NotificationStruct.listToConfig(notiList));
		}
	}
	
	public static void BroadCastStartAlarmAction()
	{
		Intent intent = new Intent();
		intent.setAction(Action_Norbevio_StartAlarm);
		getContext().sendBroadcast(intent);
	}
	
	public static void UpdateNoficationInContext()
	{
		Log.i("test", "getKey:" + getKey(Key_Notification));
		// Called by the receiver after ChangeNotificationConfig broadcasts its action.
		notiList = NotificationStruct.configToList(getKey(Key_Notification));
	}
	
	public static void ChangeNotificationConfig(String notificationConfig)
	{
		Log.i("test", "getKey:" + notificationConfig);
		NotificationManager nm = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notifications already shown before the new entries replace the stored ones.
		nm.cancelAll();
		setKey(Key_Notification, notificationConfig);
		
		Intent intent = new Intent();
		intent.setAction(Action_Norbevio_ChangeNotification);
		getContext().sendBroadcast(intent);
		
	}

	
	public static String GetPhoneNum(){
		TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	public static String GetDeviceId(){
		return DeviceUuidFactory(UnityPlayer.currentActivity.getApplicationContext());
	}
	/**
	 * Reuses the id stored under "sanguo_uuid"; otherwise it tries the telephony device id, then a
	 * name-based UUID from ANDROID_ID, or a random UUID when ANDROID_ID equals the listed
	 * constant, and stores the result so later calls agree. getKey and setKey use the static
	 * context, not this parameter.
	 */
	public static String DeviceUuidFactory(Context context) {
		String deviceId = getKey("sanguo_uuid");
		if (deviceId == null || deviceId == "") {
			
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tManager!=null)
				deviceId = tManager.getDeviceId();
			if(deviceId == null || deviceId == "")
			{
				final String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
				try {
					if (!"9774d56d682e549c".equals(androidId)) {
						deviceId = UUID
								.nameUUIDFromBytes(
										androidId.getBytes("utf8"))
								.toString();
					} else {
						deviceId = UUID.randomUUID().toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setKey("sanguo_uuid", deviceId);
		}
			
	
		return deviceId;
	}

	public static String GetDeviceModel()
	{
		return Build.MODEL;
	}

	public static String GetDeviceOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	public static String GetNetworkInfo()
	{
		String value = "";
		ConnectivityManager nw = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = nw.getActiveNetworkInfo();
		if (ni != null){

			// Result format is "type|subtypeName|extraInfo"; the empty string means there is no
			// active network.
			value = ni.getType() + "|" + ni.getSubtypeName() + "|" + ni.getExtraInfo();
		}
		return value;
	}

	public static String GetLocalPosition(){
		// Stays "," when no GPS fix is cached; otherwise it becomes "latitude,longitude".
		String value = ",";
		LocationManager lm = (LocationManager)UnityPlayer.currentActivity.getSystemService(Context.LOCATION_SERVICE);
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc != null)
		{
			value =loc.getLatitude() + "," + loc.getLongitude();
		}
		return value;
	}

	public static String GetLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	
	public static String GetCountry()
	{
		return Locale.getDefault().getCountry();
	}

	public static void RestartApplication()
	{
		Context mainContext = UnityPlayer.currentActivity;

		String packageName = mainContext.getPackageName();
		Intent restartIntent = mainContext.getPackageManager().getLaunchIntentForPackage(packageName);
		// CLEAR_TOP returns to the launcher activity and finishes any activities above it in the
		// task.
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainContext.startActivity(restartIntent);
	}

	
	
	public static void GotoFacebook(String url)	{
		Context mainContext = UnityPlayer.currentActivity;
		String packageName = "com.facebook.katana";

		try {
			// getLaunchIntentForPackage returns null when the package has no launch intent, so
			// setFlags throws and control reaches the catch.
			Intent intent = mainContext.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainContext.startActivity(intent);


		}
		catch (Exception e)
		{
			// app not installed: open the url in a viewer instead
			e.printStackTrace();
			Uri parse = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, parse); 
			mainContext.startActivity(it);
		}			


	}
	
	private static String getKey(String key) {
		SharedPreferences prefs = getContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
		// A missing key reads as "", which configToList treats as having no entries.
		return prefs.getString(key, "");
	}
	private static void setKey(String key,String value) {
		SharedPreferences prefs = getContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		// commit writes synchronously, so the new value is saved before the broadcast that follows
		// in ChangeNotificationConfig.
		edit.commit();
	}
	
	public static void sendTrackingWithEvent(String eventName, String eventValue)
	{
		AppsFlyerLib.sendTrackingWithEvent(
				UnityPlayer.currentActivity.getApplicationContext(),
				eventName,
				eventValue);
	}

	public static void SuspensionButtonInit(String roleId)
	{
	}
}
