package com.miveno.maps.forminecraftpe.data.util;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The interstitial shown when a download starts. The ads SDK in use (the stand-in in stubs/)
 * serves no ad, so there is never one to show.
 */
public class AdManager {

    /**
     * The loaded interstitial, or null when there is none.
     */
    public static InterstitialAd getAd() {
        return null;
    }
}
