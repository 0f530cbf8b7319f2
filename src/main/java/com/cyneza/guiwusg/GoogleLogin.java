/*
 * Drives sign-in to Google Play Games services for a Unity game through one lazily built
 * GoogleApiClient, and reports the signed-in account and player id back to Unity. doSdkLogin signs
 * out any existing session, then builds and connects the client on the UI thread. The client's
 * callbacks either read the player and account on success, or start a sign-in resolution whose
 * result returns through onActivityResult with RC_SIGN_IN. Three boolean flags decide whether a
 * failure may start resolution, and the cached account and player id are cleared again by
 * doSdkLoginOut.
 */
package com.cyneza.guiwusg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.unity3d.player.UnityPlayer;
import com.xgg.gten.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin implements GoogleApiClient.ConnectionCallbacks, 
								GoogleApiClient.OnConnectionFailedListener{
	private GoogleApiClient mGoogleApiClient;

	// Request code to use when launching the resolution activity
	private static final int RC_SIGN_IN = 9001;
	private static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 9002;
	private static final String MY_WEB_CLIENT_ID="YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

	// Client variables
	// Are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;

	// Has the user clicked the sign-in button?
	private boolean mSignInClicked = false;

	// Set to true to automatically start the sign in flow when the Activity starts.
	// Set to false to require the user to click the button in order to sign in.
	private boolean mAutoStartSignInFlow = true;
	
	private String CURRENT_ACCOUNT = "";
	private String CURRENT_PLAYERID="";
	
	final boolean ENABLE_DEBUG = true;
	final String TAG = "Giraffe/gpgsLogin";
	
	/**
	 * Captured from Unity's current activity at construction; used to build the client, to run
	 * work on the UI thread and to show error dialogs.
	 */
	private Activity context;
	
	public GoogleLogin() {
		super();
		context = UnityPlayer.currentActivity;
	}

	/**
	 * Builds the client only once, so sign-in, sign-out, callbacks and submissions all act on the
	 * same instance.
	 */
	private void Init(){
		// Create the Google API Client with access to Plus and Games
		if ( mGoogleApiClient == null ){
			mGoogleApiClient = new GoogleApiClient.Builder(context)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Plus.API)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.addApi(Games.API)
			.addScope(Games.SCOPE_GAMES)
			.build();
		}
	}

	public void doSdkLogin() {
		Log.d(TAG, "doSdkLogin");

		// A non-empty account means onConnected has already run, so the old session is dropped
		// before connecting again and reporting the new one.
		if ( ! CURRENT_ACCOUNT.isEmpty() ){
			// 已经登陆了Google Play，先退出
			doSdkLoginOut();
		}

		// start the sign-in flow
		mSignInClicked = true;
		// The client is created and connected on the UI thread, so its callbacks start from there.
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Init();
				mGoogleApiClient.connect();
			}
	    });
	}

	public void doSdkLoginOut() {
		// Init here means a sign-out before any login does not find a null client.
		Init();
		
		// sign out.
		mSignInClicked = false;

		CURRENT_ACCOUNT = "";
		CURRENT_PLAYERID="";
		// Only a connected client is signed out of Games; otherwise just the cached ids are
		// cleared.
		if (mGoogleApiClient.isConnected()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e(TAG,"onActivityResult:");

		// Only the sign-in resolution result is handled. On success the client reconnects and
		// onConnected reports the player; otherwise an error dialog is shown.
		switch (requestCode) {
		case RC_SIGN_IN:

			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(context,
						requestCode, resultCode, R.string.signin_other_error);
			}
			break;
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
		if (p == null) {
			Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
		} else {
			String displayName = p.getDisplayName();
		}
		
		// No player yields an empty id rather than null, so the JSON below always has a string
		// value.
		CURRENT_PLAYERID = (p != null) ? p.getPlayerId() : "";
		Log.d(TAG, "playerId=" + CURRENT_PLAYERID);
		
		CURRENT_ACCOUNT = Games.getCurrentAccountName(mGoogleApiClient);
	    // A null account is stored as "" so the isEmpty check in doSdkLogin works. Unity's
	    // "phoneapiobj" object gets onGetTokenInfo only when an account name exists, for example
	    // {"accountname":"a@b","playerid":"123"}.
	    if (CURRENT_ACCOUNT == null) {
	    	Log.w(TAG, "Games.getCurrentAccountName() is NULL");
	    	CURRENT_ACCOUNT = "";
	    }else{
			Log.d(TAG, "CURRENT_ACCOUNT=" + CURRENT_ACCOUNT);
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("accountname", CURRENT_ACCOUNT);
				jsonObj.put("playerid", CURRENT_PLAYERID);
				UnityPlayer.UnitySendMessage("phoneapiobj", "onGetTokenInfo", jsonObj.toString());				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }		
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		mGoogleApiClient.connect();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		// Prevents a second resolution dialog while one is already showing.
		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving");
			return;
		}

		// Resolution runs only for an explicit login or the first automatic attempt, and both
		// flags are cleared, so it is one-shot until doSdkLogin is called again. If no resolution
		// could be started, the guard is reset so it does not block later failures.
		if (mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;
			if (!BaseGameUtils.resolveConnectionFailure(context, mGoogleApiClient,
					connectionResult, RC_SIGN_IN, context.getString(R.string.signin_other_error))) {
				mResolvingConnectionFailure = false;
			}
		}
	}
	
	/**
	 * The name is passed as the leaderboard id. Any exception from the client is caught and only
	 * logged.
	 */
	public void SubmitScore( String name, int score ){
		Log.i(TAG,"SubmitScore name:"+name+" score:"+score );
		try{
			Games.Leaderboards.submitScore(mGoogleApiClient, name , score);
		}catch( Exception e ){
			Log.i(TAG, e.toString() );
		}
	}
	public void SubmitAchievements(String name) {
		Log.i(TAG,"SubmitAchievements name:"+name);
		try{
			Games.Achievements.unlock(mGoogleApiClient, name);
		}catch( Exception e ){
			Log.i(TAG, e.toString() );
		}
	}
}
