/*
 * Robolectric tests of the item preview screen. Each test builds the activity for an item id
 * through the shared test base, then drives it by clicking its views. They check the shown text
 * and counters, the image slider, and the favourite toggle, which writes both the stored id list
 * and the server's likes. They also cover the play button for a newer and an older game, and the
 * help dialog. Results that arrive off the main thread are awaited with waitFor before asserting,
 * and the play tests install a game version and restart the app before opening the preview.
 */
package com.miveno.maps.forminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.fragments.CustomDialog;
import com.miveno.maps.forminecraftpe.fragments.WarningDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class PreviewActivityTest extends AppTestBase {

    @Test
    public void previewShowsTheItem() throws Exception {
        PreviewActivity preview = preview(101);
        assertEquals("Sky Castle", text(preview, R.id.tittle));
        assertEquals("A castle floating above the clouds.\n\nFind the three keys.", text(preview, R.id.description));
        assertEquals("0.1 Mb", text(preview, R.id.fileSize));
        assertEquals("15.3K", text(preview, R.id.likesCounter));
        assertEquals("2.5M", text(preview, R.id.downloadsCounter));
        assertEquals("1.16 +", text(preview, R.id.supportVersion));

        // Built without an item in its intent, the activity must finish itself and send the user
        // to the main screen instead.
        PreviewActivity nothing = Robolectric.buildActivity(PreviewActivity.class).create().get();
        assertTrue(nothing.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(nothing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sliderShowsTheImagesThatExistWithADotEach() throws Exception {
        PreviewActivity three = preview(101);
        LinearLayout dots = three.findViewById(R.id.SliderDots);
        // The dots are added asynchronously, so the test waits for the first one before counting;
        // item 101 has three images, which gives three dots and three pages.
        waitFor(() -> dots.getChildCount() > 0);
        assertEquals(3, dots.getChildCount());
        assertEquals(3, ((ViewPager) three.findViewById(R.id.viewPager)).getAdapter().getCount());

        // Item 103 has no images: the pager gets no pages, yet one dot is still added.
        PreviewActivity none = preview(103);
        LinearLayout noDots = none.findViewById(R.id.SliderDots);
        waitFor(() -> noDots.getChildCount() > 0);
        assertEquals(1, noDots.getChildCount());
        assertEquals(0, ((ViewPager) none.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void favouriteTogglesTheStoredIdsAndTheServersLikes() throws Exception {
        // 1102 is stored beside 102, so adding and removing 102 must match whole comma-delimited
        // ids, not substrings of them.
        LocalPreferences.saveFavArray(app(), ",4,1102,9,");
        int likes = server.counter(102, "likes");
        PreviewActivity preview = preview(102);

        // The first click appends 102 to the stored list and adds one like on the server; the
        // counter text changes only after the server answers, hence waitFor.
        preview.findViewById(R.id.fab).performClick();
        assertEquals(",4,1102,9,102,", LocalPreferences.loadFavArray(app()));
        waitFor(() -> text(preview, R.id.likesCounter).equals(String.valueOf(likes + 1)));
        assertEquals(likes + 1, server.counter(102, "likes"));

        // The second click removes 102 again, restoring the earlier list, and takes the like back
        // on the server.
        preview.findViewById(R.id.fab).performClick();
        assertEquals(",4,1102,9,", LocalPreferences.loadFavArray(app()));
        waitFor(() -> text(preview, R.id.likesCounter).equals(String.valueOf(likes)));
        assertEquals(likes, server.counter(102, "likes"));
    }

    private static File installed(String name) throws Exception {
        // This is where the preview finds an already downloaded world; createNewFile must return
        // true, so a file left over from an earlier run fails here.
        File file = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/tmp/maps/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void playHandsTheWorldToANewGameForImport() throws Exception {
        // With a 1.16.40 game and the world file present, the button reads play rather than
        // download.
        installGame("1.16.40");
        restartApp();
        File world = installed("maps_0_1.mcworld");
        PreviewActivity preview = preview(101);
        assertEquals(app().getString(R.string.preview_play), text(preview, R.id.textProgress_one));

        preview.findViewById(R.id.progress_one_layout).performClick();
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // A newer game gets the world through a view intent on the minecraft scheme that carries
        // the file's path.
        assertEquals("minecraft://?=import=" + world.getPath(), play.getDataString());
    }

    @Test
    public void playOpensAnOldGameAfterTheWarningUntilItIsHidden() throws Exception {
        installGame("1.2.13");
        restartApp();
        // Registering a launcher activity for the game package lets the launch resolve; without it
        // the test could not see the game being started.
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(game, launcher);
        installed("maps_0_2.mcworld");
        PreviewActivity preview = preview(102);

        preview.findViewById(R.id.progress_one_layout).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof WarningDialog);
        // The warning comes first, and nothing is launched until it is dismissed.
        assertNull(shadowOf(preview).peekNextStartedActivity());
        // Ticking the checkbox before OK stores that the warning should not appear again, which
        // the second click below relies on.
        warning.findViewById(R.id.checkbox).performClick();
        warning.findViewById(R.id.btn_ok).performClick();
        // The launch follows OK after a delay on the main looper, so the clock is moved on 200 ms
        // before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(game, shadowOf(preview).getNextStartedActivity().getComponent());

        // With the warning hidden, a second click launches straight away and no new dialog
        // appears.
        preview.findViewById(R.id.progress_one_layout).performClick();
        assertEquals(warning, ShadowDialog.getLatestDialog());
        assertEquals(game, shadowOf(preview).getNextStartedActivity().getComponent());
    }

    @Test
    public void helpDialogOpensFromTheMenuAndTheButtonAndCloses() throws Exception {
        PreviewActivity preview = preview(101);
        // The menu item and the bottom button must both open a help dialog, and its close button
        // dismisses it.
        shadowOf(preview).clickMenuItem(R.id.menu_help);
        Dialog fromMenu = ShadowDialog.getLatestDialog();
        assertTrue(fromMenu instanceof CustomDialog && fromMenu.isShowing());
        fromMenu.findViewById(R.id.btn_close).performClick();
        assertFalse(fromMenu.isShowing());

        preview.findViewById(R.id.button_help_bottom).performClick();
        Dialog fromButton = ShadowDialog.getLatestDialog();
        assertTrue(fromButton instanceof CustomDialog && fromButton.isShowing());
    }
}
