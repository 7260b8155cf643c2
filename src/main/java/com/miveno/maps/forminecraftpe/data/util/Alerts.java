/*
 * Builds the preview's alert dialogs on the given activity and shows each one at once, keeping
 * nothing between calls. The abort, missing-game and version warnings take their title and message
 * from string resources and share the private show builder, whose OK button runs an
 * OnDialogConfirm. The storage alert alone takes an OnDialogResult, so yes and no each get a
 * callback.
 */
package com.miveno.maps.forminecraftpe.data.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.service.Utils;

/**
 * The preview's questions. Confirming calls the listener; cancelling only closes the dialog.
 */
public class Alerts {

    public interface OnDialogConfirm {
        void onResult();
    }

    /**
     * Dismissing the storage alert without a button, such as with back, calls neither method.
     */
    public interface OnDialogResult {
        void onOkResult();

        void onCancelResult();
    }

    public static void showAbortWarning(Activity activity, OnDialogConfirm listener) {
        show(activity, activity.getString(R.string.preview_abort_title), activity.getString(R.string.preview_abort_text), listener);
    }

    public static void showNoMcpeError(Activity activity, OnDialogConfirm listener) {
        show(activity, activity.getString(R.string.preview_no_mcpe_title), activity.getString(R.string.preview_no_mcpe_text), listener);
    }

    /**
     * Versions are given as 1016 and shown as "1.16".
     */
    public static void showVersionWarning(Activity activity, OnDialogConfirm listener, int installed, int required) {
        // The message format gets the installed version first, then the required one, each
        // converted by MCPE_versionIntToString.
        show(activity, activity.getString(R.string.preview_version_title),
                activity.getString(R.string.preview_version_text,
                        Utils.MCPE_versionIntToString(installed), Utils.MCPE_versionIntToString(required)),
                listener);
    }

    public static void showStorageAlert(Activity activity, OnDialogResult listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.storage_alert_title)
                .setMessage(R.string.storage_alert_text)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> listener.onOkResult())
                .setNegativeButton(android.R.string.no, (dialog, which) -> listener.onCancelResult())
                .show();
    }

    /**
     * Cancel has a null listener, so it only dismisses. The listener must not be null, or tapping
     * OK throws inside the lambda.
     */
    private static void show(Activity activity, String title, String message, OnDialogConfirm listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onResult())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
