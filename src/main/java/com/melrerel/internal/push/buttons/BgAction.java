package com.melrerel.internal.push.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Background action of a push button, read from JSON through Gson: a "tag" type sets the
 * attribute named name to true, any other type sets it to value. It is Parcelable so it can
 * travel inside intents.
 */
public class BgAction implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name = null;

    @SerializedName("value")
    @Expose
    private String value = null;

    @SerializedName("type")
    @Expose
    private String type = null;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.type);
    }

    public BgAction() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them.
     */
    protected BgAction(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<BgAction> CREATOR = new Parcelable.Creator<BgAction>() {
        @Override
        public BgAction createFromParcel(Parcel source) {
            return new BgAction(source);
        }

        @Override
        public BgAction[] newArray(int size) {
            return new BgAction[size];
        }
    };
}
