/*
 * Runs queued download and install requests on the IntentService worker thread, one intent at a
 * time. onHandleIntent first takes the ResultReceiver from the intent's "receiver" extra and then
 * dispatches on the action. A download action streams a URL into a file while posting progress. An
 * install action renames a downloaded file and either extracts it into a map folder or leaves it
 * as an archive, and in both cases refreshes the LastPlayed value in level.dat through TimeUpdater
 * when the world has one. Every outcome goes back through that receiver with the Utils result
 * codes, the static shouldContinue flag lets other code stop a running download, and onCreate
 * moves the service into the foreground before any intent is handled.
 */
package com.miveno.maps.forminecraftpe.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miveno.maps.forminecraftpe.R;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLException;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public class InstallService extends IntentService {

    /**
     * Intent extra keys: PATH and URL are read for the download action, and the underscore keys
     * are read for the install action.
     */
    public static final String PATH = "path";
    public static final String URL = "url";
    private final String TAG = "InstallService";

    public static final String _NEW_FILENAME = "new_filename";
    public static final String _FILENAME = "filename";
    public static final String _TMP_PATH = "tmp_path";
    public static final String _MAP_PATH = "map_path";
    public static final String _VERSION = "version";
    public static final String _LOCAL_NAME = "local_filename";

    /**
     * download reads this once per 1024-byte chunk; when it is false the loop stops, the partial
     * file is deleted and RESULT_CODE_DOWNLOAD_ABORT is sent. Because it is static and volatile, a
     * value written from another thread is seen by the worker thread.
     */
    public static volatile boolean shouldContinue = true;


    public InstallService() {
        super("InstallService");
    }

    /**
     * Set at the start of each onHandleIntent call; every helper below sends its results through
     * it, so they may only run after that assignment.
     */
    ResultReceiver resultReceiver;

    /**
     * Used only as the read timeout, in milliseconds; a read that stalls longer raises
     * SocketTimeoutException, which is reported with the localized error text.
     */
    private static final int CONNECTION_TIMEOUT = 5000;

    private void download(String downloadUrl, String path) {
        //connection to server
        HttpURLConnection.setFollowRedirects(true);
        URL url = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream targetStream = null;
        long total = 0;
        Bundle resultData = new Bundle();

        try {
            url = new URL(downloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
            // getResponseCode opens the connection and waits for the status line, so the request
            // has already been sent before the body stream is asked for.
            Log.i(TAG, "HTTP: " + urlConnection.getResponseCode() + " For URL: " + downloadUrl + " TO: " + urlConnection.getReadTimeout());

            inputStream = urlConnection.getInputStream();

            targetStream = new FileOutputStream(path);

            // Used only as the denominator of the progress value below.
            int fileLength = urlConnection.getContentLength();

            byte[] buffer = new byte[1024];
            int _count;

            while ((_count = inputStream.read(buffer)) != -1) {
                if(!shouldContinue)
                    break;
                total += _count;
                targetStream.write(buffer, 0, _count);
                // Progress is a percentage string: 512 bytes read of a 2048-byte body gives
                // "25.0". The same Bundle is reused, so the final done or abort message still
                // carries the last progress_download value.
                resultData.putString("progress_download", "" + (float) total / (float) fileLength * 100);
                resultReceiver.send(Utils.RESULT_CODE_DOWNLOADING, resultData);

            }

            targetStream.flush();
            if (!shouldContinue) {//if loading was aborted, remove the partial file
                Log.i(TAG, "CleanUP after force abort: " + path);
                FileUtils.deleteQuietly(new File(path));
                resultData.putString("progress_done", "download_abort");
                resultReceiver.send(Utils.RESULT_CODE_DOWNLOAD_ABORT, resultData);
                Log.i(TAG, "Download aborted!");
            } else {
                resultData.putString("progress_done", "download_done");
                resultReceiver.send(Utils.RESULT_CODE_DOWNLOAD_DONE, resultData);
                Log.i(TAG, "Download done!");
            }


        } catch (SSLException | SocketTimeoutException e){
            downloadError(resultData, getString(R.string.preview_download_error_2));

        } catch (Exception e) {
            e.printStackTrace();
            downloadError(resultData,"Error while loading!  " + e.toString());

        } finally {

            // Each resource is closed in its own try, so a failure while closing one still lets
            // the others close.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e0) {
                e0.printStackTrace();
            }
            try {
                if (targetStream != null)
                    targetStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (urlConnection != null)
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
        }
    }

    /**
     * Both error helpers put the message under their own key and send it with the matching result
     * code; callers pass the Bundle they already used, so any earlier keys travel along.
     */
    private void downloadError(Bundle resultData, String message) {
        resultData.putString("download_error", message);
        resultReceiver.send(Utils.RESULT_CODE_DOWNLOAD_ERROR, resultData);
        Log.i(TAG, "Download error! " + message);
    }

    private void installError(Bundle resultData, String message) {
        resultData.putString("install_error", message);
        resultReceiver.send(Utils.RESULT_CODE_INSTALL_ERROR, resultData);
        Log.i(TAG, "Install error! " + message);
    }

    /**
     * Installs by extraction: renames filename to new_filename inside tmp_path, unzips the result
     * into map_path + local_filename, then refreshes level.dat in the extracted folder. The rename
     * result is only logged, so extraction goes ahead on new_filename even when the rename did not
     * happen. tmp_path and map_path are joined to names by plain string concatenation, so they
     * must end with a separator for those paths to match the ones built with File(parent, child).
     */
    private void install_map_default(String tmp_path, String map_path, String filename, String new_filename, String local_filename) {
        File newFilename;
        File from;
        File to;

        Bundle resultData = new Bundle();

        try {
            from = new File(tmp_path, filename);
            to = new File(tmp_path, new_filename);
            if (from.exists()) {

                Log.i(TAG, "File_renamed_to: " + new_filename + " " + from.renameTo(to));

                Log.i(TAG, "Unzip_from: " + tmp_path + new_filename);
                Log.i(TAG, "Unzip_to: " + map_path + local_filename);
                // Every entry is checked before anything is extracted; an entry that would land
                // outside the destination throws, the outer catch turns that into an install
                // error, and the map folder is left untouched.
                checkEntries(new File(tmp_path + new_filename), new File(map_path + local_filename + "/"));
                ZipArchive.unzip(tmp_path + new_filename, map_path + local_filename + "/", "");

                newFilename = new File(map_path + local_filename, "level.dat");

                if(newFilename.exists()) {
                    try {
                        Log.i(TAG, "LEVEL.dat exist! Path: " + newFilename);
                        // A failure while updating level.dat is only logged, and the install is
                        // still reported as done.
                        TimeUpdater.LevelFile(newFilename);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                resultData.putString("install_done", "Install done!");
                resultReceiver.send(Utils.RESULT_CODE_INSTALL_DONE, resultData);
                Log.i(TAG, "Install done!");

            } else {
                installError(resultData, "File not loaded or corrupted!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            installError(resultData, "Install error: " + e.toString());
        }
    }

    /**
     * Resolves each entry name against destDir in canonical form and rejects any entry that
     * escapes it. Example: with destDir /maps/w, the entry ../x resolves to /maps/x and is
     * rejected, while a/level.dat resolves under /maps/w/ and passes. The trailing separator in
     * base stops a sibling such as /maps/w2 from passing as a prefix match; an entry that resolves
     * to the directory itself is allowed.
     */
    private static void checkEntries(File archive, File destDir) throws IOException {
        String basePath = destDir.getCanonicalPath();
        String base = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zipFile = new ZipFile(archive);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(destDir, entry.getName()).getCanonicalPath();
                if (!target.equals(basePath) && !target.startsWith(base)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Installs without extraction: the downloaded archive is renamed in place and its level.dat
     * entry is rewritten through updateTime. Unlike the extraction path, a failed rename here is
     * an error. When filename is gone but new_filename already exists, the file counts as
     * installed and no time update is made.
     */
    private void install_map_intent(String tmp_path, String filename, String new_filename) {
        File from;
        File to;
        Bundle resultData = new Bundle();

        try {
            from = new File(tmp_path, filename);
            to = new File(tmp_path, new_filename);

            Log.i(TAG, "Checking exist: " + from);

            if (from.exists()) {

                if (!from.renameTo(to)) throw new IOException("Rename failed: " + to);
                Log.i(TAG, "File_renamed_to: " + new_filename);
                updateTime(to);
                resultData.putString("install_done", "Install done!");
                resultReceiver.send(Utils.RESULT_CODE_INSTALL_DONE, resultData);
                Log.i(TAG, "Install done!");

            } else {
                if (to.exists()) {
                    resultData.putString("install_done", "Install done!");
                    resultReceiver.send(Utils.RESULT_CODE_INSTALL_DONE, resultData);
                    Log.i(TAG, "Install done!");

                } else {
                    installError(resultData, "File not loaded or corrupted!");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            installError(resultData, "Install error: " + e.toString());
        }
    }

    /**
     * Builds a silent channel (IMPORTANCE_NONE, minimum priority) and starts the foreground state
     * with notification id 2; if building the notification throws, a blank Notification is used so
     * that startForeground is still called.
     */
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.miveno.maps.forminecraftpe.service";
        NotificationChannel notificationChannel =
                new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Install service", NotificationManager.IMPORTANCE_NONE);

        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification;

        try {

            notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_download)
                    .setContentTitle(getString(R.string.preview_downloading))
                    .setContentText("")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            startForeground(2, notification);

        } catch(Exception e) {
            e.printStackTrace();
            notification = new Notification();
            startForeground(2, notification);
        }



    }

    /**
     * Extracts level.dat into filesDir/tmp, sets its LastPlayed, and writes it back into the
     * archive. An earlier extracted copy is deleted first. If TimeUpdater throws, the archive
     * is left unchanged. All errors are only logged.
     */
    private void updateTime(File filePath) {
        long startTime;
        try {
            // The elapsed time is logged in whole seconds because of integer division: 2500 ms
            // logs as 2.
            startTime = System.currentTimeMillis();

            File tmpPath = new File(getFilesDir(), "tmp");
            File filePathUnZip = new File(tmpPath + File.separator + "level.dat");

            if (!tmpPath.exists()) {
                boolean result = tmpPath.mkdirs();
                Log.i(TAG, "Creating tmp folder in internal storage: " + result);
            }

            FileUtils.deleteQuietly(filePathUnZip);
            ZipUtil.unpackEntry(filePath, "level.dat", filePathUnZip);

            // If the archive has no level.dat entry, no file appears at filePathUnZip, this check
            // fails and the archive is not touched.
            if(filePathUnZip.exists()) {
                ZipEntrySource[] entries;
                try{
                    Log.i(TAG, "LEVEL.dat exist! Path: " + filePathUnZip);
                    TimeUpdater.LevelFile(filePathUnZip);
                    entries = new ZipEntrySource[] {
                            new FileSource("level.dat", filePathUnZip),
                    };
                } catch(Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Replaces the archive's level.dat entry with the updated copy and keeps all
                    // other entries.
                    ZipUtil.addOrReplaceEntries(filePath, entries);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "End time delta: " + (System.currentTimeMillis() - startTime) / 1000);
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {

            // Above API 26 the channel-based notification with id 2 is used; API 26 and older
            // start with a bare Notification and id 1. Any failure is logged, and the service then
            // goes on without foreground state.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else
                startForeground(1, new Notification());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //start download
        resultReceiver = intent.getParcelableExtra("receiver");
        String url = null;
        // An intent with no action is consumed without any result being sent.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Utils.DOWNLOAD_ACTION)) {
                Log.i(TAG, "Choosing URL... ");
                url = intent.getStringExtra(URL);

                Log.i(TAG, "Start_background_task_with_url: " + url);
                download(url, intent.getStringExtra(PATH));
                Log.i(TAG, "Start download action");
            }

            if (intent.getAction().equals(Utils.INSTALL_ACTION)) {
                // A missing version extra defaults to 0 and so selects the extraction path;
                // versions of 1007 and above take the rename-only path, where map_path and
                // local_filename go unused.
                int version = intent.getIntExtra(_VERSION, 0);
                String tmp_path = intent.getStringExtra(_TMP_PATH);
                String map_path = intent.getStringExtra(_MAP_PATH);
                String filename = intent.getStringExtra(_FILENAME);
                String new_filename = intent.getStringExtra(_NEW_FILENAME);
                String local_filename = intent.getStringExtra(_LOCAL_NAME);

                Log.i(TAG, "Start install action with version: " + version);

                if (version >= 1007) {
                    Log.i(TAG, "Installing map by intent");
                    install_map_intent(tmp_path, filename, new_filename);
                } else {
                    Log.i(TAG, "Installing map by file");
                    install_map_default(tmp_path, map_path, filename, new_filename, local_filename);
                }

            }
        }
    }
}
