// Stand-in for the AppsFlyer attribution service: events are logged, not sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i("AppsFlyer", context.getPackageName() + " event " + eventName + "=" + eventValue);
	}
}
