/*
 * Shows the help screen: a button that opens a fixed web address, a two-option choice of storage
 * location, and a version-filter switch. The storage radios show the saved StorageLocation when
 * the view is built. A change made by the user opens a confirmation dialog: yes saves the choice
 * through set_location, while no or cancel re-checks the other radio with trigger lowered so that
 * no second dialog opens. The switch shows the stored use_version_filter value and writes changes
 * through GlobalParams.
 */
package com.miveno.maps.forminecraftpe.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.miveno.maps.forminecraftpe.MainActivity;
import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.util.StorageLocation;

public class Help extends Fragment {
    RadioButton external,application;
    /**
     * While false, the radio-group listener ignores check changes; revert_radio lowers it around
     * its own setChecked call.
     */
    boolean trigger = true;

    /**
     * Any exception while reading the location is reported as UNDEFINED, and update_radio then
     * checks neither option.
     */
    private StorageLocation.Storage check_location(){
        try {
            return StorageLocation.get_location();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StorageLocation.Storage.UNDEFINED;
    }

    /**
     * id 1 selects EXTERNAL and any other id selects APPLICATION, matching the listener's 1 for
     * external and 2 for application. Failures are only printed.
     */
    private void set_location(int id){
        try {
            StorageLocation.Storage location;
            if(id==1){
                location = StorageLocation.Storage.EXTERNAL;
            }else{
                location = StorageLocation.Storage.APPLICATION;
            }
            StorageLocation.set_location(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For UNDEFINED neither branch runs, so the radios keep their layout defaults.
     */
    private void update_radio(){
        try {
            StorageLocation.Storage saved_location = check_location();
            if(saved_location == StorageLocation.Storage.EXTERNAL){
                external.setChecked(true);
                application.setChecked(false);
            }else if(saved_location == StorageLocation.Storage.APPLICATION){
                application.setChecked(true);
                external.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the radio other than id again. trigger stays false only around that call, so the
     * revert does not open a second dialog.
     */
    private void revert_radio(int id){
        trigger = false;
        if (id == 1) application.setChecked(true);
        else external.setChecked(true);
        trigger = true;
    }

    private void initStorageBlock(View view) {
        external = view.findViewById(R.id.radio_external);
        application = view.findViewById(R.id.radio_application);

        // Runs before the listener is attached, so restoring the saved choice does not open a
        // confirmation dialog.
        update_radio();

        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_external:
                        // Only changes made by the user reach here with trigger true; a revert
                        // passes through without opening a dialog.
                        if(trigger)show_storage_alert(1);
                        break;
                    case R.id.radio_application:
                        if(trigger)show_storage_alert(2);
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_help, container, false);

        if(getActivity() != null) {
            ((MainActivity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.interface_help));
        }

        RelativeLayout button = view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=5ny0epVksk4")));
            }
        });

        initStorageBlock(view);

        Switch mSwitch = view.findViewById(R.id.filterSwitch);
        // An empty stored value counts as 0, and the switch is on only for 0, so with no saved
        // value it shows as on. A non-empty value has to be an integer for parseInt.
        String filter_shared = LocalPreferences.getStringValue(getActivity(), "use_version_filter");
        int versionFilter;
        if (filter_shared.equals("")) {
            versionFilter = 0;
        } else {
            versionFilter = Integer.parseInt(filter_shared);
        }
        mSwitch.setChecked(versionFilter == 0);
        // Attached after setChecked, so setting the initial state does not write the preference.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(getActivity() != null) {
                    if (isChecked) {
                        GlobalParams.getInstance().setUseVersionFilter(getActivity(), true);
                    } else {
                        GlobalParams.getInstance().setUseVersionFilter(getActivity(), false);
                    }
                }
            }
        });
        return view;
    }

    /**
     * id follows set_location's convention of 1 for external and anything else for application,
     * and the title names that target.
     */
    void show_storage_alert(int id) {
        if(getActivity() != null) {
            AlertDialog.Builder alert_dialog = new AlertDialog.Builder(getActivity());
            alert_dialog.setMessage(getString(R.string.storage_alert_1_d));
            String message = getString(id == 1 ? R.string.storage_help_1 : R.string.storage_help_2);
            alert_dialog.setTitle(getString(R.string.storage_help_3) + " " + message + " ?");
            alert_dialog.setCancelable(true);
            alert_dialog.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only "yes" saves the location; the radio change alone never does.
                    set_location(id);
                }
            });

            alert_dialog.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On "no" the other radio is checked again.
                    revert_radio(id);

                    dialog.dismiss();
                }
            });
            alert_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back or a tap outside reverts the choice as "no" does.
                    revert_radio(id);
                }
            });
            AlertDialog dialog = alert_dialog.create();
            dialog.show();
        }
    }
}
