/*
 * Holds process-wide state for the app: user flags read from shared preferences, the guest and
 * gender-override switches, and the position within a multi-step muscle measurement workflow. On
 * process start, onCreate loads the user flags first. It then fills the in-memory measurement
 * cache if the database has measurements, starts the customer data sync service with a full
 * action, and finally builds a MeasurementsCoordinator. Screens read the flags through the static
 * getters. startMeasurement sets the step counter, and getWorkflowMuscle and getWorkflowSide map
 * that counter to a muscle and a side.
 */
package com.zendetec.aim;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zendetec.aim.data.cache.MeasurementsAndSVGCache;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.data.measurements.quick_test.MeasurementsCoordinator;
import com.zendetec.aim.data.shared_prefs.UserSharedPreferenceManager;
import com.zendetec.aim.sync.CustomerDataCoordinatorIntentService;
import com.zendetec.aim.util.IntentUtil;
import com.zendetec.aim.util.UserInfoUtil;

public class ZendetecApplication extends Application {
	public static final boolean IS_DEBUG = false;

	public static final String DEVICE_SWITCHED_ACTION = "DEVICE_SWITCHED_ACTION";

	/**
	 * Workflow mode flags and position, set together by startMeasurement; currentStep is 1-based
	 * inside a workflow and 0 for a single-muscle measurement.
	 */
	public static boolean isAllMuscle;
	public static boolean isQuickTest;

	public static String currentMuscle;
	public static String currentSide;
	public static int currentStep;

	public static String guestGender = null; // null=real user, "m", "f"
	public static boolean genderOverride = false; // when set, graphics of the opposite gender are shown
	// guestSide only used when guestGender != null
	public static String guestSide = "r";

	/**
	 * Overwritten from shared preferences each time setCommonFlags runs, so these initial values
	 * only hold before the first call.
	 */
	public static boolean continuousMode = false;
	public static boolean scaleMQ = true;

	public static final String[] allMuscles = {"abs", "biceps", "calves", "chest", "forearms", "glutes", "hamstrings", "lower_back", "quads", "shoulders", "triceps", "upper_back"};
	public static final String[] qtMuscles = {"triceps", "abs", "quads"};

	/**
	 * Cached copies of user preferences, filled only by setCommonFlags and read through
	 * isSelectedDeviceChisel, isUserMale and getDominantSide.
	 */
	private static boolean mIsUserDeviceAChisel;
	private static boolean mIsUserMale;
	private static String mUserDominantHand;

	private MeasurementsCoordinator mMeasurementsCoordinator;

	@Override
	public void onCreate() {
		super.onCreate();

        // Loads the static user flags from shared preferences before the remaining startup steps
        // run.
        setCommonFlags(this);

        // populates the in memory cache with measurements from disk  + SVGS
		initializeMeasurementsAndSVGCache();

		Intent customerDataCoordinatorServiceIntent = new Intent(this, CustomerDataCoordinatorIntentService.class);
		// Requests the full customer data action each time the process starts.
		customerDataCoordinatorServiceIntent.putExtra("EXTRA_ACTION", "ACTION_FULL");

		startService(customerDataCoordinatorServiceIntent);

		mMeasurementsCoordinator = new MeasurementsCoordinator(this);
	}

	private void initializeMeasurementsAndSVGCache(){

		// The Runnable is invoked directly with run(), so the database query and cache refresh
		// happen on the calling thread, here the main thread during onCreate.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Only when the database already holds measurements is onboarding marked finished
				// and the profile upload considered; with an empty database nothing happens.
				if (MeasurementDbManager.getInstance(getApplicationContext()).getAllMeasurementIDsAndTimestamp().hasMeasurements()) {
					MeasurementsAndSVGCache.getInstance().refresh(getApplicationContext());
					UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(getApplicationContext());
					userSharedPreferenceManager.writeFinishedOnboarding(true);

					// With no connected network the profile upload is skipped, and it is not
					// retried here.
					if(isNetworkAvailable(getApplicationContext())) {
						IntentUtil.startSendUserProfileService(getApplicationContext());
					}
				}

			}
		};

		r.run();
	}

	/**
	 * Quick test covers 3 muscles with one step each; the all-muscle workflow takes 24 steps, a
	 * right and a left step for each of the 12 muscles.
	 */
	public static int getQtSteps() { return qtMuscles.length; }
	public static int getAllSteps() { return allMuscles.length*2; }

	/**
	 * Maps a 1-based step to a muscle and side: step 1 gives abs right, step 2 abs left, step 3
	 * biceps right, step 24 upper_back left. Step 0 gives abs left, since (0-1)/2 truncates to 0;
	 * steps above 24 throw ArrayIndexOutOfBoundsException.
	 */
	public static String getWorkflowMuscle() { return allMuscles[(currentStep-1)/2]; }
	public static String getWorkflowSide() { return currentStep%2 == 1 ? "r" : "l"; }

	public static void startMeasurement(boolean _isAllMuscle, boolean _isQuickTest, String _currentMuscle, String _currentSide) {
		isAllMuscle = _isAllMuscle;
		isQuickTest = _isQuickTest;
		currentMuscle = _currentMuscle;
		currentSide = _currentSide;
		currentStep = 0;

		// If both modes are true, the all-muscle block runs last, so the workflow starts at abs
		// rather than triceps; either mode replaces the muscle passed in, but currentSide keeps
		// the passed value.
		if (_isQuickTest) {
			currentStep = 1;
			currentMuscle = qtMuscles[0];
		}
		if (_isAllMuscle) {
			currentStep = 1;
			currentMuscle = allMuscles[0];
		}

		MeasurementsCoordinator.resetTotal();
	}

	// logs the current call stack, skipping the innermost frames
	static public void dumpStack() {
        StackTraceElement[] result = Thread.currentThread().getStackTrace();
		for (int i= 3; i < result.length; ++i)
			Log.i("x", "ZendetecApplication.dumpStack i=" + i + " " + result[i].getClassName() + "." + result[i].getMethodName() + ": " + result[i].getLineNumber());
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Available only when an active network exists and is connected; with no active network
		// the info is null and the result is false.
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}

	public static boolean isSelectedDeviceChisel() {
		return mIsUserDeviceAChisel;
	}

	public static boolean isUserMale() {
		return mIsUserMale;
	}

	public static boolean isMaleWithGuest () {
		boolean rtn = isUserMale();
		if (ZendetecApplication.guestGender != null)
			rtn = ZendetecApplication.guestGender.equals("m") ? true : false;
		return rtn;
	}

	public static boolean maleGraphicsWithGuest () {
		boolean rtn = isMaleWithGuest();
		// The override flips the result only for the real user: a male user with genderOverride
		// set gets false, while a guest "f" still gets false whatever the override says.
		if (ZendetecApplication.genderOverride && ZendetecApplication.guestGender == null)
			rtn = !rtn ? true : false;
		return rtn;
	}

	public static String getSideWithGuest (Context context) {
		// Guest measurements use guestSide; otherwise the dominant hand is fetched through
		// UserInfoUtil rather than taken from the cached value behind getDominantSide.
		return ZendetecApplication.guestGender != null ?
				ZendetecApplication.guestSide :
				UserInfoUtil.getUserDominantHand(context);
	}

	public static String getDominantSide () {
		return mUserDominantHand;
	}

	public static void setCommonFlags(final Context context) {
		// Runs directly on the calling thread and rereads every value from preferences, so calling
		// it again after preferences change refreshes all the static flags.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				UserSharedPreferenceManager userSharedPreferenceManager = new UserSharedPreferenceManager(context);
				mIsUserDeviceAChisel = userSharedPreferenceManager.getUserSelectedDevice().equals("chisel");
				mIsUserMale = userSharedPreferenceManager.getGender().equals("m");
				mUserDominantHand = userSharedPreferenceManager.getDominantHand();
				ZendetecApplication.continuousMode = userSharedPreferenceManager.getContinuousMode();
				ZendetecApplication.scaleMQ = userSharedPreferenceManager.getScaleMQ();
                ZendetecApplication.genderOverride = userSharedPreferenceManager.getGenderOverride();
                Log.i("x", "ZendetecApplication.setCommonFlags mIsUserMale=" + mIsUserMale + " genderOverride=" + genderOverride + " scaleMQ=" + scaleMQ);
            }
		};

		r.run();
	}
}
