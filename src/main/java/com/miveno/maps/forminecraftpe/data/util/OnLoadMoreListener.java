package com.miveno.maps.forminecraftpe.data.util;

/**
 * Called by RecyclerAdapter when the list is scrolled near its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
