/*
 * Static helpers called from Unity that run scheduled local notifications and expose device,
 * network, clipboard, restart, link and event-tracking functions. The notification config is a
 * string under Key_Notification in the private "notification" preferences.
 * ChangeNotificationConfig writes it and broadcasts a change, UpdateNoficationInContext reloads
 * the cached list, and TrySendNotification checks the cached entries against the clock and posts
 * at most one notification. Every preference read and write goes through getKey and setKey. These
 * use getContext, which falls back to the Unity activity's application context when none was set.
 */
package com.cyneza.guiwusg.phoneapi.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cyneza.guiwusg.UnityPlayerNativeActivity;
import com.norbevio.phoneapi.notification.NotificationStruct;
import com.unity3d.player.UnityPlayer;
import com.xgg.gten.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class NotificationUtil {
	/**
	 * Shared by all static methods; set explicitly by setContext or filled lazily by getContext.
	 */
	private static Context context;
	
	public static void setContext(Context c) {
		context =  c;
	}
	
	//守护广播的名字
	public final static String Action_Norbevio_StartAlarm = "com.norbevio.action.startalarm";
	//通知广播的名字
	public final static String Action_Norbevio_Alarm = "com.norbevio.action.alarm";
	//守护广播发送时间，秒。
	public final static int ClockSecond = 5;
	//改变通知广播名字
	public final static String Action_Norbevio_ChangeNotification = "com.norbevio.action.changenotification";
	
	public final static int Repeat_Minute = 0;
	public final static int Repeat_Hour = 1;
	public final static int Repeat_Day = 2;
	public final static int Repeat_Week = 3;
	
	private static Context getContext() {
		if (context != null) {
			return context;
		} else {
			context = UnityPlayer.currentActivity.getApplicationContext();
			return context;
		}
	}
	/**
	 * Always posts with id 1, so each new notification replaces the previous one. Tapping it opens
	 * UnityPlayerNativeActivity.
	 */
	private static void SendNotification(String shortTitle,String title,String content){
		Log.i("test","sendnotification:"+shortTitle+title+content+",,,"+getContext().getPackageResourcePath()); 
		NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.app_icon, shortTitle, System.currentTimeMillis());
		Intent intent = new Intent(getContext(), UnityPlayerNativeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent, 0);
		
		n.setLatestEventInfo(getContext(), title, content, pi);
		n.defaults = Notification.DEFAULT_SOUND;
		nm.notify(1, n);
	}
	
    private static final String Key_Notification ="Key_Notification";
    
	/**
	 * Loaded from preferences on first use and then reused. Config changes reach it only through
	 * UpdateNoficationInContext.
	 */
	private static List<NotificationStruct> notiList;
	public static void TrySendNotification() {
		if (notiList == null) {
			notiList = NotificationStruct.configToList(getKey(Key_Notification));			
		}
		
		
		long nowTime = new Date().getTime();
		Boolean hasNotified = false;
		// Example with a one-day repeatDuration: at start + 2 days + 30 min the remainder is 30
		// min, under one hour, so the entry fires. At start + 2 days + 2 h it is skipped. Setting
		// lastNotiTime to now + repeatDuration blocks the entry for a full period after sending.
		for (NotificationStruct notiStruct : notiList) {
			long startTime = notiStruct.startTime;
			if (nowTime<=startTime) {
				continue;
			}
			if (nowTime<=notiStruct.lastNotiTime) {
				continue;
			}
			long duration = nowTime-startTime;
			if (duration<=0) {
				continue;
			}
			// 只在每个重复周期开始后的1小时内发送
			if (duration%notiStruct.repeatDuration>=DateUtils.HOUR_IN_MILLIS) {
				continue;
			}
			SendNotification(notiStruct.shortTitle, notiStruct.title, notiStruct.content);
			notiStruct.lastNotiTime = notiStruct.repeatDuration+nowTime;
			
			Log.i("test", notiStruct.content);
			hasNotified = true;
			// Stops after the first sent entry, so earlier entries in the list take priority and
			// each call posts at most one notification.
			break;
		}
		
		// The list is written back only when a lastNotiTime changed.
		if (hasNotified) {
			setKey(Key_Notification,NotificationStruct.listToConfig(notiList));				
			
		}
		
	}
	
	
	//开启守护广播发送
	public static void BroadCastStartAlarmAction() {
		Intent intent = new Intent();  
	    intent.setAction(Action_Norbevio_StartAlarm); //action与接收器相同 
	    getContext().sendBroadcast(intent);
	}
	
	public static void UpdateNoficationInContext() {
		Log.i("test", "getKey:"+getKey(Key_Notification));
		notiList =  NotificationStruct.configToList(getKey(Key_Notification));
	}
	
	public static void ChangeNotificationConfig(String notificationConfig) {
		Log.i("test", "getKey:"+notificationConfig);
		// Already posted notifications are removed before the new config is stored. The cached
		// list is not reloaded here; that is left to whoever handles the broadcast.
		NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    nm.cancelAll(); //删除已发的通知
	    
		setKey(Key_Notification, notificationConfig);
		Intent intent = new Intent();  
	    intent.setAction(Action_Norbevio_ChangeNotification); //action与接收器相同 
	    getContext().sendBroadcast(intent);
	}
	
	/**
	 * 获取手机号码
	 */
	public static String GetPhoneNum() {		
		return null; 
	}

	/**
	 * 获取设备唯一标示
	 */ 
	public static String GetDeviceId(){
		String deviceId = DeviceUuidFactory(UnityPlayer.currentActivity.getApplicationContext());
		return deviceId;
	}
	
	/**
	 * Uses the stored "sanguo_uuid" first. Otherwise it tries the telephony device id, then a
	 * name-based UUID from the Android ID unless that ID equals the fixed value checked below, and
	 * in that case a random UUID. The result is stored, so later calls return the same id.
	 * Preferences come from getContext, not from this parameter.
	 */
	public static String DeviceUuidFactory(Context context){
		
			String deviceId = getKey("sanguo_uuid");
			if (deviceId == null || deviceId.isEmpty()) {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if(tm != null)
					deviceId = tm.getDeviceId();
				if(deviceId == null || deviceId.isEmpty() ){
					String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
					try {
						if ( !"9774d56d682e549c".equals(androidId) ) {
							deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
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
	
	//获取设备厂商及型号
	public static String GetDeviceModel() {
		return Build.MODEL;
	}

	//获取手机操作系统版本
	public static String GetDeviceOSVersion() {
		return Build.VERSION.RELEASE;	
	}
	

	/**
	 * 获取网络类型
	 * type|subtype|extrainfo
	 */
	public static String GetNetworkInfo() {
		
		ConnectivityManager connMgr = (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info != null) {
			// The result is formatted "type|subtypeName|extraInfo", where type is the
			// ConnectivityManager numeric constant. The result is empty when there is no active
			// network.
			return info.getType() + "|" + info.getSubtypeName() + "|" + info.getExtraInfo() ;
		} else {
			return "";
		}
		
	}
	
	/**
	 * 获取本地区域，目前固定返回 ","
	 */
	public static String GetLocalPosition() {		
		return ",";
	} 
	 
	/**
	 * 获取语言
	 */
	public static String GetLanguage() { 
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * 获取国别
	 */
	public static String GetCountry() {
		return Locale.getDefault().getCountry();
	}
	
	/** 
	 * 使“文本”进入剪贴板
	 */
	public static void setClipboard(final String txt) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable(){
					public void run() {
						Context context = UnityPlayer.currentActivity.getApplicationContext();	
						// Runs on the UI thread. Versions above Honeycomb use the ClipData
						// clipboard; older ones fall back to the text-only
						// android.text.ClipboardManager.
						if( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
							ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						    ClipData clip = ClipData.newPlainText(null, txt);
						    c.setPrimaryClip(clip);
						}else{
							Log.i("Sanguo","android.text.ClipboardManager");
							android.text.ClipboardManager c = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(txt);
						}
						Log.i("Sanguo", "setClipboard" + txt );
					}
				});
	}
	
	/**
	 * 重启应用
	 */
	public static void RestartApplication() { 
		Context mainContext = UnityPlayer.currentActivity;
		String packageName = mainContext.getPackageName();
		// The launcher intent of this package, with FLAG_ACTIVITY_CLEAR_TOP, restarts the app at
		// its entry activity.
		Intent intent = mainContext.getPackageManager().getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainContext.startActivity(intent);
	}
	
	
	//打开facebook应用，失败则直接打开网址
	public static void GotoFacebook(String url){
		Context mainContext = UnityPlayer.currentActivity;
		String packageName = "com.facebook.katana";	 
		 
		try { 
			// When the app is not installed, getLaunchIntentForPackage returns null and setFlags
			// throws. The catch then opens url in a viewer instead.
			Intent intent  = mainContext.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainContext.startActivity( intent );
		}catch(Exception e) {
			e.printStackTrace();
			Uri uri = Uri.parse(url); 
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			mainContext.startActivity(it);
		}
	}

    public static void sendTrackingWithEvent(String eventName, String eventValue){
    	AppsFlyerLib.sendTrackingWithEvent(UnityPlayer.currentActivity.getApplicationContext(), eventName, eventValue);
    }
	
	/**
	 * 纯文本放存储
	 */
	private static String getKey(String key) {
		Context context = getContext();
    	SharedPreferences notiInfo = context.getSharedPreferences("notification",Context.MODE_PRIVATE);
    	return notiInfo.getString(key, "");
	}
	private static void setKey(String key,String value) {
		Context context = getContext();
		SharedPreferences notiInfo = context.getSharedPreferences("notification",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = notiInfo.edit();
		editor.putString(key, value);
    	editor.commit();
    	
	}
	public static void SuspensionButtonInit(String buttonInfo) {
	}
    
}
