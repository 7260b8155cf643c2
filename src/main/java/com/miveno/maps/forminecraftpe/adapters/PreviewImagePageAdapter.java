/*
 * Pager adapter that shows one page per image URL in the list. instantiateItem inflates
 * preview_image_item and first loads the image from Picasso's cache only. If that fails, it loads
 * again with the network allowed and shows a placeholder. Each inflated view is both added to the
 * container and returned as the page key, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.miveno.maps.forminecraftpe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.miveno.maps.forminecraftpe.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PreviewImagePageAdapter extends PagerAdapter {

    private Context context;
    /**
     * Held by reference; getCount reads its current size on every call.
     */
    private ArrayList<String> images;

    public PreviewImagePageAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.preview_image_item, container, false);

        final ImageView imageView = view.findViewById(R.id.imageView);

        try {
            // OFFLINE limits this first attempt to cached copies, so a previously seen image
            // appears without a network request. It is cropped to 350x175.
            Picasso.get()
                    .load(images.get(position))
                    .resize(350,175)
                    .centerCrop()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // Checks the bounds again because the list may have shrunk before the
                            // asynchronous error callback runs. An out-of-range position just gets
                            // the placeholder.
                            if (images.size() > position) {
                                // Second attempt without a network policy, so the image may be
                                // fetched from the network. The placeholder pixel shows while
                                // loading and on failure.
                                Picasso.get()
                                        .load(images.get(position))
                                        .placeholder(R.drawable.placeholder_pixel)
                                        .error(R.drawable.placeholder_pixel)
                                        .resize(350,175)
                                        .centerCrop()
                                        .into(imageView);
                            } else {
                                imageView.setImageResource(R.drawable.placeholder_pixel);
                            }
                        }
                    });
        } catch (NullPointerException e) {
            e.printStackTrace();
            System.out.println("Error while loading image!");
        }
        // The page view must be added to the container here, and the same object returned, for
        // isViewFromObject to match it.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
