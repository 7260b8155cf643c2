package com.miveno.maps.forminecraftpe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miveno.maps.forminecraftpe.adapters.MainFragmentPageAdapter;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.fragments.Favourites;
import com.miveno.maps.forminecraftpe.fragments.Help;
import com.miveno.maps.forminecraftpe.service.StaticMethods;

/**
 * The main screen: one tab per pack, and Favourites and Help opened over the tabs into
 * content_frame.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The smallest screen width in dp; the tabs lay out two columns above 600.
     */
    public static int smallestWidth;

    public TextView toolbar_tittle;
    /**
     * When each tab last refreshed its counters from the server, in ms, by pack.
     */
    public long[] LAST_UPDATE_COUNTERS;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainFragmentPageAdapter pageAdapter;

    /**
     * Whether the app may write to the storage that maps are installed into.
     */
    public static boolean check_access() {
        return ContextCompat.checkSelfPermission(ApplicationClass.getApp(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_tittle = findViewById(R.id.toolbar_tittle);
        toolbar_tittle.setText(R.string.app_name);

        smallestWidth = getResources().getConfiguration().smallestScreenWidthDp;
        LAST_UPDATE_COUNTERS = LocalPreferences.getLastUpdateCounters(this);
        GlobalParams.getInstance().updateUseVersionFilter(this);

        // The tabs wait for this before they read the cache.
        SQLiteDatabase db = ApplicationClass.getApp().getDB();
        ApplicationClass.getApp().setDbUpdated(db != null && db.isOpen());

        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
        pageAdapter = new MainFragmentPageAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);

        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
    }

    /**
     * Favourites and Help hide the tabs; back to the tabs, their views are built again, so they
     * take up a sort or version filter changed meanwhile.
     */
    private void onBackStackChanged() {
        boolean onTabs = getSupportFragmentManager().getBackStackEntryCount() == 0;
        viewPager.setVisibility(onTabs ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(onTabs ? View.VISIBLE : View.GONE);
        if (onTabs) {
            toolbar_tittle.setText(R.string.app_name);
            // not while the back stack is still being popped
            viewPager.post(this::reloadTabs);
        }
        invalidateOptionsMenu();
    }

    private void reloadTabs() {
        int current = viewPager.getCurrentItem();
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(current, false);
    }

    /**
     * On the tabs: Favourites, Help and the sort. Favourites brings its own sort menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            getMenuInflater().inflate(R.menu.menu_sort, menu);
            int[] sortItems = {R.id.menuSortDefault, R.id.menuSortLike, R.id.menuSortDownload};
            int sort = LocalPreferences.getSort(this);
            if (sort < sortItems.length) menu.findItem(sortItems[sort]).setChecked(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menuFavourites:
                StaticMethods.openFragment(new Favourites(), fm, "favourites");
                return true;
            case R.id.menuHelp:
                StaticMethods.openFragment(new Help(), fm, "help");
                return true;
            case R.id.menuSortDefault:
                return setSort(item, 0);
            case R.id.menuSortLike:
                return setSort(item, 1);
            case R.id.menuSortDownload:
                return setSort(item, 2);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean setSort(MenuItem item, int sort) {
        LocalPreferences.setSort(this, sort);
        item.setChecked(true);
        reloadTabs();
        return true;
    }
}
