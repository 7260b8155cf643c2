/*
 * Holds process-wide settings in one shared instance: the MCPE version read through Utils, the
 * cache version and version-filter flag mirrored from LocalPreferences, and the two server URLs
 * with the ApiService built from them. Fields start at 0, 0 and true, so init must run with a
 * Context before getMcpeVersion or getCacheVersion reflect stored values, and
 * updateUseVersionFilter must run before getUseVersionFilter does. The setters write to
 * LocalPreferences first and then update the field, so memory matches storage.
 */
package com.miveno.maps.forminecraftpe.data;

import android.content.Context;
import android.util.Log;

import com.miveno.maps.forminecraftpe.data.remote.ApiService;
import com.miveno.maps.forminecraftpe.data.remote.ApiUtils;
import com.miveno.maps.forminecraftpe.service.Utils;

public class GlobalParams {

    private static final String TAG = "GLOBAL_PARAMS";
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same fields.
     */
    private static GlobalParams instance = new GlobalParams();
    private int mcpeVersion = 0;
    private int cacheVersion = 0;
    private boolean useVersionFilter = true;

    private ApiService mApiService = null;

    private String SELECTED_SRV1_URL = null;
    private String SELECTED_SRV2_URL = null;

    private GlobalParams() {

    }

    private boolean isUserOver13 = false;


    public boolean isUserOver13() {
        return isUserOver13;
    }

    public void setUserOver13(boolean isUserOver13) {
        this.isUserOver13 = isUserOver13;
    }

    public static GlobalParams getInstance() {
        return instance;
    }

    /**
     * On the first call without initApi, each URL that is still null falls back to its built-in
     * host and the client is built through initApi. Later calls reuse that client until initApi is
     * called again.
     */
    public ApiService getApiService() {
        if (mApiService != null) {
            return mApiService;
        } else {
            String url = SELECTED_SRV1_URL == null ? "https://www.content-host.example" : SELECTED_SRV1_URL;
            String urlSecond = SELECTED_SRV2_URL == null ? "https://backup.content-host.example" : SELECTED_SRV2_URL;
            initApi(url, urlSecond);
        }
        return mApiService;
    }

    /**
     * Overwrites both stored URLs and replaces any existing client, so getDataURL also switches to
     * urlFirst.
     */
    public void initApi(String urlFirst, String urlSecond) {
        SELECTED_SRV1_URL = urlFirst;
        SELECTED_SRV2_URL = urlSecond;
        // the API client is built on the second server
        mApiService = ApiUtils.getAPIService(SELECTED_SRV2_URL);
    }


    public int getCacheVersion() {
        return cacheVersion;
    }


    /**
     * Lazily stores the default host, so a later getApiService finds a non-null first URL and
     * keeps it.
     */
    public String getDataURL() {
        if (SELECTED_SRV1_URL == null) SELECTED_SRV1_URL = "https://www.content-host.example";
        return SELECTED_SRV1_URL;
    }


    public int getMcpeVersion() {
        return mcpeVersion;
    }

    /**
     * Same refresh as updateMcpeVersion, but also returns the new value.
     */
    public int getUpdatedMcpeVersion(Context c) {
        mcpeVersion = Utils.MCPE_getVersion(c);
        Log.i(TAG, "MCPE version updated: " + mcpeVersion);
        return mcpeVersion;

    }


    public boolean getUseVersionFilter() {
        return useVersionFilter;
    }

    public void init(Context c) {
        updateMcpeVersion(c);
        updateCacheVersion(c);
    }

    private void updateCacheVersion(Context c) {
        cacheVersion = LocalPreferences.getCacheVersion(c);
        Log.i(TAG, "Cache version updated: " + cacheVersion);
    }

    public void updateMcpeVersion(Context context) {
        mcpeVersion = Utils.MCPE_getVersion(context);
        Log.i(TAG, "MCPE version updated: " + mcpeVersion);
    }

    public void updateUseVersionFilter(Context context) {
        String sEn = LocalPreferences.getStringValue(context, "use_version_filter");
        // stored "0" means the filter is enabled
        int enabled = Integer.parseInt((sEn.equals("")) ? "0" : sEn);
        // Only 0 enables the filter: a stored "1" gives enabled 1 and useVersionFilter false.
        useVersionFilter = enabled == 0;
        Log.i(TAG, "Version filter updated: " + useVersionFilter);
    }

    public void setCacheVersion(Context context, int newVersion) {
        // The preference write is skipped when the in-memory value is equal, which relies on init
        // having loaded the stored version.
        if (newVersion == cacheVersion) {
            return;
        } else {
            LocalPreferences.setCacheVersion(context, newVersion);
            cacheVersion = newVersion;
            Log.i(TAG, "Cache version updated: " + cacheVersion);
        }
    }

    public void setUseVersionFilter(Context context, boolean isEnabled) {
        LocalPreferences.setStringValue(context, "use_version_filter", (isEnabled) ? "0" : "1");
        // Turning the filter on also empties the filter_info preference.
        if (isEnabled) LocalPreferences.setStringValue(context, "filter_info", "");
        useVersionFilter = isEnabled;
        Log.i(TAG, "Version filter updated: " + useVersionFilter);
    }
}
