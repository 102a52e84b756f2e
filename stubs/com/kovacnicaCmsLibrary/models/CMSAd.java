package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad library's native ad. The stand-in serves none, so nothing creates one; it
 * only holds what an ad would show.
 */
public class CMSAd {
    String name;
    String callToAction;
    String imageLink;

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String splashHorizontalLink() {
        return imageLink;
    }

    public void registerViewForInteraction(Activity activity, View view) {
    }

    public View mustIncludeView(Activity activity) {
        return null;
    }
}
