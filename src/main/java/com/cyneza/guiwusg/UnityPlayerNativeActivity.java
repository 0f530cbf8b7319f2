package com.cyneza.guiwusg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	// The one GoogleLogin, for Unity's side to call.
	public GoogleLogin googleLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creating the engine's view sets UnityPlayer.currentActivity, which GoogleLogin reads.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		googleLogin = new GoogleLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		googleLogin.onActivityResult(requestCode, resultCode, data);
	}
}
