/*
 * Starts crash reporting and two event-tracking services from an Activity, then forwards user ids
 * and events to them. startAnalytics must run first: setUserId and both track methods do nothing
 * while initialized is false, so earlier calls are dropped, not queued.
 */
package com.zendetec.aim.analytics;

import android.app.Activity;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class Analytics {
	private static MixpanelAPI mixpanel;
	/**
	 * Set only at the end of startAnalytics, after crash reporting and both tracking clients are
	 * set up.
	 */
	static boolean initialized;

	public static void startAnalytics(Activity context){

		Fabric.with(context, new Crashlytics());
		UserSharedPreferenceManager mUserSharedPreferenceManager = new UserSharedPreferenceManager(context);

		String user_id = mUserSharedPreferenceManager.getUserID();
		// A null or empty stored id leaves the crash reporter without a user identifier.
		if (user_id != null && !"".equalsIgnoreCase(user_id)) {
			Crashlytics.setUserIdentifier(user_id);
		}

		mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");

		Amplitude.getInstance().initialize(context, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(context.getApplication());

		initialized = true;

	}

	public static void setUserId(String id) {

		if (id != null && initialized) {
			Crashlytics.setUserIdentifier(id);

			if (mixpanel != null) {
				mixpanel.identify(id);
			}

			Amplitude.getInstance().setUserId(id);
		}
	}

	public static void track(String event){
		if(initialized) {
			Amplitude.getInstance().logEvent(event);

			if (mixpanel != null) {
				mixpanel.track(event);
			}
		}
	}

	public static void track(String event, JSONObject nvPairs){
		// Same as track(String) but attaches the given name-value pairs to the event in both
		// services.
		if(initialized) {
			Amplitude.getInstance().logEvent(event, nvPairs);

			if (mixpanel != null) {
				mixpanel.track(event, nvPairs);
			}
		}
	}

}
