/*
 * Shows a full-width warning dialog with no title. Each toggle of its checkbox at once stores
 * "hide" or an empty string under the warning_dialog preference. Its OK button dismisses the
 * dialog and then calls the listener given at construction.
 */
package com.miveno.maps.forminecraftpe.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;

public class WarningDialog extends Dialog {
    private final OnWarningDialogDismiss listener;
    private Activity activity;

    public WarningDialog(Activity activity, OnWarningDialogDismiss listener) {
        super(activity);

        this.activity = activity;

        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.warning_dialog);

        if (getWindow() != null) {
            // Applied after the content is set, so the dialog fills the screen width and is as
            // tall as its content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        CheckBox checkBox = findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Saved on every toggle, so unchecking before pressing OK restores the empty
                    // value.
                    LocalPreferences.setStringValue(activity, "warning_dialog", "hide");
                } else {
                    LocalPreferences.setStringValue(activity, "warning_dialog", "");
                }
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener already sees
                // it closed.
                dismiss();
                listener.onWarningDialogDismiss();
            }
        });
    }

    /**
     * In this class it is called only from the OK button; closing the dialog another way, such as
     * with back, does not call it.
     */
    public interface OnWarningDialogDismiss {
        void onWarningDialogDismiss();
    }
}
