/*
 * Supplies a ViewPager with Utils.PACKS tabs. Each tab is an AllBuildingsItem fragment created for
 * its index and titled from one of eight string resources.
 */
package com.miveno.maps.forminecraftpe.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.fragments.AllBuildingsItem;
import com.miveno.maps.forminecraftpe.service.Utils;

public class MainFragmentPageAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public MainFragmentPageAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        // The title array in getPageTitle has eight entries, so any position of 8 or more has no
        // title.
        return Utils.PACKS;
    }

    @Override
    public Fragment getItem(int position) {
        return AllBuildingsItem.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolves all eight strings on every call and then indexes by position. For example,
        // position 3 returns tab_item_3.
        return new String[]{
                mContext.getString(R.string.tab_item_0),
                mContext.getString(R.string.tab_item_1),
                mContext.getString(R.string.tab_item_2),
                mContext.getString(R.string.tab_item_3),
                mContext.getString(R.string.tab_item_4),
                mContext.getString(R.string.tab_item_5),
                mContext.getString(R.string.tab_item_6),
                mContext.getString(R.string.tab_item_7)
        } [position];
    }
}
