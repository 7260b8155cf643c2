/*
 * Plain data holder for one content item, mapped to JSON by Gson through the @SerializedName keys
 * and Serializable so instances can pass through Java serialization. It shares most keys with
 * ContentObjRemote and adds type, but has innerId and remoteId in place of id. It also stores size
 * as a String, support_version as an Integer and filesize as a primitive double. There is no
 * logic: each accessor reads or writes one field directly.
 */
package com.miveno.maps.forminecraftpe.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentObj implements Serializable {

    @Expose
    @SerializedName("deeping")
    private Integer deeping;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * A primitive, so a missing filesize key leaves 0.0 instead of null, unlike the Integer
     * fields.
     */
    @Expose
    @SerializedName("filesize")
    private double filesize;
    @Expose
    @SerializedName("innerId")
    private Integer innerId;
    @Expose
    @SerializedName("installs")
    private Integer installs;
    @Expose
    @SerializedName("likes")
    private Integer likes;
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
    @SerializedName("price")
    private Integer price;
    @Expose
    @SerializedName("priority")
    private Integer priority;
    @Expose
    @SerializedName("remoteId")
    private Integer remoteId;
    /**
     * Kept as one String here, while ContentObjRemote holds size as a list of integers.
     */
    @Expose
    @SerializedName("size")
    private String size;
    /**
     * An Integer here but a String in ContentObjRemote, so moving the value between the two
     * classes needs a conversion.
     */
    @Expose
    @SerializedName("support_version")
    private Integer support_version;
    @Expose
    @SerializedName("timestamp")
    private Integer timestamp;
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Integer getters return null for keys absent from the JSON, and unboxing such a value into an
     * int throws NullPointerException.
     */
    public Integer getDeeping() {
        return deeping;
    }


    public String getDescription() {
        return description;
    }


    public double getFilesize() {
        return filesize;
    }


    public Integer getInnerId() {
        return innerId;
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


    public Integer getRemoteId() {
        return remoteId;
    }


    public String getSize() {
        return size;
    }


    public Integer getSupport_version() {
        return support_version;
    }


    public Integer getTimestamp() {
        return timestamp;
    }


    public String getType() {
        return type;
    }


    public void setDeeping(Integer deeping) {
        this.deeping = deeping;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setFilesize(double filesize) {
        this.filesize = filesize;
    }


    public void setInnerId(Integer innerId) {
        this.innerId = innerId;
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


    public void setRemoteId(Integer remoteId) {
        this.remoteId = remoteId;
    }


    public void setSize(String size) {
        this.size = size;
    }


    public void setSupport_version(Integer support_version) {
        this.support_version = support_version;
    }


    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }


    public void setType(String type) {
        this.type = type;
    }

}
