/*
 * Routes boot, start-alarm, alarm and config-change broadcasts to NotificationUtil. Boot and
 * start-alarm schedule a repeating wakeup alarm that sends Action_Norbevio_Alarm back to this
 * receiver, and each tick runs TrySendNotification. The change action reloads the cached entry
 * list.
 */
package com.norbevio.phoneapi.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

public class PhoneAPIReceiver extends BroadcastReceiver{
	/**
	 * Guards StartAlarm for this receiver instance only.
	 */
	private Boolean started = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Scheduled alarms do not survive a reboot, so the alarm is set up again here.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.i("test", "boot completed");
			NotificationUtil.setContext(context);
			StartAlarm(context);
		}
		else if(intent.getAction().equals(NotificationUtil.Action_Norbevio_StartAlarm))
		{
			Log.i("test", "startalarm:");
			StartAlarm(context);
		}
		else if(intent.getAction().equals(NotificationUtil.Action_Norbevio_Alarm))
		{
			Log.i("test", "alarm:" + new Date().getTime());
			NotificationUtil.setContext(context);
			NotificationUtil.TrySendNotification();
		}
		else if(intent.getAction().equals(NotificationUtil.Action_Norbevio_ChangeNotification))
		{
			Log.i("test", "changeNoti:");
			NotificationUtil.setContext(context);
			NotificationUtil.UpdateNoficationInContext();
		}
	}
	
	private void StartAlarm(Context context)
	{
		if(!started)
		{
			started = true;
			// Alarm repeats every 5 seconds
            int intervalSeconds = NotificationUtil.ClockSecond;
            Intent intent = new Intent(context, PhoneAPIReceiver.class);
            intent.setAction(NotificationUtil.Action_Norbevio_Alarm);
            // Request code 0 with the same action gives an equal PendingIntent each time, and
            // AlarmManager cancels any alarm for an equal PendingIntent before setting the new
            // one, so repeated start requests leave one alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            long firsttime = SystemClock.elapsedRealtime();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
 
             // The first trigger is the current elapsed time, so the first tick comes at once; the
             // elapsed clock ignores changes to wall-clock time.
             am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firsttime, intervalSeconds * 1000L, sender);
		}
	}
}
