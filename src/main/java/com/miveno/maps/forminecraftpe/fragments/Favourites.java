/*
 * Shows the user's favourite items in a sortable list. Favourite ids come from a comma-separated
 * preference string. loadArray makes sure that string starts with a comma, load_favourites splits
 * it into allFavourites and stores the id count in mCount, and loadObjects looks each id up in the
 * database and fills the content list that the adapter shows. onResume reloads only when the count
 * has changed or is zero. The sort menu saves the chosen order and re-sorts content in place
 * through updateSort.
 */
package com.miveno.maps.forminecraftpe.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miveno.maps.forminecraftpe.ApplicationClass;
import com.miveno.maps.forminecraftpe.MainActivity;
import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.adapters.RecyclerAdapter;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.model.ContentObj;
import com.miveno.maps.forminecraftpe.data.util.Database;
import com.miveno.maps.forminecraftpe.service.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Favourites extends Fragment {
    private static final String TAG = "Favourites";

    /**
     * Bound to the looper of the thread that constructs the fragment; updateSort posts its adapter
     * notification here so it runs after the current message.
     */
    private final Handler handler = new Handler();
    /**
     * Raw result of the split. Because loadArray puts a comma in front, the first entry is an
     * empty string, which loadObjects skips.
     */
    String[] allFavourites;

    private RecyclerAdapter mAdapter;
    /**
     * This same list instance is given to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private ArrayList<ContentObj> content = new ArrayList<>();
    RecyclerView mRecyclerView;
    TextView error;

    /**
     * 0 is priority then likes, 1 is likes, 2 is installs. It is read from preferences in
     * onCreateView and applied in loadObjects.
     */
    int sortType = 0;
    private int mCount = 0;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sort, menu);
        // Checks the menu item that matches the stored sort; any other stored value leaves no item
        // checked.
        if(getActivity() != null) {
            int sort = LocalPreferences.getSort(getActivity());
            switch (sort) {
                case 0:
                    menu.findItem(R.id.menuSortDefault).setChecked(true);
                    break;
                case 1:
                    menu.findItem(R.id.menuSortLike).setChecked(true);
                    break;
                case 2:
                    menu.findItem(R.id.menuSortDownload).setChecked(true);
                    break;
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_all_buildings_item, container, false);

        if(getActivity() != null) {
            ((MainActivity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.interface_favor));
            sortType = LocalPreferences.getSort(getActivity());
            Log.i(TAG, "Sort type is: " + sortType + " in favourites");
        }
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        error = view.findViewById(R.id.textError);
        mRecyclerView = view.findViewById(R.id.recycleView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecyclerAdapter(getActivity(), content, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch first saves the sort, so a later onCreateView or menu build picks it up, and
        // then re-sorts the list that is already loaded.
        if(getActivity() != null) {
            switch (item.getItemId()) {
                case R.id.menuSortDefault:
                    LocalPreferences.setSort(getActivity(), 0);
                    updateSort(0);
                    item.setChecked(true);
                    break;

                case R.id.menuSortLike:
                    LocalPreferences.setSort(getActivity(), 1);
                    updateSort(1);
                    item.setChecked(true);
                    break;
                case R.id.menuSortDownload:
                    LocalPreferences.setSort(getActivity(), 2);
                    updateSort(2);
                    item.setChecked(true);
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();

        // Count before the reload. For example, 2 favourites before and 3 now reloads the list,
        // while an unchanged non-zero count keeps the current items. A zero count always reloads,
        // so the empty message is shown.
        int count = mCount;
        load_favourites();

        if(mCount!=count || mCount == 0){
            loadObjects();
        }
    }

    private void loadObjects(){
        Log.i(TAG, "====>ON_LOAD_MORE_IN_FAVOURITES");

        content.clear();

        // Reads the preference again so that allFavourites matches what is about to be displayed.
        load_favourites();

        if (mCount == 0) {
            Log.i(TAG, "No favourites!");

            error.setVisibility(View.VISIBLE);
            error.setText(getString(R.string.interface_fav_empty));
            // content was just cleared, so its size is 0 and this notifies position 0.
            mAdapter.notifyItemRemoved(content.size());
            mRecyclerView.setVisibility(View.GONE);
        }else{
            for (String allFavourite : allFavourites) {
                // Skips empty entries, such as the leading "" that the split of ",3,7" produces.
                if (!allFavourite.equals("")) {
                    ContentObj contentObj = null;
                    // A non-numeric id makes parseInt throw, and lookup failures are caught as
                    // well. In either case contentObj stays null and that id is skipped.
                    try {
                        contentObj = Database.getContentSingle(ApplicationClass.getApp().getDB(),
                                Utils.PACKS_STRING[0], Integer.parseInt(allFavourite));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (contentObj != null) {
                        content.add(contentObj);
                        Log.i(TAG, "Item found!");
                    }
                }
            }

            // Ids that match nothing can leave content empty even when mCount is positive; that
            // case shows the same empty message.
            if (content.size() != 0) {
                updateSort(sortType);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoaded(true);
                error.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                content.clear();
                mAdapter.notifyItemRemoved(content.size());

                error.setText(getString(R.string.interface_fav_empty));
                error.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void load_favourites(){
        String favArray = loadArray();
        Log.i(TAG, "Loaded_favourites: " + favArray);

        allFavourites = favArray.split(",");
        // Traced examples: ",3,7" splits into ["", "3", "7"], length 3, so mCount is 2. "," splits
        // into an empty array because trailing empty strings are dropped, so mCount is 0.
        mCount = allFavourites.length >= 2 ? allFavourites.length - 1 : allFavourites.length;

        Log.i(TAG,"Fav_count: "+mCount);
    }

    /**
     * Returns the stored string with a leading comma added if it is missing, so "3,7" becomes
     * ",3,7". An empty value or a detached fragment gives ",".
     */
    public String loadArray() {
        String result = ",";

        if(getActivity() != null){
            String stringArray = LocalPreferences.loadFavArray(getActivity());
            if(!stringArray.equals("")){
                if(stringArray.charAt(0) != ',')stringArray = ","+stringArray;
                result = stringArray;
            }else result = ","+stringArray;
        }
        return result;
    }

    /**
     * Sorts content in place in descending order for the given id. An empty list or a null first
     * item leaves it untouched, and an unknown id sorts nothing but still notifies the adapter.
     */
    public void updateSort(int id) {
        Log.i(TAG, "Sort type is: " + id + " Updating sort...");
        if (content.size() > 0 && content.get(0) != null) {
            Log.i(TAG, "Maps size >0, updating...");
            switch (id) {
                case 0:
                    Collections.sort(content, new Comparator<ContentObj>() {
                        @Override
                        public int compare(ContentObj o1, ContentObj o2) {
                            // Comparing o2 to o1 gives descending order. For example, priority 2
                            // comes before priority 1, and equal priorities put the item with more
                            // likes first.
                            int priorityCompare = o2.getPriority().compareTo(o1.getPriority());
                            if (priorityCompare == 0) {
                                return o2.getLikes().compareTo(o1.getLikes());
                            }
                            return priorityCompare;
                        }
                    });
                    break;
                case 1:
                    Collections.sort(content, new Comparator<ContentObj>() {
                        @Override
                        public int compare(ContentObj p1, ContentObj p2) {
                            return p2.getLikes().compareTo(p1.getLikes());
                        }
                    });
                    break;
                case 2:
                    Collections.sort(content, new Comparator<ContentObj>() {
                        @Override
                        public int compare(ContentObj m1, ContentObj m2) {
                            return m2.getInstalls().compareTo(m1.getInstalls());
                        }
                    });
                    break;
            }
            // loadObjects also calls notifyDataSetChanged directly right after this, so the
            // adapter is refreshed twice on a load.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
