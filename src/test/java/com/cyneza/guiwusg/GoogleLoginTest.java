/*
 * Tests GoogleLogin inside the real activity with the Play services stubs. doSdkLogin connects a
 * client that fails while Games holds no account, and that failure starts the sign-in screen with
 * request code 9001. The test then picks an account and answers, the activity forwards the answer
 * to GoogleLogin, and the token reaches Unity as a log line under the tag Unity. Games keeps its
 * account, scores and achievements in static fields, so setUp clears them first.
 */
package com.cyneza.guiwusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;
import com.xgg.gten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
	/**
	 * The stub UnityPlayer logs object.method(message), so this is the token call carrying the
	 * account and player id that signIn sets.
	 */
	private static final String TOKEN = "phoneapiobj.onGetTokenInfo({\"accountname\":\"ann@example.com\",\"playerid\":\"p1\"})";

	private UnityPlayerNativeActivity activity;
	private GoogleLogin login;

	@Before
	public void setUp() {
		// An account left over from another test would let connect succeed without the sign-in
		// screen.
		Games.accountName = "";
		Games.playerId = "";
		Games.Leaderboards.bestScores.clear();
		Games.Achievements.unlocked.clear();
		ShadowLog.clear();
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		login = activity.googleLogin;
	}

	/** doSdkLogin, then the user picks an account on the sign-in screen and answers RESULT_OK. */
	private void signIn() {
		login.doSdkLogin();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9001, screen.requestCode);
		Games.accountName = "ann@example.com";
		Games.playerId = "p1";
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Joins every Unity message in order; the empty string means Unity was told nothing.
	 */
	private String unityReceived() {
		StringBuilder received = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			received.append(item.msg);
		}
		return received.toString();
	}

	@Test
	public void startedActivitySignsInThroughTheSignInScreen() {
		assertSame(activity, UnityPlayer.currentActivity);
		signIn();
		assertEquals(TOKEN, unityReceived());
	}

	@Test
	public void cancelledSignInScreenShowsTheErrorAndTellsUnityNothing() {
		login.doSdkLogin();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled answer with no data leaves the account empty, and the dialog shows the
		// string resource as its message.
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

		assertEquals(activity.getString(R.string.signin_other_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", unityReceived());
	}

	@Test
	public void signInWhileSignedInSignsOutAndAsksAgain() {
		signIn();
		login.doSdkLogin();
		// After a sign-in, a second doSdkLogin must clear the account and ask again with a new
		// 9001 request.
		assertEquals("", Games.accountName);
		assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void failureWhileTheSignInScreenShowsStartsNoSecondOne() {
		login.doSdkLogin();
		shadowOf(activity).getNextStartedActivityForResult();
		login.doSdkLogin();
		// The earlier poll consumed the first request, so null means the second call started none.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void signOutClearsTheAccountAndTheServiceRefusesScores() {
		signIn();
		login.doSdkLoginOut();
		assertEquals("", Games.accountName);
		login.SubmitScore("lb", 120);
		assertTrue(Games.Leaderboards.bestScores.isEmpty());
	}

	@Test
	public void signOutBeforeAnySignInDoesNotThrow() {
		// The stub's Games calls throw IllegalStateException on a client that isn't connected;
		// this test passes only if nothing escapes doSdkLoginOut.
		login.doSdkLoginOut();
	}

	@Test
	public void signedInScoreReachesTheLeaderboard() {
		signIn();
		login.SubmitScore("lb", 120);
		// Long.valueOf matters here: a boxed int would be an Integer and never equal the map's
		// Long.
		assertEquals(Long.valueOf(120), Games.Leaderboards.bestScores.get("lb"));
	}

	@Test
	public void signedInAchievementIsUnlocked() {
		signIn();
		login.SubmitAchievements("ach");
		assertTrue(Games.Achievements.unlocked.contains("ach"));
	}

	@Test
	public void callsBeforeSignInOnlyLogTheFailure() {
		login.SubmitScore("lb", 120);
		login.SubmitAchievements("ach");
		assertTrue(Games.Leaderboards.bestScores.isEmpty());
		assertFalse(Games.Achievements.unlocked.contains("ach"));
		int failures = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Giraffe/gpgsLogin")) {
			// Expects one logged message containing Exception per refused call, two in all.
			failures += item.msg.contains("Exception") ? 1 : 0;
		}
		assertEquals(2, failures);
	}
}
