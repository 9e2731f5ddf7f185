package com.melrerel.internal.push.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One server button of a push, read through Gson from the push's "buttons" JSON array: the
 * foreground action run when it is tapped and the background actions (attributes and tags) set
 * with it. It is Parcelable so it travels inside PushData.
 */
public class Button implements Parcelable {

    @SerializedName("fgAction")
    @Expose
    private FgAction fgAction = null;

    @SerializedName("bgActions")
    @Expose
    private List<BgAction> bgActions = null;

    public FgAction getFgAction() {
        return fgAction;
    }

    public List<BgAction> getBgActions() {
        return bgActions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.fgAction, flags);
        dest.writeByte((byte) (this.bgActions != null ? 1 : 0));
        if (this.bgActions != null) {
            dest.writeTypedList(this.bgActions);
        }
    }

    public Button() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them.
     */
    protected Button(Parcel in) {
        this.fgAction = in.readParcelable(FgAction.class.getClassLoader());
        if (in.readByte() == 1) {
            this.bgActions = new ArrayList<>();
            in.readTypedList(this.bgActions, BgAction.CREATOR);
        }
    }

    public static final Parcelable.Creator<Button> CREATOR = new Parcelable.Creator<Button>() {
        @Override
        public Button createFromParcel(Parcel source) {
            return new Button(source);
        }

        @Override
        public Button[] newArray(int size) {
            return new Button[size];
        }
    };
}
