package com.miveno.maps.forminecraftpe.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Locale;

public class Utils {
    public static final String MCPE_PACKAGE = "com.mojang.minecraftpe";
    public static final String SRV1_URL = "https://srv1.content.example";
    public static final String SRV1_URL_RESERVE = "https://www.content.example";
    public static final String SRV2_URL = "https://srv2.content.example";
    public static final String SRV2_URL_RESERVE = "https://bravo.content.example";
    /**
     * These six tables each hold six entries in the order of the Type values (maps 0 through seeds
     * 5), so one index picks the corresponding image folder, data folder, extensions and name.
     * EXTENSION and EXTENSION_LOCAL differ for addons, textures and seeds.
     */
    public static final String[] IMAGE_PATH = {"/MCMAPS/IMG/", "/MASTER_PLUS/BUILDINGS/IMAGES/", "/MASTER_PLUS/ADDONS/IMAGES/", "/MASTER_PLUS/TEXTURES/IMAGES/","/MASTER_PLUS/SKINS/IMAGES/","/MASTER_PLUS/SEEDS/IMAGES/"};
    public static final String[] DATA_PATH = {"/MCMAPS/MAPS/", "/MASTER_PLUS/BUILDINGS/DATA/", "/MASTER_PLUS/ADDONS/DATA/", "/MASTER_PLUS/TEXTURES/DATA/","/MASTER_PLUS/SKINS/DATA/","/MASTER_PLUS/SEEDS/DATA/"};
    public static final String[] EXTENSION = {".mcworld", ".schematic", ".zip", ".zip",".png",".zip"};
    public static final String[] EXTENSION_LOCAL = {".mcworld", ".schematic", ".mcaddon", ".mcpack",".png",".mcworld"};
    public static final String[] PACKS_STRING = {"maps", "buildings", "addons", "textures","skins","seeds"};
    public static int PACKS = 8;
    /**
     * Action strings that InstallService.onHandleIntent compares against the incoming intent's
     * action.
     */
    public static String DOWNLOAD_ACTION = "com.miveno.maps.forminecraftpe.download";
    public static String INSTALL_ACTION = "com.miveno.maps.forminecraftpe.install";
    /**
     * Result codes that InstallService sends through its ResultReceiver; the Bundle keys it uses
     * are progress_download, progress_done, download_error, install_done and install_error.
     */
    public static final int RESULT_CODE_DOWNLOAD_DONE = 2;
    public static final int RESULT_CODE_DOWNLOAD_ERROR = 3;
    public static final int RESULT_CODE_DOWNLOADING = 1;
    public static final int RESULT_CODE_DOWNLOAD_ABORT = 33;
    public static final int RESULT_CODE_INSTALLING = 4;
    public static final int RESULT_CODE_INSTALL_DONE = 5;
    public static final int RESULT_CODE_INSTALL_ERROR = 6;
    private static final String TAG = "UTILS";

    /**
     * Each value equals the constant's position, matching the indexes of the tables above.
     */
    public enum Type {
        MAPS(0),
        BUILDINGS(1),
        ADDONS(2),
        TEXTURES(3),
        SKINS(4),
        SEEDS(5);

        private int value;
        Type(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    public enum ContentStatus {
        DOWNLOADED,
        DOWNLOADING,
        INSTALLING,
        INSTALLED,
        IDLE,
    }

    public enum LoadStatus {
        ERROR,
        LOADING,
        LOADED,
        IDLE,
    }

    /**
     * Reads the installed game's versionName and encodes its first two parts: "1.16.201" gives 1 *
     * 1000 + 16 = 1016. Returns 0 when the package is not installed or a part is not a number.
     */
    public static int MCPE_getVersion(Context context) {
        int versionInt = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(MCPE_PACKAGE, 0);
            if (packageInfo != null) {
                int major;

                String[] mcVersions = packageInfo.versionName.split("\\.");
                try {
                    major = Integer.valueOf(mcVersions[0]) * 1000;
                    int minor = Integer.valueOf(mcVersions[1]);
                    versionInt = major + minor;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        } catch (PackageManager.NameNotFoundException ignored) {

        }

        return versionInt;
    }

    public static void MCPE_openContent(Context context, String contentType, Uri fileName) {

        String uri = String.valueOf(fileName);
        Intent openIntent;

        openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "minecraft://?="+contentType+"="+uri));

        context.startActivity(openIntent);
    }

    /**
     * Reverses the encoding: 1016 gives "1.16" and 2000 gives "2.0". The minor part is printed
     * without padding, so 1007 gives "1.7".
     */
    public static String MCPE_versionIntToString(int version) {

        String string = "";
        try {
            int i = version / 1000;
            int b = version - i * 1000;
            string += i + "." + b;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Parses the string form of the same encoding: "1.16" gives 1016, a single part "2" gives
     * 2000, and any parts after the second are ignored.
     */
    public static int MCPE_versionStringToInt(String version) {
        int number = 0;

        String[] versionsNumber = version.split("\\.");

        // An empty string, or one whose first part is the text "null", yields 0; so does any
        // non-numeric part, through the ignored exception.
        if (version.length() == 0 || versionsNumber[0] == null || versionsNumber[0].equals("null")) return number;

        try {
            if (versionsNumber.length == 1) {
                number = Integer.valueOf(versionsNumber[0]) * 1000;
            } else {
                int major = Integer.valueOf(versionsNumber[0]) * 1000;
                int minor = Integer.valueOf(versionsNumber[1]);
                number = major + minor;
            }
        } catch (NumberFormatException ignored) {

        }

        return number;
    }

    /**
     * The age is the difference in calendar years, lowered by one when today's day-of-year is not
     * past the birth day-of-year, and it must come to at least 13. The timestamp is in
     * milliseconds since the epoch and is read in the default time zone.
     */
    public static boolean isUserOver13(Long timestamp) {
        Calendar present = Calendar.getInstance();
        Calendar birthday = Calendar.getInstance();

        birthday.setTimeInMillis(timestamp);

        int b_year = birthday.get(Calendar.YEAR);

        int n_year = present.get(Calendar.YEAR);
        int n_day = present.get(Calendar.DAY_OF_YEAR);
        int b_day = birthday.get(Calendar.DAY_OF_YEAR);
        int age = n_year - b_year;

        if (n_day <= b_day) {
            age -= 1;
        }
        return age >= 13;
    }

    /**
     * Applies the same rule as the millisecond overload to a Calendar that already holds the birth
     * date.
     */
    public static boolean isUserOver13(Calendar timestamp) {
        Calendar present = Calendar.getInstance();
        int b_year = timestamp.get(Calendar.YEAR);
        int n_year = present.get(Calendar.YEAR);

        int n_day = present.get(Calendar.DAY_OF_YEAR);
        int b_day = timestamp.get(Calendar.DAY_OF_YEAR);

        int age = n_year - b_year;

        if (n_day <= b_day) {
            age -= 1;
        }
        return age >= 13;
    }

    /**
     * Shows a cancelable alert whose OK button only dismisses it; the context must be able to host
     * a dialog, and any failure is only logged.
     */
    public static void sendError(Context context, String messageERROR, String titleERROR) {
        try
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(messageERROR);
            alert.setTitle(titleERROR);
            alert.setCancelable(true);
            alert.setPositiveButton(context.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert.create().show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Abbreviates to one decimal: exp is the whole number of powers of 1000, so 1500 gives exp 1
     * and "1.5K", and 2,500,000 gives exp 2 and "2.5M". The largest long reaches exp 6, the last
     * letter E. Counts below 1000, negatives included, are returned as they are, and the decimal
     * separator follows the default locale.
     */
    public static String withSuffix(long count) {
        if (count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.getDefault(), "%.1f%c", count / Math.pow(1000, exp), "KMGTPE".charAt(exp-1));
    }

}
