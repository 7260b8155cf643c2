/*
 * Drives MainActivity through its menu in one test. It seeds the stored counter times and a
 * version-filter value, builds the activity, and checks the eight tabs, the title, the cache flag
 * and the loaded preferences. It then picks the installs sort, opens Favourites, goes back and
 * opens Help, checking the title and tab visibility at each step.
 */
package com.miveno.maps.forminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void mainScreenHasTabsSortFavouritesAndHelp() {
        // The eighth value, 8, is later read from LAST_UPDATE_COUNTERS[7], which shows the array
        // is loaded in onCreate.
        LocalPreferences.setLastUpdateCounters(app(), new long[]{1, 2, 3, 4, 5, 6, 7, 8});
        // Even with this value stored as "1", getUseVersionFilter is expected to give false below.
        LocalPreferences.setStringValue(app(), "use_version_filter", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(app().getString(R.string.app_name), main.toolbar_tittle.getText().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(8, tabs.getTabCount());
        assertEquals(app().getString(R.string.tab_item_0), tabs.getTabAt(0).getText().toString());
        assertEquals(app().getString(R.string.tab_item_7), tabs.getTabAt(7).getText().toString());
        assertTrue(app().isDbUpdated());
        assertEquals(8, main.LAST_UPDATE_COUNTERS[7]);
        assertFalse(GlobalParams.getInstance().getUseVersionFilter());

        // menuSortDownload is the third sort item, so setSort stores 2.
        shadowOf(main).clickMenuItem(R.id.menuSortDownload);
        assertEquals(2, LocalPreferences.getSort(app()));

        shadowOf(main).clickMenuItem(R.id.menuFavourites);
        // The fragment transaction and the back-stack listener run on the main looper, so it is
        // idled before the title and visibility are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.interface_favor), main.toolbar_tittle.getText().toString());
        assertEquals(View.GONE, tabs.getVisibility());

        // Popping the only entry empties the back stack, so onBackStackChanged shows the tabs
        // again and resets the title.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.app_name), main.toolbar_tittle.getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());

        shadowOf(main).clickMenuItem(R.id.menuHelp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.interface_help), main.toolbar_tittle.getText().toString());
    }
}
