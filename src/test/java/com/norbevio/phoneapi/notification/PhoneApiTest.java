/*
 * Tests the static device and app calls of two NotificationUtil classes side by side: the one in
 * this package and the cyneza one, named in full. Both are given the application context before
 * each test and read the same shadowed services, so most checks expect one answer from both. Only
 * the norbevio class reads the phone number and position; the cyneza one returns null and a bare
 * comma for them.
 */
package com.norbevio.phoneapi.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyneza.guiwusg.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

/** Unity's static calls of both NotificationUtil classes (the cyneza one is written out in full). */
@RunWith(RobolectricTestRunner.class)
public class PhoneApiTest {
	private Activity activity;
	private Context app;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		app = activity.getApplicationContext();
		NotificationUtil.setContext(app);
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.setContext(app);
	}

	/**
	 * One Supplier per class lets each device-id test run once for each class; Java can't create a
	 * generic array, hence the raw array and the unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	private static final Supplier<String>[] DEVICE_IDS = new Supplier[] {
			NotificationUtil::GetDeviceId, com.cyneza.guiwusg.phoneapi.notification.NotificationUtil::GetDeviceId };

	private void forgetStoredId() {
		// Both classes store the id in the same notification preferences, so clearing them keeps
		// one class from reading the id the other stored; commit writes before the next read.
		app.getSharedPreferences("notification", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void deviceIdIsTheTelephonyIdAndStaysStored() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (Supplier<String> deviceId : DEVICE_IDS) {
			forgetStoredId();
			shadowOf(tm).setDeviceId("356938035643809");
			// The first call stores the telephony id, and after the id changes the stored one is
			// still returned.
			assertEquals("356938035643809", deviceId.get());
			shadowOf(tm).setDeviceId("490154203237518");
			assertEquals("356938035643809", deviceId.get());
		}
	}

	@Test
	public void deviceIdWithoutTelephonyIdComesFromAndroidId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// With no telephony id set, the id is the name-based (MD5, version 3) UUID of the Android
		// id's UTF-8 bytes, and it is stored under sanguo_uuid.
		String expected = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes(StandardCharsets.UTF_8)).toString();
		for (Supplier<String> deviceId : DEVICE_IDS) {
			forgetStoredId();
			assertEquals(expected, deviceId.get());
			assertEquals(expected, app.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("sanguo_uuid", ""));
		}
	}

	@Test
	public void deviceFactsAreTheDevicesValues() {
		ShadowBuild.setModel("Pixel 8");
		ShadowBuild.setVersionRelease("14");
		// CANADA_FRENCH gives language fr and country CA; the four facts are joined with | so one
		// assert compares them all.
		Locale.setDefault(Locale.CANADA_FRENCH);
		assertEquals("Pixel 8|14|fr|CA", NotificationUtil.GetDeviceModel() + "|" + NotificationUtil.GetDeviceOSVersion()
				+ "|" + NotificationUtil.GetLanguage() + "|" + NotificationUtil.GetCountry());
		assertEquals("Pixel 8|14|fr|CA", com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetDeviceModel()
				+ "|" + com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetDeviceOSVersion()
				+ "|" + com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetLanguage()
				+ "|" + com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetCountry());
	}

	@Test
	public void networkInfoIsTheActiveNetworkOrEmpty() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wifi).setExtraInfo("\"home\"");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The answer is type|subtype name|extra info: TYPE_WIFI is 1 and the extra info keeps its
		// own quotes, while the subtype name is read back from the shadow rather than written out.
		assertEquals("1|" + wifi.getSubtypeName() + "|\"home\"", NotificationUtil.GetNetworkInfo());
		assertEquals("1|" + wifi.getSubtypeName() + "|\"home\"",
				com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetNetworkInfo());

		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, both classes return the empty string.
		assertEquals("", NotificationUtil.GetNetworkInfo());
		assertEquals("", com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetNetworkInfo());
	}

	@Test
	public void phoneNumberIsLineOneOnlyInNorbevio() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550100");
		assertEquals("+15550100", NotificationUtil.GetPhoneNum());
		assertNull(com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetPhoneNum());
	}

	@Test
	public void positionIsTheLastGpsFixOnlyInNorbevio() {
		// With no GPS fix, the answer is an empty latitude and longitude around the comma.
		assertEquals(",", NotificationUtil.GetLocalPosition());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertEquals("48.5,2.25", NotificationUtil.GetLocalPosition());
		assertEquals(",", com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GetLocalPosition());
	}

	@Test
	public void clipboardGetsTheText() {
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.setClipboard("GIFT-2026");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text lands as the first item of the primary clip.
		assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void restartStartsTheLaunchActivityOnTop() {
		NotificationUtil.RestartApplication();
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.RestartApplication();
		for (int i = 0; i < 2; i++) {
			// getNextStartedActivity consumes the starts in order, so each pass checks one class's
			// restart: the launch activity with FLAG_ACTIVITY_CLEAR_TOP set.
			Intent restart = shadowOf(activity).getNextStartedActivity();
			assertEquals(UnityPlayerNativeActivity.class.getName(), restart.getComponent().getClassName());
			assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void facebookOpensTheAppElseTheUrl() {
		String url = "https://www.facebook.com/example";
		NotificationUtil.GotoFacebook(url);
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GotoFacebook(url);
		for (int i = 0; i < 2; i++) {
			// With no Facebook app installed, each class opens the URL with ACTION_VIEW.
			Intent viewer = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(url, viewer.getDataString());
		}

		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(facebook);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// An activity of the Facebook package with a MAIN/LAUNCHER filter counts as the installed
		// app, and both calls then start that component instead.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(facebook, launcher);
		NotificationUtil.GotoFacebook(url);
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.GotoFacebook(url);
		for (int i = 0; i < 2; i++) {
			assertEquals(facebook, shadowOf(activity).getNextStartedActivity().getComponent());
		}
	}

	@Test
	public void trackingEventReachesAppsFlyer() {
		// The log is cleared so only these two events count; the AppsFlyer stub logs name=value
		// under the AppsFlyer tag, one line per call in call order.
		ShadowLog.clear();
		NotificationUtil.sendTrackingWithEvent("level_up", "12");
		com.cyneza.guiwusg.phoneapi.notification.NotificationUtil.sendTrackingWithEvent("purchase", "4.99");
		assertEquals(2, ShadowLog.getLogsForTag("AppsFlyer").size());
		assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(0).msg.contains("level_up=12"));
		assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(1).msg.contains("purchase=4.99"));
	}
}
