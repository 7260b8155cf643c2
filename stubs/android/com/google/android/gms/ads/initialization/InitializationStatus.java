package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ads SDK's initialization result (outside code); it carries nothing here.
 */
public interface InitializationStatus {
}
