package com.google.android.gms.ads.interstitial;

import android.app.Activity;

/**
 * Stand-in for the ads SDK's full-screen ad (outside code). The stand-in SDK serves no ad, so no
 * instance is ever loaded and show has nothing to show.
 */
public abstract class InterstitialAd {

    public void show(Activity activity) {
    }
}
