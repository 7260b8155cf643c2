package com.miveno.maps.forminecraftpe.data.util;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Holds the interstitial shown when a download starts. The ads SDK in use (the stand-in in
 * stubs/) serves no ad, so none is ever loaded here.
 */
public class AdManager {

    private static InterstitialAd interstitialAd;

    /**
     * The loaded interstitial, or null when there is none.
     */
    public static InterstitialAd getAd() {
        return interstitialAd;
    }
}
