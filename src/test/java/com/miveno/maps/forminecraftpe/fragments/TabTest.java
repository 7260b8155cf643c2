/*
 * Robolectric tests of the main screen's first tab. The tab is a paged RecyclerView filled from
 * the test server's items and count endpoints and cached in the app database. Helpers find the
 * list through the page-0 AllBuildingsItem fragment, wait until it shows a given count with no
 * loading row, and scroll to a card so its view holder exists. Tests cover paging and caching,
 * card contents and the preview intent, reading the cache with a counter refresh, sort changes,
 * the game-version filter, and retries that end in an error text. The controller field keeps the
 * current activity so the next open can destroy it first.
 */
package com.miveno.maps.forminecraftpe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miveno.maps.forminecraftpe.AppTestBase;
import com.miveno.maps.forminecraftpe.MainActivity;
import com.miveno.maps.forminecraftpe.PreviewActivity;
import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.model.ContentObj;
import com.miveno.maps.forminecraftpe.data.util.Database;
import com.miveno.maps.forminecraftpe.service.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TabTest extends AppTestBase {

    /**
     * Request paths on the API host whose hit counts the tests compare before and after an action.
     */
    private static final String ITEMS = "bravo.content-host.example/api/items";
    private static final String COUNT = "bravo.content-host.example/api/count";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Returns null until the page-0 fragment has created its view, which the wait in waitForItems
     * allows for.
     */
    private RecyclerView list() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllBuildingsItem && f.getArguments().getInt(AllBuildingsItem.ARG_PAGE) == 0 && f.getView() != null) {
                return f.getView().findViewById(R.id.recycleView);
            }
        }
        return null;
    }

    /**
     * Opens the main screen and waits until the first tab shows count items, no loading row.
     */
    private RecyclerView openFirstTab(int count) {
        // Destroying the earlier activity ends its loads and retries, which would otherwise add to
        // server hit counts asserted later.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return waitForItems(count);
    }

    private RecyclerView waitForItems(int count) {
        waitFor(() -> {
            RecyclerView list = list();
            // View type 1 at the last position means the final row is an item, not a loading row;
            // with count 9 this checks position 8.
            return list != null && list.getAdapter().getItemCount() == count
                    && list.getAdapter().getItemViewType(count - 1) == 1;
        });
        return list();
    }

    private static View card(RecyclerView list, int position) {
        // Off-screen positions have no view holder until they are scrolled to and laid out, which
        // the idle does; without it itemView would be read from null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The short sleep gives background threads time to deliver results between idles, for calls
     * that complete off the main looper.
     */
    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Follows the adapter's change notifications: the item count they add up to, and how many
     * named a position the list could not have.
     */
    private static int[] followNotifications(RecyclerView.Adapter<?> adapter) {
        // Slot 0 tracks the item count the notifications imply, and slot 1 counts notifications
        // naming an impossible position. Example: with count 9, inserting 3 at 9 gives 12 with no
        // fault; inserting at 10, or removing 1 at 9, would each count one fault.
        int[] countAndFaults = {adapter.getItemCount(), 0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start > countAndFaults[0]) countAndFaults[1]++;
                countAndFaults[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                if (start + count > countAndFaults[0]) countAndFaults[1]++;
                countAndFaults[0] -= count;
            }
        });
        return countAndFaults;
    }

    private RecyclerView loadWholeFirstTab() {
        // Scrolling to the last of the first nine rows asks for the next page, after which the tab
        // holds all 12 listed items.
        RecyclerView list = openFirstTab(9);
        list.scrollToPosition(8);
        return waitForItems(12);
    }

    @Test
    public void tabPagesTenAtATimeLeavesOutPaidItemsAndCachesThem() {
        RecyclerView list = openFirstTab(9);
        // The first page caches ten items but lists nine, since one of them is left out of the
        // list.
        assertEquals(10, Database.getContent(app().getDB(), "maps", 0, 0).size());
        assertEquals("Sky Castle", text(card(list, 0), R.id.textpart));
        int[] notified = followNotifications(list.getAdapter());

        list.scrollToPosition(8);
        list = waitForItems(12);
        // After the second page, 13 items are cached and 12 listed; the notifications must add up
        // to 12 and never name a position beyond the list.
        assertEquals(13, Database.getContent(app().getDB(), "maps", 0, 0).size());
        assertEquals("Nether Fort", text(card(list, 11), R.id.textpart));
        assertEquals(12, notified[0]);
        assertEquals(0, notified[1]);
    }

    @Test
    public void cardShowsTheItemAndOpensItsPreview() {
        View card = card(openFirstTab(9), 0);
        assertEquals("15.3K", text(card, R.id.likesCounter));
        assertEquals("2.5M", text(card, R.id.downloadsCounter));
        assertEquals("1.16 +", text(card, R.id.supportVersion));
        assertEquals("0.1 Mb", text(card, R.id.fileSize));
        // The card's first image must be requested from the data host.
        waitFor(() -> server.hits("www.content-host.example/MCMAPS/IMG/0_1_0.jpg") > 0);

        card.findViewById(R.id.cardView).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The started intent carries the whole item as a serializable extra.
        assertEquals(101, (int) ((ContentObj) preview.getSerializableExtra("content")).getRemoteId());

        // Desert Outpost (5) names no version; a row it leaves shows the next world's again
        RecyclerView list = loadWholeFirstTab();
        // Two passes over the 12 positions make the second pass bind cards into recycled views;
        // position 5 is the versionless card on both passes.
        for (int i = 0; i < 24; i++) {
            assertEquals(i % 12 == 5 ? View.GONE : View.VISIBLE, card(list, i % 12).findViewById(R.id.supportVersion).getVisibility());
        }
    }

    @Test
    public void laterStartsReadTheCacheInTheChosenSortAndRefreshCountersDaily() throws Exception {
        loadWholeFirstTab();
        int before = server.hits(ITEMS);

        restartApp();
        long now = System.currentTimeMillis();
        // Fresh stamps in all eight slots mean no counter refresh is due, so this start must not
        // request items and must read the cache in sort 2.
        LocalPreferences.setLastUpdateCounters(app(), new long[]{now, now, now, now, now, now, now, now});
        LocalPreferences.setSort(app(), 2);
        RecyclerView list = openFirstTab(12);
        assertEquals(before, server.hits(ITEMS));
        assertEquals("Sky Castle", text(card(list, 0), R.id.textpart));
        assertEquals("Temple Escape", text(card(list, 1), R.id.textpart));
        assertEquals("Old Mine", text(card(list, 4), R.id.textpart));

        // a failed counter refresh still lists the cache, and is tried again on the next start
        LocalPreferences.setLastUpdateCounters(app(), new long[8]);
        // An all-zero stamp array makes the refresh due; with items down, the stamp must stay 0 so
        // the next start tries again.
        server.setDown(ITEMS, true);
        try {
            assertEquals("Temple Escape", text(card(openFirstTab(12), 1), R.id.textpart));
        } finally {
            server.setDown(ITEMS, false);
        }
        assertEquals(0, LocalPreferences.getLastUpdateCounters(app())[0]);

        // Raise 104's likes on the server only, then force a refresh so the cached counter is
        // replaced by the server's value.
        GlobalParams.getInstance().getApiService().changeCounter("maps", 104, "likes", "add").execute();
        LocalPreferences.setLastUpdateCounters(app(), new long[8]);
        list = openFirstTab(12);
        assertEquals(String.valueOf(server.counter(104, "likes")), text(card(list, 1), R.id.likesCounter));
        assertNotEquals(0, LocalPreferences.getLastUpdateCounters(app())[0]);

        // Switching sort from the menu relists the tab from the cache and stores sort 1.
        shadowOf(main).clickMenuItem(R.id.menuSortLike);
        shadowOf(Looper.getMainLooper()).idle();
        list = waitForItems(12);
        assertEquals("Ice Run", text(card(list, 1), R.id.textpart));
        assertEquals(1, LocalPreferences.getSort(app()));
    }

    @Test
    public void aSortChoiceListsTheNewOrderFromItsFirstFreeWorld() {
        // Sorting by likes fills nine rows and sorting by downloads ten, so each order's first
        // page lists a different number of items.
        openFirstTab(9);
        shadowOf(main).clickMenuItem(R.id.menuSortLike);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = waitForItems(9);
        assertEquals("Sky Castle", text(card(list, 0), R.id.textpart));
        assertEquals("Ice Run", text(card(list, 1), R.id.textpart));

        shadowOf(main).clickMenuItem(R.id.menuSortDownload);
        shadowOf(Looper.getMainLooper()).idle();
        list = waitForItems(10);
        assertEquals("Sky Castle", text(card(list, 0), R.id.textpart));
        assertEquals("Temple Escape", text(card(list, 1), R.id.textpart));
    }

    @Test
    public void switchingTheVersionFilterOffListsEachWorldOnce() throws Exception {
        // With game 1.16.40 and the filter on, the tab lists 11 of the 12 items.
        installGame("1.16.40");
        restartApp();
        openFirstTab(9).scrollToPosition(8);
        waitForItems(11);

        shadowOf(main).clickMenuItem(R.id.menuHelp);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the filter off from help and going back reloads the tab from its first page.
        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.filterSwitch).performClick();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitForItems(9).scrollToPosition(8);
        // Waiting for more than nine rows, rather than exactly 12, lets a duplicated page show up
        // as a wrong count instead of a timeout.
        waitFor(() -> list().getAdapter().getItemCount() > 9 && list().getAdapter().getItemViewType(list().getAdapter().getItemCount() - 1) == 1);
        assertEquals(12, list().getAdapter().getItemCount());
    }

    @Test
    public void versionFilterShowsOnlyItemsTheGameOpens() throws Exception {
        // An old game brings a toast that items are hidden, and the tab lists only the four it can
        // open; the cache query for that version holds the same four.
        installGame("1.2.13");
        restartApp();
        RecyclerView list = openFirstTab(4);
        assertEquals(app().getString(R.string.version_hide_info), ShadowToast.getTextOfLatestToast());
        assertEquals("Old Mine", text(card(list, 0), R.id.textpart));
        assertEquals("Forest Trail", text(card(list, 3), R.id.textpart));
        assertEquals(4, Database.getContent(app().getDB(), "maps", 0, 1002).size());
    }

    @Test
    public void errorTextShowsWhenLoadingKeepsFailing() {
        server.setDown("bravo.content-host.example", true);
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            // The pager's first tab is found by its fragment tag, which joins the pager id and the
            // position.
            AllBuildingsItem tab = (AllBuildingsItem) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            View error = tab.getView().findViewById(R.id.textError);
            // the tab retries every 300 ms and gives up on its sixth try, whatever the network's speed
            for (int tick = 0; tick < 6; tick++) {
                // Waits up to 2000 idles of 10 ms for the running request to finish before the
                // clock moves to the next retry.
                for (int i = 0; i < 2000 && tab.counterStatus == Utils.LoadStatus.LOADING; i++) idleMainLooper();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
            assertEquals(View.VISIBLE, error.getVisibility());
            // Once loading gives up, the error text replaces the list.
            assertEquals(View.GONE, tab.getView().findViewById(R.id.recycleView).getVisibility());

            // leaving the screen ends the retries
            controller.pause().stop().destroy();
            controller = null;
            // Let any request already under way land before taking the count.
            for (int i = 0; i < 100; i++) idleMainLooper();
            int counts = server.hits(COUNT);
            // Three seconds span ten retry periods, yet no new count request may arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            for (int i = 0; i < 100; i++) idleMainLooper();
            assertEquals(counts, server.hits(COUNT));
        } finally {
            server.setDown("bravo.content-host.example", false);
        }
    }
}
