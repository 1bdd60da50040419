/*
 * Activity that closes itself right after creation, showing no screen.
 */
package com.zendetec.aim;

import android.app.Activity;
import android.os.Bundle;

public class AppCloseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}
}
