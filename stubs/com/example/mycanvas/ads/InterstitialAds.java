// Stand-in for the app's interstitial ads (ad networks not served): no ad ever loads, so show shows nothing.
package com.example.mycanvas.ads;

import android.app.Activity;
import android.content.Context;

public final class InterstitialAds {
    public static final InterstitialAds instance = new InterstitialAds();

    private InterstitialAds() {
    }

    public static InterstitialAds getInstance() {
        return instance;
    }

    public void loadInterstitialAd(Context context, Activity activity) {
    }

    public void showInterstitialAd(Context context, Activity activity) {
    }

    public void loadSplashInterstitialAd(Context context, Activity activity) {
    }

    public void showSplashInterstitialAd(Activity activity) {
    }
}
