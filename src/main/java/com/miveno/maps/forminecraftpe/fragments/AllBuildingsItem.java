/*
 * Shows one page of map entries in a RecyclerView, loading them in batches from a local SQLite
 * cache or a Retrofit API and leaving out entries that have a price. onCreate starts an async
 * count request. onCreateView builds the adapter, whose load-more callback posts a runnable that
 * re-posts itself every 300 ms and steers the load by reading counterStatus and contentStatus.
 * loadObjects runs on a worker thread and fills the shared content list, either from the cache
 * (after an optional counter refresh) or from the API through convertToLocalNew, and then marks
 * contentStatus LOADED. The polling runnable then moves the free entries into content_adapter and
 * sets contentStatus back to IDLE so the next batch can start.
 */
package com.miveno.maps.forminecraftpe.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miveno.maps.forminecraftpe.ApplicationClass;
import com.miveno.maps.forminecraftpe.MainActivity;
import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.adapters.RecyclerAdapter;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.model.ContentObj;
import com.miveno.maps.forminecraftpe.data.model.ContentObjRemote;
import com.miveno.maps.forminecraftpe.data.model.MapUpdater;
import com.miveno.maps.forminecraftpe.data.util.Database;
import com.miveno.maps.forminecraftpe.data.util.OnLoadMoreListener;
import com.miveno.maps.forminecraftpe.service.Utils;
import com.miveno.maps.forminecraftpe.service.Utils.LoadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllBuildingsItem extends Fragment {

    /**
     * Key under which newInstance stores the page index that onCreate reads back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Page index passed to every API and database query and used to pick this page's slot in
     * LAST_UPDATE_COUNTERS.
     */
    private int mPage;

    /**
     * Total entries the server reports for this page and version, paid ones included; onLoadMore
     * compares it with the shown plus skipped entries to decide whether another batch is needed.
     */
    private int mCount = 0;
    /**
     * Number of priced entries dropped so far; added to the request offsets so later ranges start
     * past them.
     */
    private int mPaidCount = 0;
    private RecyclerAdapter mAdapter;
    /**
     * Batch size: each request asks for offsets from through from + 10.
     */
    private final int mLoadMore = 10;
    private RecyclerView mRecyclerView;
    /**
     * Filter state last applied; onCreateView compares it with GlobalParams and reloads when it
     * differs. mcpe_version stays 0 while the filter is off.
     */
    private boolean use_version_filter = false;
    private int mcpe_version = 0;

    /**
     * Batch buffer written by worker threads and Retrofit callbacks and drained by the polling
     * runnable; each load clears it first.
     */
    private ArrayList<ContentObj> content = new ArrayList<>();
    /**
     * Backing list of the adapter; a trailing null stands for the progress row.
     */
    private ArrayList<ContentObj> content_adapter = new ArrayList<>();

    private TextView error;
    /**
     * Polling runs since the last successful batch; only a finished batch resets it to 0.
     */
    private int waitTime = 0;
    /**
     * Set once a counter refresh succeeds, so later full cache loads skip the counter request.
     */
    private boolean isUpdated = false;

    private final Handler handler = new Handler();
    private int sortType;

    private String TAG;
    public String TYPE = "maps";

    /**
     * Shared between callbacks, worker threads and the polling runnable: IDLE before a request,
     * LOADING while it runs, then LOADED or ERROR.
     */
    public LoadStatus counterStatus = LoadStatus.IDLE;
    public LoadStatus contentStatus = LoadStatus.IDLE;

    public AllBuildingsItem() {
    }

    /**
     * The page travels in the arguments bundle, which the framework restores when it re-creates
     * the fragment.
     */
    public static AllBuildingsItem newInstance(int page) {
        AllBuildingsItem fragment = new AllBuildingsItem();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the list to a single progress row so the next load-more starts from offset 0, and
     * repaints the whole list.
     */
    private void resetAdapter() {
        content_adapter.clear();
        content_adapter.add(null);
        mAdapter.setLoaded(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the total entry count for this page and version and sets counterStatus from the
     * result. It also zeroes mPaidCount, because offsets are rebuilt from the start.
     */
    private void loadItemsCount() {
        counterStatus = LoadStatus.LOADING;
        mPaidCount = 0;
        Log.i(TAG,"<<<ASYNC_TASK>>> Loading item counters... ");

        // The version string comes from mcpe_version, so the count matches the filter that the
        // later data requests use.
        GlobalParams.getInstance().getApiService().getCount(TYPE, mPage, Utils.MCPE_versionIntToString(mcpe_version)).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                counterStatus = LoadStatus.ERROR;
                Log.i(TAG,"<<<ASYNC_TASK>>> Get Count fail! " + t.getMessage());
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.i(TAG,"<<<ASYNC_TASK>>> Count is: " + response.body() + " for version: " + Utils.MCPE_versionIntToString(mcpe_version));
                    mCount = Integer.parseInt(response.body());
                    counterStatus = LoadStatus.LOADED;
                    // Undoes the error view that the polling runnable may have shown, now that a
                    // count has arrived.
                    if(error != null) error.setVisibility(View.GONE);
                    if(mRecyclerView != null) mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    Log.i(TAG,"<<<ASYNC_TASK>>> Get Count fail! Response code: " + response.code() + "|Response body: " + response.body() + "|Resp: " + response.toString());
                    counterStatus = LoadStatus.ERROR;
                }
            }
        });

    }

    /**
     * Worker task that loads one batch into content, covering offsets from through to in the given
     * sort order, from the cache when it qualifies and otherwise from the API.
     */
    public class loadObjects implements Runnable {
        private int from;
        private int to;
        private int sortType;

        loadObjects(int from, int to, int sortType) {
            this.from = from;
            this.to = to;
            this.sortType = sortType;
        }

        public void run() {
            content.clear();
            contentStatus = LoadStatus.LOADING;
            boolean isLoaded;

            // A negative start offset is clamped to 0.
            if(from < 0) from = 0;

            // Turns the sort code into the one-letter order parameter for the API; codes other
            // than 1 to 3 fall back to the same letter as 0.
            final String order;
            switch (sortType) {
                case 1:
                    order = "l";
                    break;
                case 2:
                    order = "i";
                    break;
                case 3:
                    order = "t";
                    break;
                case 0:
                default:
                    order = "d";
                    break;
            }

            Log.i(TAG, "<<<ASYNC_TASK>>> Loading objects from " + from + " to " + to + " with sort "+ sortType + "...");
            isLoaded = false;
            SQLiteDatabase db = ApplicationClass.getApp().getDB();

            List<ContentObj> ct_temp = null;
            try {
                // Any failure leaves ct_temp null, which sends the load to the API.
                ct_temp = Database.getContent(db, TYPE, mPage, mcpe_version);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // the whole cached pack is loaded only into an empty list
            if(ct_temp != null && from == 0) {
                Log.i(TAG, "Objects in cache: " + ct_temp.size() + " of " + mCount + " for version " + Utils.MCPE_versionIntToString(mcpe_version));
                // A complete cache is used whatever the sort; for example, with mCount 40 and 40
                // cached rows, the whole list is delivered at once.
                if (ct_temp.size() == mCount) {
                    Log.i(TAG, "Objects in cache: All objects cache!");
                    Log.i(TAG, "Updating timers...");
                    if(!isUpdated) {
                        updateObjectsCounters(db, ct_temp);
                    } else {
                        setLoadedFromCache(db);
                    }
                    isLoaded = true;

                } else if (ct_temp.size() >= to && sortType == 0 && mcpe_version == GlobalParams.getInstance().getCacheVersion()) {
                    Log.i(TAG, "Objects in cache: Some objects in cache!");
                    Log.i(TAG, "Updating timers...");
                    if(!isUpdated) {
                        updateObjectsCounters(db, ct_temp);
                    } else {
                        setLoadedFromCache(db);
                    }
                    isLoaded = true;

                }
            }

            // Cache not usable: fetch this range from the API.
            if(!isLoaded) {
                Log.i(TAG, "No objects in cache, request GET to API...");
                GlobalParams.getInstance().getApiService().getData(TYPE, from, to, 0, order, mPage, 3, Utils.MCPE_versionIntToString(mcpe_version)).enqueue(new Callback<List<ContentObjRemote>>() {
                    @Override
                    public void onFailure(Call<List<ContentObjRemote>> call, Throwable t) {
                        contentStatus = LoadStatus.ERROR;
                        Log.i(TAG, "<<<ASYNC_TASK>>> Get Content fail! " + t.getMessage());
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<List<ContentObjRemote>> call, Response<List<ContentObjRemote>> response) {
                        if (response.isSuccessful()) {
                            // Conversion and the database insert run on a new thread, not on the
                            // callback thread.
                            convertToLocalNew ctln = new convertToLocalNew(response.body(), db);
                            new Thread(ctln).start();
                        } else {
                            contentStatus = LoadStatus.ERROR;
                        }
                    }

                });
            }
        }
    }

    /**
     * Turns an API batch into local entries, stores them in the cache and hands them to the
     * polling runnable through content.
     */
    public class convertToLocalNew implements Runnable {
        private List<ContentObjRemote> mTempObj;
        private SQLiteDatabase db;

        convertToLocalNew(List<ContentObjRemote> tempObj, SQLiteDatabase db) {
            this.mTempObj = tempObj;
            this.db = db;
        }

        public void run() {
            content.clear();
            List<ContentObj> ctoList;
            ctoList = Database.convertContent(mTempObj, "maps");
            try {
                Database.insertValue(db, ctoList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Entries are added even if the insert failed, because that failure is only logged.
            content.addAll(ctoList);
            Log.i(TAG, "Content loaded from API! Content size: " + content.size());
            if(getActivity() != null) {
                // Records the version of this API batch; the partial-cache check in loadObjects
                // compares against it.
                GlobalParams.getInstance().setCacheVersion(getActivity(), mcpe_version);
            }
            // Set last, after content is filled, so the polling runnable never reads a half-filled
            // batch.
            contentStatus = LoadStatus.LOADED;
        }
    }

    /**
     * Rereads the whole cached list for this page and version, sorts it and puts it into content.
     * contentStatus ends as LOADED even when the read fails, so the runnable can move on.
     */
    public void setLoadedFromCache(SQLiteDatabase db) {
        List<ContentObj> ctoList = null;
        try {
            ctoList = Database.getContent(db, TYPE, mPage, mcpe_version);
            // Also zeroes mPaidCount, because the full list is delivered again from offset 0 and
            // the filter recounts the priced entries.
            updateSortNew(ctoList, sortType);
            content.addAll(ctoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "All objects loaded from cache! Content size: " + content.size());
        contentStatus = LoadStatus.LOADED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE);
        }
        TAG = "All_Buildings_" + mPage;

        // Reads the filter only while no adapter exists; later views check for changes in
        // onCreateView instead.
        if (mAdapter == null) {
            use_version_filter = GlobalParams.getInstance().getUseVersionFilter();
            if (use_version_filter) mcpe_version = GlobalParams.getInstance().getMcpeVersion();
            Log.i(TAG, "First load float: " + Utils.MCPE_versionIntToString(mcpe_version));
        }

        // The count request starts before any view exists, so it may already be LOADED when the
        // first load-more fires.
        loadItemsCount();

    }

    @Override
    public void onDestroy() {
        // Drops every pending polling run so none of them touches the views after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_all_buildings_item, container, false);
        Log.i(TAG, "OnCreate");

        error = view.findViewById(R.id.textError);

        // The seed progress row makes the first batch start at offset 0, because offsets use size
        // - 1.
        if(content_adapter.size() == 0) {
            content_adapter.add(null);
        }

        if(getActivity() != null) {
            int sort = LocalPreferences.getSort(getActivity());
            // A changed sort preference discards the shown entries and the skip count, so the list
            // reloads from offset 0 in the new order.
            if (sort != sortType) {
                content_adapter.clear();
                content_adapter.add(null);
                mPaidCount = 0;
                sortType = sort;
            }
            Log.i(TAG, "Sort type is: " + sortType + " in page " + mPage);
        }

        mRecyclerView = view.findViewById(R.id.recycleView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Wide screens get a two-column grid.
        if(MainActivity.smallestWidth > 600) {
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        }

        // check version filter
        boolean use_version_filter_new = GlobalParams.getInstance().getUseVersionFilter();
        int mcpe_version_new = GlobalParams.getInstance().getMcpeVersion();
        Log.i(TAG,"VersionFilter: current: "+ use_version_filter + "|new: " + use_version_filter_new + "|MCPE version current: "+ mcpe_version + "|new: " + mcpe_version_new);
        // mAdapter is set only when the view is built again for the same instance; then a changed
        // filter or version resets the count and the list.
        if(mAdapter != null) {
            if (use_version_filter != use_version_filter_new || mcpe_version != mcpe_version_new) {
                use_version_filter = use_version_filter_new;
                if (use_version_filter) mcpe_version = mcpe_version_new;
                else mcpe_version = 0;
                Log.i(TAG,"VersionFilter: ResetAdapter...");
                loadItemsCount();
                resetAdapter();
            }
        }

        // The hint toast is shown only while the filter_info flag is unset and a version filter is
        // active; writing "1" stops it for good.
        if(use_version_filter && LocalPreferences.getStringValue(getActivity(), "filter_info").equals("") && mcpe_version != 0) {
            Toast.makeText(getActivity(), getString(R.string.version_hide_info), Toast.LENGTH_LONG).show();
            LocalPreferences.setStringValue(getActivity(), "filter_info", "1");
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        // A new adapter is made for each view, but it wraps the same content_adapter, so loaded
        // entries survive the view being rebuilt.
        mAdapter = new RecyclerAdapter(AllBuildingsItem.this.getActivity(), content_adapter, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setHasFixedSize(true);

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i(TAG, "ON_LOAD_MORE with sort:" + sortType + " and mPaidCount: " + mPaidCount);

                // Check cases
                if (counterStatus != LoadStatus.LOADED
                        | mCount - mPaidCount != content_adapter.size()) {
                    Log.i(TAG, "New request. Count: " + content_adapter.size() + "/" + (mCount - mPaidCount));

                    // Adds a progress row if the last item is a real entry. It is posted before
                    // the polling runnable on the same handler, so it runs first.
                    if(content_adapter.size() > 0 && content_adapter.get(content_adapter.size() - 1) != null) {
                        // Add "Progress bar" view
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                content_adapter.add(null);
                                mAdapter.notifyItemInserted(content_adapter.size() - 1);
                            }
                        });
                    }

                    // Main handler (300ms cycle)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "Handler: self update==>");

                            waitTime++;
                            // The error view is checked only on the run where waitTime reaches
                            // exactly 6, about 1.5 s after the first run, and only if an error is
                            // set and the list holds just the progress row.
                            if (waitTime == 6 & (counterStatus == LoadStatus.ERROR | contentStatus == LoadStatus.ERROR) & content_adapter.size() == 1) {
                                error.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                                Log.i(TAG, "Handler: show error txt!");
                            }

                            // Without a count, every batch offset is meaningless, so the count is
                            // requested again and the runnable retries.
                            if(counterStatus == LoadStatus.IDLE | counterStatus == LoadStatus.ERROR) {
                                loadItemsCount();
                                handler.postDelayed(this, 300);
                                Log.i(TAG, "Handler: count update started! | Handler will restart in 300ms!"); // if error
                                return;
                            } else if(counterStatus == LoadStatus.LOADING | contentStatus == LoadStatus.LOADING) {
                                handler.postDelayed(this, 300);
                                Log.i(TAG, "Handler: Loading atm, waiting! | Handler will restart in 300ms!"); // wait loading
                                return;
                            } else if(counterStatus == LoadStatus.LOADED) {
                                if((contentStatus == LoadStatus.ERROR | contentStatus == LoadStatus.IDLE)) {
                                    Log.i(TAG, "Handler: trying get content! | Handler will restart in 300ms!");
                                    loadObjects lo;
                                    if(ApplicationClass.getApp().getDB() != null && ApplicationClass.getApp().getDB().isOpen()) {
                                        if (ApplicationClass.getApp().isDbUpdated()) {
                                            // Offsets skip the progress row and the dropped paid
                                            // entries. For example, after a first batch of 10 with
                                            // 2 priced entries, 8 entries and a progress row are
                                            // shown, so from = 9 - 1 + 2 = 10 and to = 20.
                                            lo = new loadObjects(content_adapter.size() - 1 + mPaidCount, content_adapter.size() - 1 + mLoadMore + mPaidCount, sortType);
                                            new Thread(lo).start();
                                        } else {
                                            Log.i(TAG, "Handler: Db is not ready, waiting...");
                                            // Marked as ERROR so the next run tries again once the
                                            // database is ready.
                                            contentStatus = LoadStatus.ERROR;
                                        }
                                    } else {
                                        Log.i(TAG, "Handler: Db exception");
                                        contentStatus = LoadStatus.ERROR;
                                    }
                                    handler.postDelayed(this, 300); // if error
                                    return;
                                } else if(contentStatus == LoadStatus.LOADED) {
                                    // Removes the progress row before the new entries go in, so
                                    // they follow the last real entry.
                                    if(content_adapter.size() > 0 && content_adapter.get(content_adapter.size() - 1) == null) {
                                        // Remove "Progress bar" view
                                        content_adapter.remove(content_adapter.size() - 1);
                                        mAdapter.notifyItemRemoved(content_adapter.size());
                                    }
                                    // filter
                                    Iterator<ContentObj> it = content.iterator();
                                    while (it.hasNext()) {
                                        ContentObj co = it.next();
                                        if (co.getPrice() > 0) {
                                            it.remove();
                                            mPaidCount++;
                                            Log.i(TAG, "Handler: Count changed to: " + (mCount - mPaidCount));
                                        }
                                    }
                                    // Add free maps
                                    content_adapter.addAll(content);
                                    // The inserted range starts where the old end of the list was.
                                    mAdapter.notifyItemRangeInserted(content_adapter.size() - content.size(), content.size());

                                    mAdapter.setLoaded(false);

                                    Log.i(TAG, "Handler: list updated! | Handler stopped! Final count is: " + content_adapter.size()); // if ok
                                    // Returning to IDLE with no re-post ends polling until the
                                    // next load-more call.
                                    contentStatus = LoadStatus.IDLE;
                                    waitTime = 0;
                                }
                            }
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Before a cache load, refreshes like and install counters at most once every 24 h per page.
     * Every branch that runs, success or failure, ends in setLoadedFromCache, so the batch
     * completes either way.
     */
    private void updateObjectsCounters(final SQLiteDatabase db, final List<ContentObj> ctoList) {
        Log.i(TAG, "Checking update time...");

        if(getActivity() != null) {

            long LastUpdateTime = ((MainActivity) getActivity()).LAST_UPDATE_COUNTERS[mPage];
            // 86,400,000 ms = 24 h; for example, a refresh stored 25 h ago is older than this and
            // triggers a new one.
            long timeOfDay = 86400000; // 24h
            if(System.currentTimeMillis() - LastUpdateTime > timeOfDay) {

                Log.i(TAG, "Last update was >24h! Updating counters... ");

                // Asks for counters covering all cached rows, offsets 0 through ctoList.size().
                GlobalParams.getInstance().getApiService().getDataCounters(TYPE, 0, ctoList.size(), 1, "d", mPage, Utils.MCPE_versionIntToString(mcpe_version)).enqueue(new Callback<List<MapUpdater>>() {
                    @Override
                    public void onFailure(Call<List<MapUpdater>> call, Throwable t) {
                        Log.i(TAG, "Get Counters fail!");
                        setLoadedFromCache(db);
                    }

                    @Override
                    public void onResponse(Call<List<MapUpdater>> call, Response<List<MapUpdater>> response) {
                        if (response.isSuccessful()) {
                            List<MapUpdater> upRaw = response.body();
                            Database.updateCounters(db, TYPE, upRaw);
                            // Reads the cache again after the update, so the counters and the sort
                            // reflect the new values.
                            setLoadedFromCache(db);
                            isUpdated = true;
                            Log.i(TAG, "Counters updated! Writing to prefs... ");

                            if(getActivity() != null) {
                                long[] LAST_UPDATE_COUNTERS = ((MainActivity) getActivity()).LAST_UPDATE_COUNTERS;
                                // Stores this page's refresh time in the activity's shared array
                                // and saves the whole array to preferences.
                                LAST_UPDATE_COUNTERS[mPage] = System.currentTimeMillis();
                                LocalPreferences.setLastUpdateCounters(getActivity(), LAST_UPDATE_COUNTERS);
                                Log.i(TAG, "Writing to prefs DONE!");
                            }

                        } else {
                            setLoadedFromCache(db);
                        }
                    }
                });

            } else {
                Log.i(TAG, "No need to update!");
                setLoadedFromCache(db);
            }
        }

    }

    /**
     * Sorts in place, largest first, by the field the sort code selects, and zeroes mPaidCount.
     * Codes other than 0 to 3 leave the order as read.
     */
    private void updateSortNew(List<ContentObj> ctoList, int type) {
        mPaidCount = 0;
        switch (type) {
            // Default order: priority first, with likes breaking ties.
            case 0:
                Collections.sort(ctoList, new Comparator<ContentObj>() {
                    public int compare(ContentObj a, ContentObj b) {
                        int res= b.getPriority().compareTo(a.getPriority());
                        if(res == 0) {
                            res = b.getLikes().compareTo(a.getLikes());
                        }
                        return res;
                    }
                });
                break;
            case 1:
                Collections.sort(ctoList, new Comparator<ContentObj>() {
                    public int compare(ContentObj a, ContentObj b) {
                        return b.getLikes().compareTo(a.getLikes());
                    }
                });
                break;
            case 2:
                Collections.sort(ctoList, new Comparator<ContentObj>() {
                    public int compare(ContentObj a, ContentObj b) {
                        return b.getInstalls().compareTo(a.getInstalls());
                    }
                });
                break;
            case 3:
                Collections.sort(ctoList, new Comparator<ContentObj>() {
                    public int compare(ContentObj a, ContentObj b) {
                        return b.getTimestamp().compareTo(a.getTimestamp());
                    }
                });
                break;
        }
    }
}
