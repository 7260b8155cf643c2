/*
 * Robolectric tests of two screens opened from the main activity's menu: the favourites list and
 * the help page. Each test builds MainActivity, clicks a menu item and reads the fragment placed
 * in content_frame. Favourites come from items cached in the app database, filtered by the stored
 * id list and ordered by the stored sort. Help links a tutorial, switches the storage location
 * after a confirm dialog, and toggles the version filter; both settings must survive leaving and
 * reopening the page.
 */
package com.miveno.maps.forminecraftpe.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miveno.maps.forminecraftpe.AppTestBase;
import com.miveno.maps.forminecraftpe.MainActivity;
import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.util.Database;
import com.miveno.maps.forminecraftpe.data.util.StorageLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavouritesAndHelpTest extends AppTestBase {

    private View open(MainActivity main, int menuItem) {
        // Idling after the click lets the fragment transaction commit, so content_frame holds the
        // new fragment when it is read.
        shadowOf(main).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only attached rows are children of the RecyclerView, so this reads just the rows laid
        // out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textpart)).getText().toString());
        }
        return names;
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void favouritesShowsTheStoredItemsFromTheCacheInTheSavedSortThenTheMenus() throws Exception {
        Database.insertValue(app().getDB(), Arrays.asList(item(103), item(104), item(111), item(101)));
        // 999 has no cached item and 101 is cached but not a favourite, so exactly three rows
        // remain.
        LocalPreferences.saveFavArray(app(), ",104,111,103,999,");
        LocalPreferences.setSort(app(), 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = open(main, R.id.menuFavourites).findViewById(R.id.recycleView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ice Run", "Candy Land", "Temple Escape"), names(list));

        // Choosing default sort reorders the open list at once and stores sort 0.
        shadowOf(main).clickMenuItem(R.id.menuSortDefault);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ice Run", "Temple Escape", "Candy Land"), names(list));
        assertEquals(0, LocalPreferences.getSort(app()));
    }

    @Test
    public void favouritesWithoutItemsSaySo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView error = open(main, R.id.menuFavourites).findViewById(R.id.textError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app().getString(R.string.interface_fav_empty), error.getText().toString());
    }

    @Test
    public void helpLinksTheTutorialAndKeepsStorageAndVersionFilter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View help = open(main, R.id.menuHelp);

        help.findViewById(R.id.button).performClick();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        // The tutorial button must open a YouTube page through a view intent.
        assertTrue(tutorial.getDataString().startsWith("https://www.youtube.com/"));

        // Each storage change asks first: OK applies external storage, while Cancel or dismissing
        // the dialog keeps the previous choice checked and stored.
        help.findViewById(R.id.radio_external).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StorageLocation.Storage.EXTERNAL, StorageLocation.get_location());
        help.findViewById(R.id.radio_application).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) help.findViewById(R.id.radio_external)).isChecked());
        assertEquals(StorageLocation.Storage.EXTERNAL, StorageLocation.get_location());
        help.findViewById(R.id.radio_application).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) help.findViewById(R.id.radio_external)).isChecked());

        Switch filter = help.findViewById(R.id.filterSwitch);
        // The version filter is on by default, and the switch writes straight to GlobalParams.
        assertTrue(filter.isChecked());
        filter.performClick();
        assertFalse(GlobalParams.getInstance().getUseVersionFilter());

        // Leaving and reopening help builds its view again, and that view must show the stored
        // switch and storage state.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View again = open(main, R.id.menuHelp);
        assertFalse(((Switch) again.findViewById(R.id.filterSwitch)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio_external)).isChecked());
    }
}
