/*
 * Stand-in for the ad banner loader. No ad network is linked into this app and ads are not rebuilt
 * here: loadBanner leaves the banner container empty, and onInterstitialFinished does nothing.
 */
package com.mivorio.dev442089.app511726;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdBannerLoader {
    public static void loadBanner(Activity activity, LinearLayout container, AdConfig.Placement placement) {
    }

    public static void onInterstitialFinished() {
    }
}
