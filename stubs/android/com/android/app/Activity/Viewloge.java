package com.android.app.Activity;

import android.app.Activity;

/**
 * Plain stand-in for outside code that the splash screen calls with its activity and a number;
 * no package serves it and its work is unknown, so it does nothing.
 */
public class Viewloge {

    public static void c(Activity activity, int value) {
    }
}
