package com.miveno.maps.forminecraftpe.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.miveno.maps.forminecraftpe.R;

/**
 * The preview's help: how to install and play a world, with a button that closes it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Activity activity, Context context, FragmentManager fragmentManager) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }
}
