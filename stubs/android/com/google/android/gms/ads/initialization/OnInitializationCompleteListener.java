package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ads SDK's initialization callback (outside code).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
