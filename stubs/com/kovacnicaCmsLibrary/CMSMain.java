package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.Date;

/**
 * Stand-in for the ad library (CMS), which can't be had: it serves no ad. There is nothing to load,
 * so resume hands the activity hideLoading at once; no interstitial, banner or native ad is ever
 * available, and the back key is never consumed.
 */
public class CMSMain {

    /** The callbacks the library makes to its activity. */
    public interface CMSMainInterface {
        void onCMSReady(boolean success);
        void bannerAvaiableForActionID(String actionId);
        void bannerUnavaibleForActionID(String actionId);
        void fullScreenADdisplayedForActionID(String actionId);
        void fullScreenADclosedForActionID(String actionId);
        void stickeeAvaiableForActionID(String actionId);
        void stickeeViewAvaiableForActionID(String actionId);
        void nativeAvaiableForActionID(String actionId);
        void onRewardForVideo();
        void hideLoading();
        void onGetCurrentServerTime(Date currentTime);
    }

    public static void startCMS(boolean fromServer, String startInterstitialId) {
    }

    public static void resume(Activity activity, CMSMainInterface listener) {
        listener.hideLoading();
    }

    public static void pause(Activity activity) {
    }

    public static boolean onBackPressed() {
        return false;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionId) {
        return false;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionId) {
        return null;
    }

    public static ArrayList<CMSAd> getNativeAdsForActionID(Activity activity, String actionId) {
        return new ArrayList<>();
    }
}
