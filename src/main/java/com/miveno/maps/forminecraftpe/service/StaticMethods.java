/*
 * Swaps a fragment into the main content frame with slide animations and adds each swap to the
 * back stack.
 */
package com.miveno.maps.forminecraftpe.service;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miveno.maps.forminecraftpe.R;

public class StaticMethods {
    private static String TAG = " StaticMethods";

    public static void openFragment(Fragment fragment, FragmentManager fragmentManager, String tag) {
        try {
            Fragment requiredFragment = fragmentManager.findFragmentByTag(tag);
            // The swap is skipped while a fragment with the same tag is already visible, so
            // repeated requests do not stack duplicates; any exception from the transaction is
            // only logged.
            if (requiredFragment == null || !requiredFragment.isVisible()) {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame, fragment, tag)
                        .addToBackStack(null)
                        .commit();
            }
        } catch (Exception e) {
            Log.i("ErrorLog", e.toString());
        }
    }
}
