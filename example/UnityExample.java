/*
 * Replays, in one Robolectric test, the calls the game makes into the plug-in, and prints the
 * results instead of asserting them. Sign-in runs through the Play services stubs, and a reminder
 * goes through the cyneza NotificationUtil and the alarm clock. At the end it prints the Unity
 * messages, best scores, posted notifications and device facts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyneza.guiwusg.GoogleLogin;
import com.cyneza.guiwusg.UnityPlayerNativeActivity;
import com.cyneza.guiwusg.phoneapi.notification.NotificationUtil;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity's C# side: the calls that the game makes into the plug-in, one after another. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void play() {
		UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

		// Sign in: the sign-in screen opens, the user picks an account and confirms.
		GoogleLogin login = activity.googleLogin;
		login.doSdkLogin();
		// Games.accountName is still empty, so the stub client fails to connect and doSdkLogin
		// starts the sign-in screen for a result; this takes that request.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The stub client connects only while accountName is non-empty, so the account is set
		// before the answer goes back through onActivityResult.
		Games.accountName = "ann@example.com";
		Games.playerId = "g0123";
		Games.displayName = "Ann";
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
		login.SubmitScore("leaderboard_high", 1200);

		// A daily reminder that started ten minutes ago, then the reminder clock and one tick.
		long start = System.currentTimeMillis() - 10 * 60 * 1000L;
		// The fields are ticker:title:text:start millis:repeat type:last time, and 2 is the daily
		// repeat used in RemindersTest; the empty last time reads as 0. A start ten minutes back
		// makes the entry due.
		NotificationUtil.ChangeNotificationConfig("Chest ready:Daily chest:Your free chest is waiting:" + start + ":2:");
		NotificationUtil.BroadCastStartAlarmAction();
		// The broadcast waits on the main looper; idling delivers it, so the 5-second clock is
		// scheduled before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Delivers the tick, which posts the due reminder as notification 1.
		shadowOf(Looper.getMainLooper()).idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity received: " + item.msg);
		}
		System.out.println("Leaderboard best: " + Games.Leaderboards.bestScores);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.service.notification.StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("Notification " + posted.getId() + ": " + n.tickerText + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		System.out.println("Device: " + NotificationUtil.GetDeviceModel() + ", Android " + NotificationUtil.GetDeviceOSVersion()
				+ ", " + NotificationUtil.GetLanguage() + "_" + NotificationUtil.GetCountry()
				+ ", network \"" + NotificationUtil.GetNetworkInfo() + "\"");
	}
}
