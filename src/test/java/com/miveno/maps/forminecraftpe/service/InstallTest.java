/*
 * Robolectric tests of downloading and installing a world. A click in the preview starts
 * InstallService; the tests run it synchronously from the recorded intent, and the preview's
 * result receiver then updates the button. They check both install targets: the .mcworld handed to
 * a newer game and the folder unzipped for an older one, with LastPlayed rewritten to the install
 * time. Other tests cover the dialogs that hold a download before it starts, too little space,
 * aborting on back, reinstalling, and an archive whose entry path leaves the target folder. Every
 * test starts with write permission and ample reported free space.
 */
package com.miveno.maps.forminecraftpe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.appcompat.app.AlertDialog;

import com.miveno.maps.forminecraftpe.AppTestBase;
import com.miveno.maps.forminecraftpe.PreviewActivity;
import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.data.util.StorageLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.zeroturnaround.zip.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nbt.CompoundTag;
import nbt.Tag;
import nbt.stream.NBTInputStream;

public class InstallTest extends AppTestBase {

    /**
     * Game data root on external storage; worlds land under it in tmp/maps or minecraftWorlds.
     */
    private final File games = new File(Environment.getExternalStorageDirectory(), "games/com.mojang");

    @Before
    public void storageWithRoom() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each count is 100000 blocks, far above any world here, so only the space test trips the
        // size check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Runs the service on the intent the preview started, and delivers what it reports.
     */
    private static void runNextService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        // onHandleIntent runs on the test thread, so the work is done when it returns; idling then
        // delivers results posted to the main looper.
        Robolectric.setupService(InstallService.class).onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * LastPlayed of a level.dat, in seconds.
     */
    private static long lastPlayed(byte[] levelDat) throws Exception {
        // A Bedrock level.dat starts with an 8-byte header (format version and length) before the
        // NBT, so reading begins at offset 8.
        ByteArrayInputStream in = new ByteArrayInputStream(levelDat, 8, levelDat.length - 8);
        for (Tag tag : ((CompoundTag) new NBTInputStream(in, false, true).readTag()).getValue()) {
            if (tag.getName().equals("LastPlayed")) return (long) tag.getValue();
        }
        // A level.dat without the tag fails the test.
        throw new AssertionError("no LastPlayed");
    }

    @Test
    public void newGameGetsTheWorldAsMcworldWithLastPlayedNow() throws Exception {
        installGame("1.16.40");
        // The time is in seconds to match LastPlayed, and it is taken before the install, so any
        // stamp written during the install passes.
        long start = System.currentTimeMillis() / 1000;
        int installs = server.counter(101, "installs");
        PreviewActivity preview = preview(101);

        preview.findViewById(R.id.progress_one_layout).performClick();
        // The first run is the download; the second is the install service the preview starts once
        // the download reports back.
        runNextService();
        runNextService();

        File world = new File(games, "tmp/maps/maps_0_1.mcworld");
        // For a newer game the world stays zipped, and the level.dat inside it carries the new
        // LastPlayed.
        assertTrue(lastPlayed(ZipUtil.unpackEntry(world, "level.dat")) >= start);
        assertEquals(app().getString(R.string.preview_play), text(preview, R.id.textProgress_one));
        // The server's install count is raised after the install, asynchronously.
        waitFor(() -> server.counter(101, "installs") == installs + 1);

        // a world packed in its folder is handed on as it came
        preview(201).findViewById(R.id.progress_one_layout).performClick();
        runNextService();
        runNextService();
        File inFolder = new File(games, "tmp/maps/maps_1_1.mcworld");
        assertTrue(ZipUtil.containsEntry(inFolder, "Block Jump/level.dat"));
        assertFalse(ZipUtil.containsEntry(inFolder, "level.dat"));
    }

    @Test
    public void oldGameGetsTheWorldUnzippedAndTheStorageSetToExternal() throws Exception {
        installGame("1.2.13");
        long start = System.currentTimeMillis() / 1000;
        PreviewActivity preview = preview(102);

        preview.findViewById(R.id.progress_one_layout).performClick();
        // An older game asks first, and confirming sets storage to external before the download
        // starts.
        confirm(ShadowDialog.getLatestDialog());
        assertEquals(StorageLocation.Storage.EXTERNAL, StorageLocation.get_location());
        runNextService();
        runNextService();

        // For the older game, the world is unpacked into a folder named after it, with level.dat
        // stamped and levelname.txt written.
        File levelDat = new File(games, "minecraftWorlds/maps_0_2/level.dat");
        assertTrue(lastPlayed(java.nio.file.Files.readAllBytes(levelDat.toPath())) >= start);
        assertTrue(new File(games, "minecraftWorlds/maps_0_2/levelname.txt").exists());
        assertEquals(app().getString(R.string.preview_play), text(preview, R.id.textProgress_one));
    }

    @Test
    public void gameChecksAskBeforeTheDownload() throws Exception {
        installGame("1.16.40");
        PreviewActivity newer = preview(103);
        newer.findViewById(R.id.progress_one_layout).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Item 103 needs 1.19 while 1.16 is installed; the warning names both versions and holds
        // the download until confirmed.
        assertEquals(app().getString(R.string.preview_version_text, "1.16", "1.19"), message(warning));
        assertNull(shadowOf(app()).peekNextStartedService());
        confirm(warning);
        assertEquals(Utils.DOWNLOAD_ACTION, shadowOf(app()).getNextStartedService().getAction());

        // Without a game installed, the no-game notice is the second-latest dialog shown, so it is
        // picked from the shown list.
        installGame(null);
        PreviewActivity noGame = preview(104);
        noGame.findViewById(R.id.progress_one_layout).performClick();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog noMcpe = dialogs.get(dialogs.size() - 2);
        assertEquals(app().getString(R.string.preview_no_mcpe_text), message(noMcpe));
        assertNull(shadowOf(app()).peekNextStartedService());
        confirm(noMcpe);
        assertEquals(Utils.DOWNLOAD_ACTION, shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void tooLittleSpaceShowsBothSizes() throws Exception {
        // ShadowStatFs uses 4096-byte blocks, so 10 available blocks make 40960 bytes, shown as
        // 41.0 kB against the 200.0 kB the item needs; no service starts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        installGame("1.16.40");
        preview(101).findViewById(R.id.progress_one_layout).performClick();
        assertEquals(app().getString(R.string.preview_download_error_3, "41.0 kB", "200.0 kB"),
                message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    @Test
    public void backDuringADownloadAsksAndAbortsIt() throws Exception {
        installGame("1.16.40");
        PreviewActivity preview = preview(101);
        preview.findViewById(R.id.progress_one_layout).performClick();
        Intent download = shadowOf(app()).getNextStartedService();
        // A progress report through the intent's receiver puts the preview in its downloading
        // state, so back asks before leaving.
        Bundle progress = new Bundle();
        progress.putString("progress_download", "10.0");
        ((ResultReceiver) download.getParcelableExtra("receiver")).send(Utils.RESULT_CODE_DOWNLOADING, progress);
        shadowOf(Looper.getMainLooper()).idle();

        preview.onBackPressed();
        assertFalse(preview.isFinishing());
        confirm(ShadowDialog.getLatestDialog());
        assertTrue(preview.isFinishing());
        // Running the download after the abort must leave nothing at its target path.
        Robolectric.setupService(InstallService.class).onHandleIntent(download);
        assertFalse(new File(download.getStringExtra(InstallService.PATH)).exists());
    }

    @Test
    public void reinstallDeletesTheWorldAndDownloadsAgain() throws Exception {
        installGame("1.2.13");
        File file = new File(games, "tmp/maps/maps_0_2.mcworld");
        File world = new File(games, "minecraftWorlds/maps_0_2");
        assertTrue(world.mkdirs() && file.getParentFile().mkdirs() && file.createNewFile());
        PreviewActivity preview = preview(102);

        // The second button removes both the zipped copy and the unpacked folder, then downloads
        // anew.
        preview.findViewById(R.id.progress_two_layout).performClick();
        assertFalse(file.exists() || world.exists());
        assertEquals(Utils.DOWNLOAD_ACTION, shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void archiveWithAnEntryLeavingItsFolderIsRefused() throws Exception {
        File tmp = new File(app().getFilesDir(), "tmp/");
        File worlds = new File(app().getFilesDir(), "worlds/");
        tmp.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tmp, "0_9.mcworld")))) {
            zip.putNextEntry(new ZipEntry("level.dat"));
            // This entry name climbs two folders up, so extracting it as named would land outside
            // the worlds folder.
            zip.putNextEntry(new ZipEntry("../../evil.txt"));
        }
        int[] result = new int[1];
        Intent install = new Intent(Utils.INSTALL_ACTION)
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        result[0] = resultCode;
                    }
                })
                .putExtra("version", 1002).putExtra("tmp_path", tmp.getPath() + "/").putExtra("map_path", worlds.getPath() + "/")
                .putExtra("filename", "0_9.mcworld").putExtra("new_filename", "maps_0_9.mcworld").putExtra("local_filename", "maps_0_9");
        Robolectric.setupService(InstallService.class).onHandleIntent(install);

        // The install must fail as a whole: no world folder is left and no file is written outside
        // it.
        assertEquals(Utils.RESULT_CODE_INSTALL_ERROR, result[0]);
        assertFalse(new File(worlds, "maps_0_9").exists());
        assertFalse(new File(app().getFilesDir(), "evil.txt").exists());
    }
}
