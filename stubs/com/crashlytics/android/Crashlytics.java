// Stand-in for Fabric Crashlytics: keeps the user identifier crash reports would carry.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i("Crashlytics", "user " + userIdentifier);
    }
}
