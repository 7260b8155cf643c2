/*
 * Wraps SharedPreferences for the app's small persisted values, giving each setter and getter pair
 * its own private preferences file named the same as its key. Writes go through apply, which
 * updates memory at once and saves to disk in the background. Each getter returns a fixed default
 * when nothing was saved: 0 for numbers, "" for strings, "," for the favourites string and eight
 * zeros for the counters.
 */
package com.miveno.maps.forminecraftpe.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.StringTokenizer;

public class LocalPreferences {

    public static void setCacheVersion(Context c, int cacheVersion) {

        // Any exception is caught and printed, so a failed write keeps the old stored value
        // without telling the caller.
        try {
            SharedPreferences pref = c.getSharedPreferences("cache_version", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("cache_version", cacheVersion);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCacheVersion(Context c) {
        // Errors fall through to the same 0 that an unsaved value returns.
        try {
            SharedPreferences pref = c.getSharedPreferences("cache_version", Context.MODE_PRIVATE);
            return pref.getInt("cache_version", 0);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The name serves as both file name and key, so getStringValue with the same name reads back
     * exactly this value.
     */
    public static void setStringValue(Context c, String name, String value) {
        SharedPreferences pref = c.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(name, value);
        edit.apply();
    }

    public static String getStringValue(Context c, String name) {
        SharedPreferences pref = c.getSharedPreferences(name, Context.MODE_PRIVATE);
        return pref.getString(name, "");
    }


    public static void setSort(Context c, int value) {
        SharedPreferences pref = c.getSharedPreferences("sort_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("sort_type", value);
        edit.apply();
    }

    public static int getSort(Context c) {
        SharedPreferences pref = c.getSharedPreferences("sort_type", Context.MODE_PRIVATE);
        return pref.getInt("sort_type", 0);
    }

    /**
     * A comma follows each value, so {3, 5} is stored as "3,5,". The trailing comma is harmless
     * because StringTokenizer skips empty tokens.
     */
    public static void setLastUpdateCounters(Context c, long[] counters) {
        SharedPreferences pref = c.getSharedPreferences("db_maps_lu", Context.MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < counters.length; i++) {
            sb.append(counters[i]);
            sb.append(",");
        }
        pref.edit().putString("db_maps_lu", sb.toString()).apply();
    }

    /**
     * Always returns eight values and reads only the first eight tokens, so a longer saved array
     * is cut. Fewer than eight tokens makes nextToken throw NoSuchElementException, and a
     * non-numeric token makes parseLong throw NumberFormatException.
     */
    public static long[] getLastUpdateCounters(Context c) {
        SharedPreferences pref = c.getSharedPreferences("db_maps_lu", Context.MODE_PRIVATE);
        String str = pref.getString("db_maps_lu", "0,0,0,0,0,0,0,0");
        StringTokenizer st = new StringTokenizer(str, ",");
        long[] counters = new long[8];
        for (int i = 0; i < 8; i++) {
            counters[i] = Long.parseLong(st.nextToken());
        }
        return counters;
    }

    public static void setMapsVersion(Context c, int value) {
        SharedPreferences pref = c.getSharedPreferences("db_maps_v", Context.MODE_PRIVATE);
        pref.edit().putInt("db_maps_v", value).apply();
    }

    public static int getMapsVersion(Context c) {
        SharedPreferences pref = c.getSharedPreferences("db_maps_v", Context.MODE_PRIVATE);
        return pref.getInt("db_maps_v", 0);
    }

    public static void setBirthDate(Context c, long value) {
        SharedPreferences pref = c.getSharedPreferences("birth_date", Context.MODE_PRIVATE);
        pref.edit().putLong("birth_date", value).apply();
    }

    public static long getBirthDate(Context c) {
        SharedPreferences pref = c.getSharedPreferences("birth_date", Context.MODE_PRIVATE);
        return pref.getLong("birth_date", 0);
    }

    public static void saveFavArray(Context c, String arr) {
        SharedPreferences pref = c.getSharedPreferences("fav_array", Context.MODE_PRIVATE);
        pref.edit().putString("fav_array", arr).apply();
    }

    public static String loadFavArray(Context c) {
        SharedPreferences pref = c.getSharedPreferences("fav_array", Context.MODE_PRIVATE);
        // The default is a single comma rather than an empty string.
        return pref.getString("fav_array", ",");
    }

}
