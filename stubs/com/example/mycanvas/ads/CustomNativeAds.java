// Stand-in for the app's native ads (ad networks not served): no ad loads, so each slot and its shimmer hide.
package com.example.mycanvas.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class CustomNativeAds {
    public static final CustomNativeAds instance = new CustomNativeAds();

    private CustomNativeAds() {
    }

    public static CustomNativeAds getInstance() {
        return instance;
    }

    public void loadCustomNativeAds(Context context, Activity activity, FrameLayout slot, ShimmerFrameLayout shimmer) {
        noAd(slot, shimmer);
    }

    public void loadCustomSmallNativeAds(Context context, Activity activity, FrameLayout slot, ShimmerFrameLayout shimmer) {
        noAd(slot, shimmer);
    }

    public void loadSplashCustomNativeAds(Context context, Activity activity, FrameLayout slot, ShimmerFrameLayout shimmer) {
        noAd(slot, shimmer);
    }

    private static void noAd(FrameLayout slot, ShimmerFrameLayout shimmer) {
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
        slot.setVisibility(View.GONE);
    }
}
