/*
 * Each field of one category button has a getter, a setter and a with-method that sets the field
 * on this same instance and returns it, so calls can be chained. getTitle() gives the plain title,
 * which Util.getSpecificButton compares case-insensitively with the "Play" and "Turn off" texts.
 * getTitle(String) gives a translated title from titles.
 */
package com.melrerel.internal.push.buttons.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Gson model of one action button inside a Category. Boxed types are used so that a missing
 * key stays null instead of defaulting to false or 0.
 */
public class Button {

    @SerializedName("bgActionMandatory")
    @Expose
    private Boolean bgActionMandatory;
    @SerializedName("id")
    @Expose
    private Integer id;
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
    /**
     * Titles by language code, e.g. {"de":"Abspielen"}; a language without an entry keeps title.
     */
    @SerializedName("titles")
    @Expose
    private Map<String, String> titles;

    public Boolean getBgActionMandatory() {
        return bgActionMandatory;
    }

    public void setBgActionMandatory(Boolean bgActionMandatory) {
        this.bgActionMandatory = bgActionMandatory;
    }

    /**
     * The with-methods change this object and return it rather than a copy, so a chained call and
     * a plain setter have the same effect on the instance.
     */
    public Button withBgActionMandatory(Boolean bgActionMandatory) {
        this.bgActionMandatory = bgActionMandatory;
        return this;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Button withId(Integer id) {
        this.id = id;
        return this;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Button withIndex(Integer index) {
        this.index = index;
        return this;
    }

    public Boolean getIsAuthNeeded() {
        return isAuthNeeded;
    }

    public void setIsAuthNeeded(Boolean isAuthNeeded) {
        this.isAuthNeeded = isAuthNeeded;
    }

    public Button withIsAuthNeeded(Boolean isAuthNeeded) {
        this.isAuthNeeded = isAuthNeeded;
        return this;
    }

    public Boolean getIsDestructive() {
        return isDestructive;
    }

    public void setIsDestructive(Boolean isDestructive) {
        this.isDestructive = isDestructive;
    }

    public Button withIsDestructive(Boolean isDestructive) {
        this.isDestructive = isDestructive;
        return this;
    }

    public Boolean getIsForeground() {
        return isForeground;
    }

    public void setIsForeground(Boolean isForeground) {
        this.isForeground = isForeground;
    }

    public Button withIsForeground(Boolean isForeground) {
        this.isForeground = isForeground;
        return this;
    }

    /**
     * Ignores titles entirely, so any match on the plain title, such as in Util.getSpecificButton,
     * does not depend on the push's language.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The title in the push's language (its "lc" value), or the plain title when no translation
     * for that language is known.
     */
    public String getTitle(String language) {
        // A null language skips the map even when titles holds entries. A language that maps to a
        // null value also falls back, so {"de":null} with "de" returns title.
        if (language != null && titles != null && titles.get(language) != null) {
            return titles.get(language);
        }
        // May itself be null when the JSON had no "title" key, so callers can get null from either
        // overload.
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Button withTitle(String title) {
        this.title = title;
        return this;
    }

}
