/*
 * Shows one downloadable content item (title, description, size, counters, an image slider) and
 * drives its download, install and launch through InstallService. onCreate reads the item from the
 * intent extras or the saved state, derives the remote and local file paths from its type, pack
 * and position, and wires the buttons. The main button steps through the contentStatus field:
 * starting a download, starting an install once the file is downloaded, or opening the installed
 * content. InstallService reports back through MyResultReceiver, which updates contentStatus, the
 * progress bar and the button text on the main thread. The static InstallService.shouldContinue
 * flag is shared with the service: set before a download starts and cleared when the user confirms
 * an abort.
 */
package com.miveno.maps.forminecraftpe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miveno.maps.forminecraftpe.adapters.PreviewImagePageAdapter;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.model.ContentObj;
import com.miveno.maps.forminecraftpe.data.util.AdManager;
import com.miveno.maps.forminecraftpe.data.util.Alerts;
import com.miveno.maps.forminecraftpe.data.util.StorageLocation;
import com.miveno.maps.forminecraftpe.fragments.CustomDialog;
import com.miveno.maps.forminecraftpe.fragments.WarningDialog;
import com.miveno.maps.forminecraftpe.service.InstallService;
import com.miveno.maps.forminecraftpe.service.OtherUtils;
import com.miveno.maps.forminecraftpe.service.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewActivity extends AppCompatActivity
{

    /**
     * Log tag used for every log line in this activity.
     */
    public static final String TAG = "PreviewActivity";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on results
     * carrying this code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Image URLs shown by the pager. It starts with the single first-image URL added in onCreate;
     * loadImages later removes that entry and appends the URLs it confirmed on the server.
     */
    private ArrayList<String> imageSet = new ArrayList<>();
    private PreviewImagePageAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private ContentObj mContentObject;
    private RoundCornerProgressBar progressOne;
    private RelativeLayout buttonOne, buttonTwo;
    private FloatingActionButton myFab;
    private TextView textProgressOne;
    /**
     * Content category that selects entries from the Utils path, extension and pack-name tables;
     * set by get_data before any of those tables are read.
     */
    private Utils.Type TYPE = Utils.Type.MAPS;
    @SuppressWarnings("FieldCanBeLocal")
    private String IMG_PATH;
    @SuppressWarnings("FieldCanBeLocal")
    private String DATA_PATH;
    /**
     * Remote file name, pack + "_" + position + the type's server extension, appended to DATA_PATH
     * to build the download URL and to TMP_PATH for the downloaded file.
     */
    private String SERVER_FILENAME;
    /**
     * Local base name, pack string + "_" + pack + "_" + position, used for the installed folder
     * under MAP_PATH and the processed file under TMP_PATH.
     */
    private String LOCAL_FILENAME;
    private String TMP_PATH;
    private String MAP_PATH;
    /**
     * Records which button started the last attempt, so a permission grant can replay the same
     * click.
     */
    private ResumeFrom resumeFrom = ResumeFrom.DOWNLOAD;
    /**
     * Current stage of this item; refreshButton, the main button, the back handling and
     * MyResultReceiver all branch on it.
     */
    private Utils.ContentStatus contentStatus = Utils.ContentStatus.IDLE;
    /**
     * Whether this item is in the stored favourites list; set in onCreate and toggled by
     * updateFab.
     */
    private boolean isLiked;

    /**
     * Checks a URL with a HEAD request and returns true only for a 200 response. Redirects are
     * turned off first, and because setFollowRedirects is static this applies to every
     * HttpURLConnection the process opens afterwards, so a 3xx answer counts as missing. Any
     * exception, including a network failure, yields false. The request runs on the calling
     * thread, which is the background thread in loadImages.
     */
    public static boolean exists(String URLName)
    {
        try {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes a file or a whole directory tree with FileUtils.forceDelete; a missing path is only
     * logged, and a failed delete is logged instead of thrown, so callers carry on either way.
     */
    private void deleteFile(File dead_file)
    {
        try {
            if (dead_file.exists()) {
                FileUtils.forceDelete(dead_file);
                Log.i(TAG, "Removed : " + dead_file.toString());
            }
            else {
                Log.i(TAG, "Skipped : " + dead_file.toString());
            }
        }
        catch (Exception e) {
            Log.i("ErrorLog", e.toString());
        }
    }


    /**
     * Closes the screen: the FAB's coordinator behavior is removed and the button hidden before
     * finishing, so it does not animate during the exit. On Lollipop and newer the shared-element
     * return transition is used and the enter transition cleared; older versions use the support
     * equivalent.
     */
    private void finishThis()
    {
        ((CoordinatorLayout.LayoutParams) myFab.getLayoutParams()).setBehavior(null);
        myFab.requestLayout();
        myFab.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
            getWindow().setEnterTransition(null);
        }
        else {
            supportFinishAfterTransition();
        }
    }


    /**
     * Loads the content item and its numeric type, preferring the intent extras over the saved
     * bundle. With neither present it opens MainActivity and finishes, which onCreate detects
     * through isFinishing. The numeric type maps 0 to MAPS, 5 to SEEDS, 2 to ADDONS and 3 to
     * TEXTURES; any other value, such as 1 or 4, falls back to MAPS.
     */
    private void get_data(Bundle bundle)
    {
        int type = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mContentObject = (ContentObj) extras.getSerializable("content");
            type = extras.getInt("type", 0);
            Log.i(TAG, "Content got from bundle ");
        }
        else if (bundle != null) {
            mContentObject = (ContentObj) bundle.getSerializable("content");
            type = bundle.getInt("type", 0);
            Log.i(TAG, "Content got from savedInstance ");
        }
        else {
            Log.i(TAG, "NoContent");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }


        // Example: extras with type 5 give SEEDS; type 7 hits the default and gives MAPS.
        switch (type) {
            case 0:
                TYPE = Utils.Type.MAPS;
                break;
            case 5:
                TYPE = Utils.Type.SEEDS;
                break;
            case 2:
                TYPE = Utils.Type.ADDONS;
                break;
            case 3:
                TYPE = Utils.Type.TEXTURES;
                break;
            default:
                TYPE = Utils.Type.MAPS;
        }

        Log.i(TAG, "Type: " + TYPE);

    }


    /**
     * Finds which preview images exist on the server and rebuilds the slider and its dot
     * indicators. The HEAD checks run on a new thread; the resulting UI work is posted back to the
     * main thread.
     */
    private void loadImages()
    {

        Thread thread = new Thread()
        {

            // This initializer runs while the Thread object is being constructed inside
            // loadImages, which is on the main thread, so the Handler is bound to the main looper
            // and posted work runs on the UI thread.
            private Handler handler = new Handler();
            private ArrayList<String> imageSetTmp = new ArrayList<>();
            private int dotsCount;
            private ImageView[] dots;

            public void run()
            {

                try {

                    String url = GlobalParams.getInstance().getDataURL();

                    // Image 0 is checked on its own, while images 1, 2 and 3 form a chain where
                    // each is only checked after the previous one exists. Example: if _0 and _1
                    // exist but _2 does not, three HEAD requests are made and imageSetTmp becomes
                    // [_0, _1]; _3 is never checked.
                    if (exists(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 0 + ".jpg")) {
                        imageSetTmp.add(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 0 + ".jpg");
                    }
                    if (exists(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 1 + ".jpg")) {
                        imageSetTmp.add(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 1 + ".jpg");
                        if (exists(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 2 + ".jpg")) {
                            imageSetTmp.add(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 2 + ".jpg");
                            if (exists(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 3 + ".jpg")) {
                                imageSetTmp.add(url + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 3 + ".jpg");
                            }
                        }
                    }

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Drops the placeholder first-image URL added in onCreate, so a
                            // confirmed _0 URL is not listed twice and an image that failed the
                            // check is no longer shown.
                            imageSet.remove(0);
                            imageSet.addAll(imageSetTmp);
                            viewPagerAdapter.notifyDataSetChanged();


                            // One dot per page, with at least one dot even when no image was
                            // confirmed, so dots[0] below always exists.
                            dotsCount = viewPagerAdapter.getCount();

                            if (dotsCount == 0) {
                                dotsCount = 1;
                            }

                            dots = new ImageView[dotsCount];

                            for (int i = 0; i < dotsCount; i++) {
                                dots[i] = new ImageView(getApplicationContext());
                                dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dot_empty));

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(8, 0, 8, 0);

                                // Dots are appended to the SliderDots layout; it is looked up on
                                // every pass and is expected to be present in activity_preview.
                                LinearLayout sliderDotspanel = findViewById(R.id.SliderDots);

                                sliderDotspanel.addView(dots[i], params);

                            }

                            // The first page is selected initially, so its dot starts filled.
                            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dot_fill));

                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                            {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                                {

                                }

                                @Override
                                public void onPageSelected(int position)
                                {

                                    // Clears every dot, then fills the one matching the newly
                                    // selected page.
                                    for (int i = 0; i < dotsCount; i++) {
                                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dot_empty));
                                    }
                                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_dot_fill));
                                }

                                @Override
                                public void onPageScrollStateChanged(int state)
                                {

                                }
                            });
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        thread.start();

    }

    /**
     * Opens the game app through its launch intent. While the stored warning_dialog value is
     * empty, a WarningDialog is shown first and the launch happens 200 ms after it is dismissed;
     * otherwise the launch is immediate. In both paths any exception during the launch is reported
     * through Utils.sendError.
     */
    private void openMCPE()
    {
        if (LocalPreferences.getStringValue(this, "warning_dialog").equals("")) {

            new WarningDialog(this, new WarningDialog.OnWarningDialogDismiss()
            {
                @Override
                public void onWarningDialogDismiss()
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            try {
                                Log.i(TAG, "Intent to MCPE: Just open");
                                Intent startActivityIntent = getPackageManager().getLaunchIntentForPackage(Utils.MCPE_PACKAGE);
                                startActivity(startActivityIntent);
                            }
                            catch (Exception e) {
                                Utils.sendError(PreviewActivity.this, getString(R.string.preview_version_error_text), getString(R.string.preview_play_error));
                                e.printStackTrace();
                            }
                        }
                    }, 200);


                }
            }).show();
        }
        else {
            try {
                Log.i(TAG, "Intent to MCPE: Just open");
                Intent startActivityIntent = getPackageManager().getLaunchIntentForPackage(Utils.MCPE_PACKAGE);
                startActivity(startActivityIntent);
            }
            catch (Exception e) {
                Utils.sendError(this, getString(R.string.preview_version_error_text), getString(R.string.preview_play_error));
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs the main button with the file system, and only while contentStatus is IDLE, so an
     * ongoing download or install is not overwritten. A processed file at TMP_PATH +
     * LOCAL_FILENAME + the local extension means the item is already installed: status becomes
     * INSTALLED, progress 100 and the reinstall button is shown. Otherwise the button offers
     * installation with an empty bar. Called from onResume and after a failed network check.
     */
    private void refreshButton()
    {

        try {
            if (contentStatus == Utils.ContentStatus.IDLE) {
                File file = new File(TMP_PATH + LOCAL_FILENAME + Utils.EXTENSION_LOCAL[TYPE.getValue()]);
                Log.i(TAG, "Checking file: " + file.toString());

                if (file.exists()) {
                    Log.i(TAG, "File exist in tmp path!");
                    contentStatus = Utils.ContentStatus.INSTALLED;
                    textProgressOne.setText(getString(R.string.preview_play));
                    textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    progressOne.setProgress(100);
                    buttonTwo.setVisibility(View.VISIBLE);
                }
                else {
                    Log.i(TAG, "File not exist in tmp path!");
                    textProgressOne.setText(getString(R.string.preview_install));
                    textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_download, 0);
                    progressOne.setProgress(0);

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks InstallService to process the downloaded file. It passes a fresh receiver bound to a
     * main-thread Handler, the temp path, the server and local file names, the current MCPE
     * version from GlobalParams, the worlds folder and the target name LOCAL_FILENAME +
     * ".mcworld". Android O and newer require startForegroundService for a service started from
     * the app.
     */
    private void startInstallTask()
    {
        textProgressOne.setText(getString(R.string.preview_installing));
        textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        Intent mServiceIntent = new Intent(this, InstallService.class);
        mServiceIntent.setAction(Utils.INSTALL_ACTION);
        mServiceIntent.putExtra("receiver", new MyResultReceiver(new Handler()));
        mServiceIntent.putExtra("tmp_path", TMP_PATH);
        mServiceIntent.putExtra("filename", SERVER_FILENAME);
        mServiceIntent.putExtra("local_filename", LOCAL_FILENAME);
        mServiceIntent.putExtra("version", GlobalParams.getInstance().getMcpeVersion());
        mServiceIntent.putExtra("map_path", MAP_PATH);
        mServiceIntent.putExtra("new_filename", LOCAL_FILENAME + ".mcworld");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(mServiceIntent);
        }
        else {
            startService(mServiceIntent);
        }

    }

    /**
     * Runs the checks before a download and then starts it in InstallService. On Android M and
     * newer, missing write access triggers a permission request and returns;
     * onRequestPermissionsResult then replays the button given by resumeFrom. After that come a
     * network check, the temp and map folders and free space. Each failed check reports an error
     * and returns without changing contentStatus.
     */
    private void startNewDownload()
    {
        Log.i(TAG, "File not exist, downloading");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!MainActivity.check_access()) {
                Log.i(TAG, "Checking write permissions...");
                check_permissions();
                return;
            }
        }


        // Reached with write access missing only below Android M, where no runtime request is
        // possible, so the user only gets an error.
        if (!MainActivity.check_access()) {
            Utils.sendError(this, getString(R.string.preview_error_1), getString(R.string.preview_error_0));
        }
        else {


            //Double check if network is available
            Log.i(TAG, "Checking ethernet available...");
            try {
                // Network types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; the
                // download goes ahead when either is connected. If the lookup throws, the
                // exception is only printed and the remaining checks still run.
                ConnectivityManager cm = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));

                if (!(cm.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED)) {
                    Log.i(TAG, "Ethernet: FAILED");
                    refreshButton();
                    Utils.sendError(this, getString(R.string.preview_download_error_2), getString(R.string.preview_download_error));
                    return;
                }

                Log.i(TAG, "Ethernet: OK");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //Double check if storage enabled
            Log.i(TAG, "Checking write access...");
            if (!MainActivity.check_access()) return;

            Log.i(TAG, "Write access: OK");

            Log.i(TAG, "Checking tmp folder...");
            File tmp_folder = new File(TMP_PATH);
            if ((!tmp_folder.isDirectory())) {
                Log.i(TAG, "Creating tmp folder: " + tmp_folder.mkdirs());
            }
            Log.i(TAG, "Verification tmp folder: " + tmp_folder.isDirectory());


            Log.i(TAG, "Checking map folder...");
            File map_folder = new File(MAP_PATH);
            // This block only logs whether a second external storage exists; the mkdirs call after
            // it creates the worlds folder in every case.
            if ((!map_folder.isDirectory()) && GlobalParams.getInstance().getMcpeVersion() > 0) {


                File[] storages = ContextCompat.getExternalFilesDirs(this, null);
                if (storages.length > 1 && storages[0] != null && storages[1] != null)
                    Log.i(TAG, "FFF: " + "|SD Card available: TRUE" + "|Storage: " + storages[1].toString());
                else
                    Log.i(TAG, "FFF: " + "SD Card available: FALSE");

            }
            Log.i(TAG, "Creating map folder: " + map_folder.mkdirs());

            Log.i(TAG, "Verification map folder: " + map_folder.isDirectory());


            Log.i(TAG, "Checking free space...");

            // The free-space check is skipped when the temp folder could not be created.
            if (tmp_folder.isDirectory()) {
                StatFs statFs = new StatFs(tmp_folder.getPath());
                long blockSize = statFs.getBlockSizeLong();
                long available_space = statFs.getAvailableBlocksLong() * blockSize;

                // Required space is twice the file size, converted from megabytes with 1 MB =
                // 1,000,000 bytes. Example: a 12.5 MB item gives 12,500,000 bytes and requires
                // 25,000,000 bytes free; the cast to long drops any fraction before doubling.
                double requiredMb = mContentObject.getFilesize() * 1000000;
                long required_space = ((long) requiredMb) * 2;


                Log.i(TAG, "Free space available: " + OtherUtils.bytesToHuman(available_space) + " Space required: " + OtherUtils.bytesToHuman(required_space));

                if (available_space < required_space) {
                    Utils.sendError(this, getString(R.string.preview_download_error_3, OtherUtils.bytesToHuman(available_space), OtherUtils.bytesToHuman(required_space)), getString(R.string.preview_download_error));
                    return;
                }

                Log.i(TAG, "Checking free space: OK");

            }


            Log.i(TAG, "Start background task with url: " + DATA_PATH + SERVER_FILENAME);
            // Set before the service starts so that an earlier confirmed abort does not carry over
            // into this download.
            InstallService.shouldContinue = true;
            Intent mServiceIntent = new Intent(this, InstallService.class);
            mServiceIntent.setAction(Utils.DOWNLOAD_ACTION);
            mServiceIntent.putExtra("receiver", new MyResultReceiver(new Handler()));
            // The full URL is the data server base, the type's data folder and the server file
            // name; the download lands in TMP_PATH under the same server file name.
            mServiceIntent.putExtra("url", GlobalParams.getInstance().getDataURL() + DATA_PATH + SERVER_FILENAME);
            mServiceIntent.putExtra("path", TMP_PATH + SERVER_FILENAME);
            mServiceIntent.putExtra("name", mContentObject.getName());


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mServiceIntent);
            }
            else {
                startService(mServiceIntent);
            }

            // Shows an interstitial only if AdManager has one ready; the download is already
            // running whatever happens here.
            InterstitialAd iAd = AdManager.getAd();
            if (iAd != null) iAd.show(PreviewActivity.this);

            textProgressOne.setText(getString(R.string.preview_downloading));
            textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The button stays unclickable until the receiver reports RESULT_CODE_DOWNLOAD_ERROR,
            // RESULT_CODE_INSTALL_DONE, or RESULT_CODE_INSTALL_ERROR while shouldContinue is still
            // set.
            buttonOne.setClickable(false);

        }

    }


    /**
     * Toggles this item's favourite state and syncs the likes counter on the server. Favourites
     * are kept as one string of ids each followed by a comma. Liking appends "id,", and unliking
     * replaces ",id," with a single comma. Example: ",12,34," liked with 56 becomes ",12,34,56,",
     * and unliking 12 then gives ",34,56,". The local state and icon change at once, whatever the
     * server replies.
     */
    private void updateFab()
    {

        String item = mContentObject.getRemoteId() + ",";
        String stored = LocalPreferences.loadFavArray(this);


        if (isLiked) {
            isLiked = false;
            String itemInfo = "," + item;
            stored = stored.replace(itemInfo, ",");
            LocalPreferences.saveFavArray(this, stored);
            myFab.setImageResource(R.drawable.ic_favorite_empty);
            Log.i(TAG, "UnLiked!");
            Log.i(TAG, "Removed Item " + stored);

        }
        else {
            isLiked = true;
            stored += item;
            LocalPreferences.saveFavArray(this, stored);
            myFab.setImageResource(R.drawable.ic_favorite);
            Log.i(TAG, "Liked!");
            Log.i(TAG, "Added Item " + stored);
        }

        // The server adds or removes one like depending on the new state. On success the returned
        // body is parsed as an integer and shown with Utils.withSuffix; a failed call is only
        // logged and the local favourite change stays.
        String action = isLiked?"add":"del";
        Call<String> call = GlobalParams.getInstance().getApiService().changeCounter(Utils.PACKS_STRING[TYPE.getValue()], mContentObject.getRemoteId(), "likes", action);
        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.i(TAG, "Update likes counter done! New value is: " + response.body());
                        ((TextView) findViewById(R.id.likesCounter)).setText(Utils.withSuffix(Integer.parseInt(response.body())));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable)
            {
                Log.i(TAG, "Unable to post likes counter to API!");
            }
        });
    }

    /**
     * Requests storage write permission if it has not been granted; the answer arrives in
     * onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "SameParameterValue"})
    public void check_permissions()
    {

        if (checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }

    }

    /**
     * Always returns 1000; no stored value is read here.
     */
    public int loadNewAppCount()
    {
        return 1000;
    }


    /**
     * While a download is running, leaving needs confirmation through an abort dialog; in every
     * other state the screen closes at once.
     */
    @Override
    public void onBackPressed()
    {
        if (contentStatus == Utils.ContentStatus.DOWNLOADING) {

            Alerts.showAbortWarning(this, new Alerts.OnDialogConfirm()
            {
                @Override
                public void onResult()
                {
                    // Clears the flag shared with InstallService before closing. The install error
                    // result checks this flag to tell an abort from a real install error.
                    InstallService.shouldContinue = false;
                    finishThis();
                }
            });


        }
        else {

            finishThis();
        }
    }

    /**
     * Builds the screen. Content data must be loaded before anything that reads mContentObject,
     * and TYPE must be set before the path fields are derived from the Utils tables. The listeners
     * and image loading are set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        get_data(savedInstanceState);
        // get_data finished the activity because no content was given, so nothing below may run.
        if (isFinishing()) return;

        // Text details are only filled in when the item has a remote id; the buttons, paths and
        // images below are set up in either case.
        if (mContentObject.getRemoteId() != null) {

            ((TextView) findViewById(R.id.tittle)).setText(mContentObject.getName());
            ((TextView) findViewById(R.id.description)).setText(
                    mContentObject.getDescription().length() > 0 && mContentObject.getDescription().charAt(0) == '<' ? OtherUtils.htmlToString(mContentObject.getDescription()) : mContentObject.getDescription()
            );
            ((TextView) findViewById(R.id.fileSize)).setText(String.format(Locale.getDefault(), "%.1f Mb", mContentObject.getFilesize()));


            ((TextView) findViewById(R.id.downloadsCounter)).setText(Utils.withSuffix(mContentObject.getInstalls()));
            ((TextView) findViewById(R.id.likesCounter)).setText(Utils.withSuffix(mContentObject.getLikes()));

            // A missing or zero supported version hides the version label instead of showing a
            // version.
            if (mContentObject.getSupport_version() == null || mContentObject.getSupport_version() == 0) {
                findViewById(R.id.supportVersion).setVisibility(View.GONE);
            }
            else {
                ((TextView) findViewById(R.id.supportVersion)).setText(String.format(
                        Locale.US, "%s +", Utils.MCPE_versionIntToString(mContentObject.getSupport_version())));
            }

        }

        viewPager = findViewById(R.id.viewPager);
        progressOne = findViewById(R.id.progress_one);
        buttonOne = findViewById(R.id.progress_one_layout);
        buttonTwo = findViewById(R.id.progress_two_layout);
        myFab = findViewById(R.id.fab);
        textProgressOne = findViewById(R.id.textProgress_one);
        // An item counts as liked when its id appears with a comma on each side in the favourites
        // string; this is the same format updateFab writes, so an id at the very start without a
        // leading comma would not match.
        String item = mContentObject.getRemoteId() + ",";
        String stored = LocalPreferences.loadFavArray(this);
        Log.i(TAG, "Fav_array_first_load: " + stored);
        if (stored.matches(".*," + item + ".*")) {
            isLiked = true;
            myFab.setImageResource(R.drawable.ic_favorite);
        }
        else {
            isLiked = false;
            myFab.setImageResource(R.drawable.ic_favorite_empty);
        }

        // These tables are indexed by TYPE.getValue(). Example with pack 3 and position 7:
        // SERVER_FILENAME is "3_7" plus the type's server extension, and LOCAL_FILENAME is the
        // type's pack string followed by "_3_7".
        IMG_PATH = Utils.IMAGE_PATH[TYPE.getValue()];
        DATA_PATH = Utils.DATA_PATH[TYPE.getValue()];
        SERVER_FILENAME = mContentObject.getPack() + "_" + mContentObject.getPosition() + Utils.EXTENSION[TYPE.getValue()];
        LOCAL_FILENAME = Utils.PACKS_STRING[TYPE.getValue()] + "_" + mContentObject.getPack() + "_" + mContentObject.getPosition();
        // The temp folder is split by pack string under the shared games folder on external
        // storage; the worlds folder is the same for every type.
        TMP_PATH = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/tmp/" + Utils.PACKS_STRING[TYPE.getValue()] + "/";
        MAP_PATH = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds/";


        Log.i(TAG, "FILENAME: " + SERVER_FILENAME);
        Log.i(TAG, "TMP_PATH: " + TMP_PATH);


//====================================================================================//
//                                  Set OnClickListeners                              //
//====================================================================================//

        myFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateFab();

            }
        });

        buttonOne.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                Log.i(TAG, "Download clicked!");

                // Records that this button started the attempt, so a permission grant replays this
                // button and not the reinstall one.
                resumeFrom = ResumeFrom.DOWNLOAD;

                if (contentStatus == Utils.ContentStatus.DOWNLOADED) {
                    Log.i(TAG, "File downloaded, installing...");
                    textProgressOne.setText(getString(R.string.preview_installing));
                    textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    startInstallTask();

                }
                else if (contentStatus == Utils.ContentStatus.INSTALLED) {
                    Log.i(TAG, "File installed, perform to open Minecraft...");
                    try {
                        // From MCPE version 1007 the processed file is handed to the game as an
                        // "import" request; older versions just open the game. Any failure is
                        // reported with the exception text.
                        if (GlobalParams.getInstance().getMcpeVersion() >= 1007) {
                            Log.i(TAG, "Intent to MCPE: " + TMP_PATH + LOCAL_FILENAME + Utils.EXTENSION_LOCAL[TYPE.getValue()]);
                            Utils.MCPE_openContent(PreviewActivity.this, "import", Uri.parse(TMP_PATH + LOCAL_FILENAME + Utils.EXTENSION_LOCAL[TYPE.getValue()]));
                        }
                        else {
                            openMCPE();
                        }
                    }
                    catch (Exception e) {
                        Utils.sendError(PreviewActivity.this, e.toString(), getString(R.string.preview_play_error));
                        e.printStackTrace();
                    }
                }
                else {
                    // Gets a fresh copy of the installed game version before downloading. Version
                    // 0 is treated as the game being absent and a version below the item's
                    // supported version as too old. In both cases a dialog is shown and the
                    // download starts only on confirmation; otherwise it starts directly.
                    int mcpe_version = GlobalParams.getInstance().getUpdatedMcpeVersion(PreviewActivity.this);
                    Log.i(TAG, "Versions compare. Local: " + mcpe_version + " Map require: " + mContentObject.getSupport_version() );

                    if (mcpe_version == 0) {
                        Alerts.showNoMcpeError(PreviewActivity.this, new Alerts.OnDialogConfirm()
                        {
                            @Override
                            public void onResult()
                            {
                                startNewDownload();
                            }
                        });

                    }
                    else if (mContentObject.getSupport_version() != null && mcpe_version < mContentObject.getSupport_version()) {
                        Alerts.showVersionWarning(PreviewActivity.this, new Alerts.OnDialogConfirm()
                        {
                            @Override
                            public void onResult()
                            {
                                startNewDownload();
                            }
                        }, mcpe_version, mContentObject.getSupport_version());

                    }
                    else {
                        startNewDownload();
                    }

                    // Runs right after the branches above, so the storage prompt can show
                    // alongside a confirmation dialog or a started download; it only applies when
                    // the storage location check fails and the game version is 1007 or lower.
                    if (!StorageLocation.check_location() && GlobalParams.getInstance().getMcpeVersion() <= 1007) {
                        Alerts.showStorageAlert(PreviewActivity.this, new Alerts.OnDialogResult()
                        {
                            @Override
                            public void onOkResult()
                            {
                                StorageLocation.set_location();
                            }

                            @Override
                            public void onCancelResult()
                            {

                            }
                        });

                    }

                }
            }
        });

        // Reinstalls: deletes the installed world folder and the processed temp file, hides itself
        // and resets the status to IDLE so that startNewDownload starts from scratch. resumeFrom
        // is set first so a permission grant replays this button and not the main one.
        buttonTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resumeFrom = ResumeFrom.REINSTALL;
                File folderContent = new File(MAP_PATH + LOCAL_FILENAME);
                deleteFile(folderContent);
                File contentFile = new File(TMP_PATH + LOCAL_FILENAME + Utils.EXTENSION_LOCAL[TYPE.getValue()]);
                deleteFile(contentFile);
                buttonTwo.setVisibility(View.GONE);

                contentStatus = Utils.ContentStatus.IDLE;
                startNewDownload();

            }
        });



        // Opens the help dialog; it cannot be dismissed by tapping outside it.
        findViewById(R.id.button_help_bottom).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getSupportFragmentManager();
                CustomDialog customDialog = new CustomDialog(PreviewActivity.this, PreviewActivity.this, fm);
                customDialog.setCancelable(false);
                customDialog.show();
            }
        });

        // Placeholder first image so the pager shows something before loadImages finishes;
        // loadImages removes this entry at index 0.
        imageSet.add(GlobalParams.getInstance().getDataURL() + IMG_PATH + mContentObject.getPack() + "_" + mContentObject.getPosition() + "_" + 0 + ".jpg");

        viewPagerAdapter = new PreviewImagePageAdapter(getApplicationContext(), imageSet);
        viewPager.setAdapter(viewPagerAdapter);


        // Runs after the adapter is set, since the posted UI work calls notifyDataSetChanged on it
        // and adds a listener to viewPager.
        loadImages();




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_preveiw, menu);
        return true;
    }

    /**
     * Handles the help item and the toolbar up arrow; up follows the same abort confirmation rule
     * as onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId()) {

            case R.id.menu_help:
                FragmentManager fm = getSupportFragmentManager();
                CustomDialog customDialog = new CustomDialog(this, this, fm);
                customDialog.setCancelable(false);
                customDialog.show();
                return true;

            case android.R.id.home:
                if (contentStatus == Utils.ContentStatus.DOWNLOADING) {

                    Alerts.showAbortWarning(this, new Alerts.OnDialogConfirm()
                    {
                        @Override
                        public void onResult()
                        {
                            // Clearing the flag before closing lets the service's install error
                            // result be recognised as an abort by the receiver.
                            InstallService.shouldContinue = false;
                            finishThis();
                        }
                    });


                }
                else {
                    finishThis();
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replays the button given by resumeFrom when the storage permission is granted, so the
     * interrupted download or reinstall continues without a second tap. A denial only shows a
     * toast. Results with any count other than exactly one entry are ignored, and any exception is
     * logged instead of thrown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        try {
            switch (requestCode) {

                case REQUEST_CODE_ASK_PERMISSIONS:
                    if (grantResults.length == 1) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG, "Permissions granted!");
                            if (resumeFrom == ResumeFrom.REINSTALL)
                                buttonTwo.performClick();
                            else
                                buttonOne.performClick();

                        }
                        else {
                            try {
                                Toast.makeText(this, "WRITE_Denied", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e) {
                                Log.i(TAG, "Error while making toast");
                            }

                        }
                    }
                    break;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Error while request permissions");
        }
    }

    /**
     * Refreshes the main button on every return to the screen, so a file installed or removed
     * meanwhile is shown correctly.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        refreshButton();

    }

    /**
     * Saves the content and its type value so get_data can restore them when there are no intent
     * extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);
        outState.putSerializable("content", mContentObject);
        outState.putInt("type", TYPE.getValue());


    }

    /**
     * Stores the given count in the private new_app_count preferences file under the same key.
     */
    public void saveNewAppCount(int new_app_count)
    {
        getSharedPreferences("new_app_count", Context.MODE_PRIVATE).edit().putInt("new_app_count", new_app_count).apply();
    }

    /**
     * Which button a permission grant should replay: DOWNLOAD for the main button, REINSTALL for
     * the reinstall button.
     */
    enum ResumeFrom
    {DOWNLOAD, REINSTALL}

    /**
     * Receives InstallService results through the Handler it was built with, which in this
     * activity is always created on the main thread, so the UI updates here run on the UI thread.
     * Each result code moves contentStatus to the matching stage.
     */
    class MyResultReceiver extends ResultReceiver
    {
        MyResultReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // A finished download moves straight into installation without any user action.
                case Utils.RESULT_CODE_DOWNLOAD_DONE:
                    contentStatus = Utils.ContentStatus.DOWNLOADED;
                    Log.i(TAG, "DOWNLOAD is: DONE");


                    startInstallTask();


                    break;

                case Utils.RESULT_CODE_DOWNLOADING:

                    contentStatus = Utils.ContentStatus.DOWNLOADING;
                    // Progress arrives as a string and is parsed as a float for the bar; a result
                    // with no progress string leaves the bar unchanged.
                    String progress_download = resultData.getString("progress_download");
                    if (progress_download != null) {
                        progressOne.setProgress(Float.parseFloat(progress_download));
                    }

                    break;

                // Returns to the idle state with the install label, download icon and empty bar,
                // and makes the main button clickable again.
                case Utils.RESULT_CODE_DOWNLOAD_ERROR:
                    contentStatus = Utils.ContentStatus.IDLE;
                    Utils.sendError(PreviewActivity.this, getString(R.string.preview_download_error_1), getString(R.string.preview_download_error));
                    buttonOne.setClickable(true);
                    textProgressOne.setText(getString(R.string.preview_install));
                    textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_download, 0);
                    progressOne.setProgress(0);
                    Log.i(TAG, "DOWNLOAD error! " + resultData.getString("download_error"));
                    break;

                // Only resets the status; the button text and the clickable flag are left as they
                // are.
                case Utils.RESULT_CODE_DOWNLOAD_ABORT:
                    contentStatus = Utils.ContentStatus.IDLE;
                    Log.i(TAG, "DOWNLOAD is: ABORTED");
                    break;

                case Utils.RESULT_CODE_INSTALLING:
                    contentStatus = Utils.ContentStatus.INSTALLING;
                    break;

                // The installed state shows Play with a full bar and re-enables the main button.
                // The server installs counter is then raised by one, and its returned value is
                // shown if the call succeeds.
                case Utils.RESULT_CODE_INSTALL_DONE:

                    Log.i(TAG, "INSTALL is: DONE");

                    contentStatus = Utils.ContentStatus.INSTALLED;

                    buttonOne.setClickable(true);
                    progressOne.setProgress(100);

                    try {
                        textProgressOne.setText(getString(R.string.preview_play));
                        textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    catch (Exception e) {
                        Log.i("ErrorLog", e.toString());
                    }

                    Call<String> call = GlobalParams.getInstance().getApiService().changeCounter(Utils.PACKS_STRING[TYPE.getValue()], mContentObject.getRemoteId(), "installs", "add");
                    call.enqueue(new Callback<String>()
                    {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response)
                        {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    Log.i(TAG, "Update install counter done! New value is: " + response.body());
                                    ((TextView) findViewById(R.id.downloadsCounter)).setText(Utils.withSuffix(Integer.parseInt(response.body())));

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable)
                        {
                            Log.i(TAG, "Unable to post install counter to API!");
                        }
                    });
                    break;


                case Utils.RESULT_CODE_INSTALL_ERROR:
                    // With shouldContinue still true this is a real install error: it is reported,
                    // the button is reset and the partly filled world folder is emptied. With the
                    // flag cleared by a confirmed abort no error is shown. The status returns to
                    // IDLE in both cases.
                    if (InstallService.shouldContinue) {
                        Utils.sendError(PreviewActivity.this, resultData.getString("install_error"), getString(R.string.preview_install_error));
                        Log.i(TAG, "INSTALL error! " + resultData.getString("install_error"));
                        buttonOne.setClickable(true);
                        textProgressOne.setText(getString(R.string.preview_install));
                        textProgressOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_download, 0);
                        progressOne.setProgress(0);
                        File helpMapFolder = new File(MAP_PATH + LOCAL_FILENAME);

                        try {
                            // cleanDirectory empties the world folder but keeps the folder itself;
                            // a failure, such as the folder not existing, is only logged.
                            FileUtils.cleanDirectory(helpMapFolder);
                            Log.i(TAG, "Map_folder_Cleared");
                        }
                        catch (Exception e) {
                            Log.i("ErrorLog", e.toString());
                        }
                    }
                    contentStatus = Utils.ContentStatus.IDLE;

                    break;


            }
        }
    }

}
