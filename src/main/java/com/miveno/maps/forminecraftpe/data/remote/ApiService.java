package com.miveno.maps.forminecraftpe.data.remote;

import com.miveno.maps.forminecraftpe.data.model.ContentObjRemote;
import com.miveno.maps.forminecraftpe.data.model.MapUpdater;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The content server's API. version is the game version as "1.16"; "0.0" asks for every item.
 * order is d (priority, then likes), l (likes), i (installs) or t (time), highest first. api is
 * the protocol level the client speaks.
 */
public interface ApiService {

    @GET("api/status")
    Call<ResponseBody> isConnected();

    /**
     * The number of items in a pack, paid ones included, as plain text.
     */
    @GET("api/count")
    Call<String> getCount(@Query("type") String type, @Query("pack") int pack, @Query("version") String version);

    /**
     * The items from position from up to, not including, position to of the ordered pack.
     */
    @GET("api/items")
    Call<List<ContentObjRemote>> getData(@Query("type") String type, @Query("from") int from, @Query("to") int to,
                                         @Query("counters") int counters, @Query("order") String order,
                                         @Query("pack") int pack, @Query("api") int api,
                                         @Query("version") String version);

    /**
     * The same slice as getData, with counters 1: each item's id, likes and installs only.
     */
    @GET("api/items")
    Call<List<MapUpdater>> getDataCounters(@Query("type") String type, @Query("from") int from, @Query("to") int to,
                                           @Query("counters") int counters, @Query("order") String order,
                                           @Query("pack") int pack, @Query("version") String version);

    /**
     * Adds to or takes from an item's counter ("likes" or "installs"; action "add" or "del") and
     * answers the new value as plain text.
     */
    @POST("api/counter")
    Call<String> changeCounter(@Query("type") String type, @Query("id") int id, @Query("counter") String counter,
                               @Query("action") String action);
}
