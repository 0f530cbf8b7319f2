/*
 * Tests the reminders of both NotificationUtil classes. A config string of
 * ticker:title:text:start:repeat type:last time entries, joined by semicolons, is stored under
 * Key_Notification in the notification preferences. A repeating alarm sends a tick to
 * PhoneAPIReceiver, and a due reminder is posted as notification 1 with its next time stored.
 * Broadcasts wait on the main looper, so deliver() idles it before results are read.
 */
package com.norbevio.phoneapi.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.cyneza.guiwusg.UnityPlayerNativeActivity;
import com.xgg.gten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private Application app;
	private NotificationManager nm;
	private ShadowAlarmManager alarms;
	private long now;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationUtil.setContext(app);
		NotificationUtil.UpdateNoficationInContext();
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.setContext(app);
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.UpdateNoficationInContext();
		now = System.currentTimeMillis();
	}

	private static String entry(String name, long start, int repeatType, String lastNotiTime) {
		// For example, entry("a", 1000, 2, "") gives a:a title:a text:1000:2: with the ticker
		// equal to the name.
		return name + ":" + name + " title:" + name + " text:" + start + ":" + repeatType + ":" + lastNotiTime;
	}

	private static void deliver() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String stored() {
		// Reads the config as stored, or the empty string if none is.
		return app.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("Key_Notification", "");
	}

	private Notification shown() {
		StatusBarNotification[] shown = nm.getActiveNotifications();
		// Exactly one reminder may be showing, and it must be under id 1.
		assertEquals(1, shown.length);
		assertEquals(1, shown[0].getId());
		return shown[0].getNotification();
	}

	private void assertConfigChangeReachesTheReceiver(Runnable change, String config) {
		// An unrelated notification goes up first; none is active after the change, so changing
		// the config clears what is shown.
		nm.notify(7, new Notification.Builder(app).setSmallIcon(R.drawable.app_icon).build());
		change.run();
		assertEquals(0, nm.getActiveNotifications().length);
		assertEquals(config, stored());
		deliver();
		// Once the looper has run, the norbevio class posts a even when the cyneza class made the
		// change.
		NotificationUtil.TrySendNotification();
		assertEquals("a", shown().tickerText);
	}

	@Test
	public void norbevioConfigChangeIsStoredAndReloaded() {
		String config = entry("a", now - 10 * MINUTE, NotificationUtil.Repeat_Day, "");
		assertConfigChangeReachesTheReceiver(() -> NotificationUtil.ChangeNotificationConfig(config), config);
	}

	@Test
	public void cynezaConfigChangeIsStoredAndReloaded() {
		String config = entry("a", now - 10 * MINUTE, NotificationUtil.Repeat_Day, "");
		assertConfigChangeReachesTheReceiver(
				() -> com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.ChangeNotificationConfig(config), config);
	}

	private void assertClockStarted() {
		deliver();
		ShadowAlarmManager.ScheduledAlarm clock = alarms.peekNextScheduledAlarm();
		// Every start path gives the same clock: an elapsed-realtime wakeup every 5000 ms that
		// sends Action_Norbevio_Alarm to PhoneAPIReceiver, the cyneza start included.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, clock.type);
		assertEquals(5000L, clock.interval);
		Intent tick = shadowOf(clock.operation).getSavedIntent();
		assertEquals(NotificationUtil.Action_Norbevio_Alarm, tick.getAction());
		assertEquals(PhoneAPIReceiver.class.getName(), tick.getComponent().getClassName());
	}

	@Test
	public void norbevioStartsTheClock() {
		NotificationUtil.BroadCastStartAlarmAction();
		assertClockStarted();
	}

	@Test
	public void cynezaStartsTheClock() {
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.BroadCastStartAlarmAction();
		assertClockStarted();
	}

	@Test
	public void bootStartsTheClock() {
		// Boot completion alone, with no call from Unity, starts the clock once the broadcast is
		// delivered.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertClockStarted();
	}

	@Test
	public void alarmTickPostsOneDueReminderAndStoresItsNextTime() {
		NotificationUtil.ChangeNotificationConfig(entry("a", now - 10 * MINUTE, NotificationUtil.Repeat_Day, "")
				+ ";" + entry("b", now - 10 * MINUTE, NotificationUtil.Repeat_Day, ""));
		NotificationUtil.BroadCastStartAlarmAction();
		deliver();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		deliver();

		// Both entries are due, but one tick posts only a.
		Notification posted = shown();
		assertEquals("a", posted.tickerText);
		assertEquals("a title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("a text", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		List<NotificationStruct> list = NotificationStruct.configToList(stored());
		// a started ten minutes ago and repeats daily, so its next time is at least now +
		// 86,400,000 ms; b was not sent and keeps 0.
		assertTrue(list.get(0).lastNotiTime >= now + DAY);
		assertEquals(0, list.get(1).lastNotiTime);

		// The next due entry waits for the next tick; the cyneza class sends it from the stored list.
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.UpdateNoficationInContext();
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.TrySendNotification();
		assertEquals("b", shown().tickerText);
	}

	@Test
	public void entriesNotDueArePostedByNeitherClass() {
		// None of these is due: a start an hour ahead, a start two hours back with no last time,
		// and a last time an hour ahead.
		String config = entry("later", now + HOUR, NotificationUtil.Repeat_Day, "")
				+ ";" + entry("pastFirstHour", now - 2 * HOUR, NotificationUtil.Repeat_Day, "")
				+ ";" + entry("waiting", now - 10 * MINUTE, NotificationUtil.Repeat_Day, String.valueOf(now + HOUR));
		NotificationUtil.ChangeNotificationConfig(config);
		deliver();
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.UpdateNoficationInContext();

		NotificationUtil.TrySendNotification();
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.TrySendNotification();
		assertEquals(0, nm.getActiveNotifications().length);
		// Nothing was posted, and the stored config is left unchanged.
		assertEquals(config, stored());
	}

	@Test
	public void structParsesAndWritesBackTheConfig() {
		String config = "t:Title:text:1000:2:;u:Other:more:2000:0:5000";
		List<NotificationStruct> list = NotificationStruct.configToList(config);
		assertEquals(2, list.size());
		assertEquals("Title", list.get(0).title);
		assertEquals(5000, list.get(1).lastNotiTime);
		// The first entry's empty last time is parsed as 0 and written back as 0.
		assertEquals("t:Title:text:1000:2:0;u:Other:more:2000:0:5000", NotificationStruct.listToConfig(list));

		// An empty config gives an empty list, and an empty list writes back as the empty string.
		assertTrue(NotificationStruct.configToList("").isEmpty());
		assertEquals("", NotificationStruct.listToConfig(NotificationStruct.configToList("")));
	}

	@Test
	public void eachRepeatTypeHasItsPeriod() {
		// Repeat types 0 to 4 map to a minute, an hour, a day, a week and a minute again.
		long[] periods = {MINUTE, HOUR, DAY, 7 * DAY, MINUTE};
		for (int type = 0; type < periods.length; type++) {
			NotificationStruct entry = new NotificationStruct();
			entry.Parse(entry("t", 0, type, ""));
			assertEquals("repeat type " + type, periods[type], entry.repeatDuration);
		}
	}
}
