/*
 * Gson-mapped form of one content item, with every field exposed under its @SerializedName key and
 * plain getters and setters around them. Compared with ContentObj, it has a single id instead of
 * innerId and remoteId, has no type, and keeps size as a list of integers. It also stores
 * support_version as a String and filesize as a nullable Double. toString renders every field by
 * name for debugging.
 */
package com.miveno.maps.forminecraftpe.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * remote content "item" object
 */

public class ContentObjRemote {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("pack")
    private Integer pack;
    @Expose
    @SerializedName("position")
    private Integer position;
    @Expose
    @SerializedName("installs")
    private Integer installs;
    @Expose
    @SerializedName("likes")
    private Integer likes;
    @Expose
    @SerializedName("priority")
    private Integer priority;
    @Expose
    @SerializedName("deeping")
    private Integer deeping;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Starts null and stays null when the key is missing, so callers must check before iterating.
     */
    @Expose
    @SerializedName("size")
    private List<Integer> size = null;
    /**
     * A boxed Double, so an absent filesize gives null rather than the 0.0 ContentObj would hold.
     */
    @Expose
    @SerializedName("filesize")
    private Double filesize;
    /**
     * Kept as raw text, while ContentObj stores the same key as an Integer.
     */
    @Expose
    @SerializedName("support_version")
    private String support_version;
    @Expose
    @SerializedName("timestamp")
    private Integer timestamp;
    @Expose
    @SerializedName("price")
    private Integer price;


    public Integer getDeeping() {
        return deeping;
    }

    public String getDescription() {
        return description;
    }

    public Double getFilesize() {
        return filesize;
    }

    public Integer getId() {
        return id;
    }

    public Integer getInstalls() {
        return installs;
    }

    public Integer getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public Integer getPack() {
        return pack;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getPriority() {
        return priority;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<Integer> getSize() {
        return size;
    }

    public String getSupport_version() { return support_version; }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setDeeping(Integer deeping) {
        this.deeping = deeping;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilesize(Double filesize) {
        this.filesize = filesize;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInstalls(Integer installs) {
        this.installs = installs;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPack(Integer pack) {
        this.pack = pack;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setSize(List<Integer> size) {
        this.size = size;
    }

    public void setSupport_version(String support_version) { this.support_version = support_version; }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * String fields are wrapped in single quotes and nulls print as null, so a null name renders
     * as name='null'.
     */
    @Override
    public String toString() {
        return "ContentObjRemote{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", pack=" + pack +
                ", position=" + position +
                ", installs=" + installs +
                ", likes=" + likes +
                ", priority=" + priority +
                ", deeping=" + deeping +
                ", description='" + description + '\'' +
                ", size=" + size +
                ", filesize=" + filesize +
                ", support_version='" + support_version + '\'' +
                ", timestamp=" + timestamp +
                ", price=" + price +
                '}';
    }
}
