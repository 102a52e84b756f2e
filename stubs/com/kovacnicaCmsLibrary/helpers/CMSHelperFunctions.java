package com.kovacnicaCmsLibrary.helpers;

import android.content.Context;

/** Stand-in for the ad library's helpers, with the one the app calls. */
public class CMSHelperFunctions {

    /** True when the app was installed from Google Play. */
    public static boolean checkFromGooglePlay(Context context) {
        return "com.android.vending".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
