package com.melrerel.internal.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one action button inside a PushCategory. Boxed types are used so that a missing
 * key stays null instead of defaulting to false or 0.
 */
public class PushButton {

    @SerializedName("bgActionMandatory")
    @Expose
    private Boolean bgActionMandatory;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Kept separately from id. Do not assume index equals id or matches the button's position in
     * the list.
     */
    @SerializedName("index")
    @Expose
    private Integer index;
    @SerializedName("isAuthNeeded")
    @Expose
    private Boolean isAuthNeeded;
    @SerializedName("isDestructive")
    @Expose
    private Boolean isDestructive;
    @SerializedName("isForeground")
    @Expose
    private Boolean isForeground;
    @SerializedName("title")
    @Expose
    private String title;

    public Boolean getBgActionMandatory() {
        return bgActionMandatory;
    }

    public void setBgActionMandatory(Boolean bgActionMandatory) {
        this.bgActionMandatory = bgActionMandatory;
    }

    /**
     * The with* methods mutate this instance and return it for chaining.
     */
    public PushButton withBgActionMandatory(Boolean bgActionMandatory) {
        this.bgActionMandatory = bgActionMandatory;
        return this;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public PushButton withId(Integer id) {
        this.id = id;
        return this;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public PushButton withIndex(Integer index) {
        this.index = index;
        return this;
    }

    /**
     * Returns a Boolean that is null when the key was absent. Unboxing it directly in an if or a
     * boolean expression then throws NullPointerException.
     */
    public Boolean getIsAuthNeeded() {
        return isAuthNeeded;
    }

    public void setIsAuthNeeded(Boolean isAuthNeeded) {
        this.isAuthNeeded = isAuthNeeded;
    }

    public PushButton withIsAuthNeeded(Boolean isAuthNeeded) {
        this.isAuthNeeded = isAuthNeeded;
        return this;
    }

    public Boolean getIsDestructive() {
        return isDestructive;
    }

    public void setIsDestructive(Boolean isDestructive) {
        this.isDestructive = isDestructive;
    }

    public PushButton withIsDestructive(Boolean isDestructive) {
        this.isDestructive = isDestructive;
        return this;
    }

    public Boolean getIsForeground() {
        return isForeground;
    }

    public void setIsForeground(Boolean isForeground) {
        this.isForeground = isForeground;
    }

    public PushButton withIsForeground(Boolean isForeground) {
        this.isForeground = isForeground;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PushButton withTitle(String title) {
        this.title = title;
        return this;
    }

}
