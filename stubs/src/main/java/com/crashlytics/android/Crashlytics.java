// Stand-in for the Crashlytics crash reporter (served by no registry here): it keeps the user
// identifier that crash reports would carry; no report is sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String sUserIdentifier;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }
}
