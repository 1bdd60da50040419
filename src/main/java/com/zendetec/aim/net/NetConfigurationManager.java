/*
 * Builds the server API URLs by joining string resources onto the base URL of the current
 * environment. Production is the default, and setIsUsingProductionServer switches between
 * production and staging. The specific URLs nest on each other: users builds on the base,
 * registration authentication builds on registration, and the per-user analysis, firmware and
 * measurement URLs add the stored user ID after the users URL.
 */
package com.zendetec.aim.net;

import android.content.Context;
import android.util.Log;

import com.zendetec.aim.R;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;

public class NetConfigurationManager {
	
	private static String TAG = NetConfigurationManager.class.getSimpleName();
	
	public static boolean IS_LOCAL = false;
	
	/**
	 * Static, so the choice applies process-wide to every URL built afterwards.
	 */
	private static Environment mCurrentEnvironment = Environment.PRODUCTION;
	
	private static enum Environment { PRODUCTION, STAGING, LOCAL };

	public static String getZendetecAPIURL(Context context) {
		String url = null;
		
		switch (mCurrentEnvironment) {
			case PRODUCTION:
				url = context.getResources().getString(R.string.base_production_url);
				break;
			case STAGING:
				url = context.getResources().getString(R.string.base_staging_url);
				break;
			case LOCAL:
				url = context.getResources().getString(R.string.base_localhost_url);
				break;
			default:
				Log.e(TAG, "Null Zendetec API URL");
				break;
		}
		
		return url;
	}
	
	public static String getZendetecAPIUsersURL(Context context) {
		String users = context.getResources().getString(R.string.url_user);
		return getZendetecAPIURL(context) + users;
	}
	
	public static String getZendetecAPIRegistrationURL(Context context) {
		String registration = context.getResources().getString(R.string.url_registration);
		return getZendetecAPIURL(context) + registration;
	}
	
	public static String getZendetecAPIRegistrationAuthenticationURL(Context context) {
		String auth = context.getResources().getString(R.string.url_authentications);
		// Example shape: base + registration + "/" + authentications.
		return getZendetecAPIRegistrationURL(context) + "/" + auth;
	}
	
	public static String getZendetecAnalysisURL(Context context) {
		String analysis = context.getResources().getString(R.string.url_analysis);
		UserSharedPreferenceManager userSharedPrefManager = new UserSharedPreferenceManager(context);
		String userId = userSharedPrefManager.getUserID();
		
		// Only this URL (of the ones built here) carries the access-token query, and it comes
		// last, so any extra parameter must begin with "&".
		return getZendetecAPIUsersURL(context) + "/" + userId + "/" + analysis + getTokenQueryString(context);
	}
	
	public static String getFirmwareURL(Context context) {
		String dsPicString = context.getResources().getString(R.string.url_firmware_dspic);
		UserSharedPreferenceManager userSharedPrefManager = new UserSharedPreferenceManager(context);
		String userId = userSharedPrefManager.getUserID();
		
		// Unlike the analysis URL, this one has no access-token query appended.
		return NetConfigurationManager.getZendetecAPIUsersURL(context) + "/" + userId + "/" + dsPicString;
	}
	
	public static String getZendetecAPIMeasurementURL(Context context) {
		UserSharedPreferenceManager userSharedPrefManager = new UserSharedPreferenceManager(context);
		String measurements = context.getResources().getString(R.string.url_measurements);
		
		return getZendetecAPIUsersURL(context) + "/" + userSharedPrefManager.getUserID() + "/" + measurements;
	}
	
	public static String getToken(Context context) {
		// Returns the same token resource in every environment.
		return context.getResources().getString(R.string.production_token);
	}
	
	public static String getTokenQueryString(Context context) {
		return "?access_token=" + getToken(context);
	}
	
	public static void setIsUsingProductionServer(boolean shouldUseProductionServer) {
		// Passing false selects STAGING, not LOCAL.
		mCurrentEnvironment = shouldUseProductionServer ? Environment.PRODUCTION : Environment.STAGING;
	}
	
}
