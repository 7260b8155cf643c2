package com.miveno.maps.forminecraftpe.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the counters answer: an item's remote id with its current counters.
 */
public class MapUpdater {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("installs")
    private Integer installs;

    public Integer getId() {
        return id;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getInstalls() {
        return installs;
    }
}
