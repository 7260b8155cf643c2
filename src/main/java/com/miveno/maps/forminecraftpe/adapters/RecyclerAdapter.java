/*
 * Feeds a RecyclerView with map cards from a list of ContentObj, where null entries render as
 * progress rows. The constructor attaches a scroll listener that calls onLoadMore once the last
 * visible row comes within visibleThreshold of the end. It then sets loading, which blocks repeats
 * until the caller calls setLoaded(false). Binding builds each image URL from the GlobalParams
 * data URL plus the item's pack and position, and loads it cache-first and then from the network.
 * It then fills in the counters, version and size, and sets a click that opens PreviewActivity
 * with a shared-element transition.
 */
package com.miveno.maps.forminecraftpe.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miveno.maps.forminecraftpe.PreviewActivity;
import com.miveno.maps.forminecraftpe.R;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.model.ContentObj;
import com.miveno.maps.forminecraftpe.data.util.OnLoadMoreListener;
import com.miveno.maps.forminecraftpe.service.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/* ###########################################*/
//     Adapter for download tabs
/* ###########################################*/
public class RecyclerAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType maps null list entries to VIEW_PROG and all others to VIEW_ITEM. Appending
     * null to the list therefore adds a spinner row.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROG = 0;

    private List<ContentObj> mContent;
    private Context mContext;

    /**
     * Adapter position of the previously bound item, starting at -1. A higher position slides in
     * from the bottom, a lower one from the top.
     */
    private int lastPosition = -1;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Gate for the scroll trigger. It is set true after firing and cleared only by setLoaded.
     */
    private boolean loading;

    private int lastVisibleItem, totalItemCount;
    /**
     * With 20 items, a last visible position of 17 gives 20 <= 20 and fires; a position of 16
     * gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 3;

    public RecyclerAdapter(Context context, ArrayList<ContentObj> content, RecyclerView recyclerView) {
        mContext = context;
        mContent = content;
        // The load-more listener is attached only when the layout manager is a LinearLayoutManager
        // or a subclass. Any other layout manager gets no load-more trigger.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so later scrolls do nothing
                        // until setLoaded(false) is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mContent.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mContent.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {

            // The holder's current adapter position is captured once. It is used for every lookup
            // below, including inside the click and image callbacks.
            final int real_position = holder.getAdapterPosition();

            // An item that is null or has a null remote id is left unbound, and the row keeps
            // whatever views it already had.
            if (mContent.get(real_position)==null || mContent.get(real_position).getRemoteId() == null) {
                return;
            }

            ViewHolder viewHolder = (ViewHolder) holder;

            // The rest of the binding, including the click and the animation, runs only when the
            // layout has the textpart view.
            if (viewHolder.textView != null) {
                viewHolder.textView.setText(mContent.get(real_position).getName());
                try {
                    // URL is data URL + "/MCMAPS/IMG/" + pack + "_" + position + "_0.jpg". For
                    // example, pack 2 at position 15 gives .../MCMAPS/IMG/2_15_0.jpg. This first
                    // attempt reads from cache only.
                    Picasso.get()
                            .load(GlobalParams.getInstance().getDataURL() + "/MCMAPS/IMG/" +
                                    mContent.get(real_position).getPack() + "_" +
                                    mContent.get(real_position).getPosition() + "_0.jpg")
                            .resize(350,175)
                            .centerCrop()
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(((ViewHolder) holder).imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                    try {
                                        // Retry that may use the network, showing the placeholder
                                        // pixel while loading and on failure. Exceptions are
                                        // caught so a failed retry does not break binding.
                                        Picasso.get()
                                                .load(GlobalParams.getInstance().getDataURL() + "/MCMAPS/IMG/" +
                                                        mContent.get(real_position).getPack() + "_" +
                                                        mContent.get(real_position).getPosition() + "_0.jpg")
                                                .placeholder(R.drawable.placeholder_pixel)
                                                .error(R.drawable.placeholder_pixel)
                                                .resize(350,175)
                                                .centerCrop()
                                                .into(((ViewHolder) holder).imageView);
                                    } catch (Exception e1 ) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    System.out.println("Error while loading image!");
                }

                viewHolder.textLike.setText(Utils.withSuffix(mContent.get(real_position).getLikes()));
                viewHolder.textDownload.setText(Utils.withSuffix(mContent.get(real_position).getInstalls()));

                if (viewHolder.supportVersion != null) {
                    // A null or 0 version hides the label. Otherwise it shows the converted
                    // version followed by " +", formatted with Locale.US.
                    if (mContent.get(real_position).getSupport_version() == null ||
                            mContent.get(real_position).getSupport_version() == 0) {
                        viewHolder.supportVersion.setVisibility(View.GONE);
                    } else {
                        viewHolder.supportVersion.setVisibility(View.VISIBLE);
                        viewHolder.supportVersion.setText(
                                String.format(
                                        Locale.US,
                                        "%s +",
                                        Utils.MCPE_versionIntToString(
                                                mContent.get(real_position).getSupport_version()
                                        )
                                )
                        );
                    }
                }

                // Uses the device locale with one decimal, so 12.34 shows as "12.3 Mb" in a US
                // locale and as "12,3 Mb" where a comma is the decimal separator.
                viewHolder.textFilesize.setText(
                        String.format(
                                Locale.getDefault(),
                                "%.1f Mb",
                                mContent.get(real_position).getFilesize()));

                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.i(
                                    "PreviewActivity",
                                    "Clicked pack: " + mContent.get(holder.getAdapterPosition()).getPack() +
                                            " pos: " + mContent.get(real_position).getPosition() +
                                            " Name: " + mContent.get(real_position).getName() +
                                            " ArraySize: " + mContent.size());

                            Intent mIntent = new Intent(mContext, PreviewActivity.class);
                            Bundle mBundle = new Bundle();
                            // The item travels as a Serializable under "content", with the MAPS
                            // type value under "type".
                            mBundle.putSerializable("content", mContent.get(real_position));
                            mBundle.putInt("type", Utils.Type.MAPS.getValue());
                            mIntent.putExtras(mBundle);
                            // Casting to Activity requires the context to be an Activity; a
                            // ClassCastException is caught by the surrounding try. The card's
                            // image view is shared under the transition name "image".
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext,
                                    Pair.create(((ViewHolder) holder).cardView.findViewById(R.id.imagepart), "image"));
                            mContext.startActivity(mIntent, options.toBundle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Comparing with lastPosition picks the slide direction: scrolling down binds
                // higher positions, which rise from the bottom.
                Animation animation = AnimationUtils.loadAnimation(mContext, (real_position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
                holder.itemView.startAnimation(animation);
                lastPosition = real_position;
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frg_all_buildings_item_item, parent, false);

            vh = new ViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any slide still running, so a recycled view does not carry the animation into its
        // next bind.
        holder.itemView.clearAnimation();
    }

    public void setLoaded(boolean isLoading) {
        // The value is stored directly into loading, so setLoaded(false) re-arms the scroll
        // trigger for the next page.
        loading = isLoading;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Fields are looked up once per inflated row. Binding checks only textView and supportVersion
     * for null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView, textLike, textDownload, textFilesize, supportVersion;
        ImageView imageView;
        CardView cardView;

        ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imagepart);
            textView = v.findViewById(R.id.textpart);
            textLike = v.findViewById(R.id.likesCounter);
            textDownload = v.findViewById(R.id.downloadsCounter);
            textFilesize = v.findViewById(R.id.fileSize);
            cardView = v.findViewById(R.id.cardView);
            supportVersion = v.findViewById(R.id.supportVersion);
        }
    }

    /**
     * Holder for spinner rows created for VIEW_PROG; binding only sets its bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
