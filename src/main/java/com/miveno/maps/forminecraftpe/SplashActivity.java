/*
 * Runs the startup sequence as a chain of callbacks: onCreate calls checkSrv1, whose callback
 * calls checkSrv2, whose callback calls showDatePicker. Each check probes a primary host and
 * stores either that host or a fallback, so both URL fields are set before showDatePicker runs,
 * whatever the network outcome. If a birth date is already stored, the over-13 flag is set and
 * runMainActivity passes both URLs to GlobalParams and opens MainActivity. Otherwise a birth-date
 * dialog is shown. It only accepts a date far enough in the past, stores it, and then relaunches
 * the app through its launch intent.
 */
package com.miveno.maps.forminecraftpe;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.Activity.Viewloge;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.remote.ApiUtils;
import com.miveno.maps.forminecraftpe.service.Utils;

import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Base URLs chosen by the two probes. They stay null until the probes complete and are handed
     * to GlobalParams.initApi in runMainActivity.
     */
    private String selectedSrv1Url = null;
    private String selectedSrv2Url = null;

    private void checkSrv1() {
        Log.i(TAG, "1: https://www.content-host.example");
        // Asynchronous probe. The primary host is kept only on HTTP 200; any other status, or a
        // transport failure, selects the fallback. Both paths continue with checkSrv2, so the
        // chain never stops here.
        ApiUtils.getAPIService("https://www.content-host.example").isConnected().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {
                    selectedSrv1Url = "https://www.content-host.example";
                } else {
                    selectedSrv1Url = "https://srv1.content-host.example";
                }

                checkSrv2();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                selectedSrv1Url = "https://srv1.content-host.example";
                checkSrv2();
            }
        });
    }

    private void checkSrv2() {
        Log.i(TAG, "2: https://bravo.content-host.example");
        // Same probe pattern for the second server. Both outcomes continue with showDatePicker.
        ApiUtils.getAPIService("https://bravo.content-host.example").isConnected().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {
                    selectedSrv2Url = "https://bravo.content-host.example";
                } else {
                    selectedSrv2Url = "https://srv2.content-host.example";
                }

                showDatePicker();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                selectedSrv2Url = "https://srv2.content-host.example";
                showDatePicker();
            }
        });
    }

    private void openDpd() {
        Calendar calendar = Calendar.getInstance();
        // Writes the picked year, month and day into the calendar captured from openDpd.
        // DatePicker delivers a zero-based month, which matches Calendar.MONTH.
        DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            Log.i(TAG, "Set user birth date: " + calendar.getTimeInMillis());

            // Rejects any date later than now minus 94670856000 ms. After a rejection the toast is
            // shown and openDpd is called again, so the dialog keeps reappearing until a date
            // passes. For example, picking today's date is always rejected.
            if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis() - 94670856000L) {
                Log.i(TAG, "Invalid date!");
                Toast.makeText(SplashActivity.this, getString(R.string.sign_in_set_age_error), Toast.LENGTH_LONG).show();
                openDpd();
            } else {
                LocalPreferences.setBirthDate(SplashActivity.this, calendar.getTimeInMillis());
                GlobalParams.getInstance().setUserOver13(Utils.isUserOver13(calendar));

                try {
                    // Finishes this activity, then starts the app's launch intent with CLEAR_TOP
                    // and NEW_TASK. If the package has no launch intent, nothing new is started.
                    finish();
                    Intent startApp = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (startApp != null) {
                        startApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startApp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building or starting the launch intent throws, the flow falls back to
                    // going straight to MainActivity.
                    runMainActivity();
                }
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(SplashActivity.this, AlertDialog.THEME_HOLO_LIGHT, onDateSetListener,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // Allows dates up to now plus 31449600000 ms to be selected, but the check in the listener
        // still rejects any date that is not far enough in the past.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis() + 31449600000L);
        // The dialog cannot be dismissed by back or outside touch. Together with the negative
        // button below, this leaves picking a date as the only way on.
        datePickerDialog.setCancelable(false);
        datePickerDialog.setTitle(getString(R.string.interface_enter_birthdate));

        // Replaces the dialog's default negative button with one that has a null label and
        // listener, so no cancel action is offered.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);

        // The probe callbacks can arrive after the activity has started finishing. Showing a
        // dialog then would attach it to a dying window, so it is skipped.
        if (!isFinishing())
            datePickerDialog.show();
    }

    private void runMainActivity() {
        Log.i(TAG, "SELECTED_URL 1: " + selectedSrv1Url);
        Log.i(TAG, "SELECTED_URL 2: " + selectedSrv2Url);
        // Both URLs must reach GlobalParams before MainActivity starts.
        GlobalParams.getInstance().initApi(selectedSrv1Url, selectedSrv2Url);

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    private void showDatePicker() {
        long birthDate = LocalPreferences.getBirthDate(this);
        // A stored value of 0 is treated as no birth date, so the dialog is shown. Any other value
        // skips the dialog and goes straight to MainActivity.
        if (birthDate == 0) {
            openDpd();
        } else {
            GlobalParams.getInstance().setUserOver13(Utils.isUserOver13(birthDate));
            runMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkSrv1();

        Viewloge.c(this, 54635);
    }
}
