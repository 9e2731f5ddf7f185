/*
 * The foreground action of a push button, filled by Gson from JSON keys and passed between
 * components as a Parcelable. Each field holds one possible action target. getAction and
 * getOneAction both report only the first non-null field, checked in the order apxUrl, apxAid,
 * apxVc, apxInbox, apxUrlInternal, apxDpl, so a later field is hidden whenever an earlier one is
 * set.
 */
package com.melrerel.internal.push.buttons;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class FgAction implements Parcelable{

    @SerializedName("apx_url")
    @Expose
    private String apxUrl = null;

    @SerializedName("apx_aid")
    @Expose
    private String apxAid = null;

    @SerializedName("apx_vc")
    @Expose
    private String apxVc = null;

    @SerializedName("apx_inbox")
    @Expose
    private String apxInbox = null;

    @SerializedName("apx_url_internal")
    @Expose
    private String apxUrlInternal = null;

    @SerializedName("apx_dpl")
    @Expose
    private String apxDpl = null;

    @SerializedName("apx_destroy_push")
    @Expose
    private String apxDestroyPush = null;

    /**
     * Returns a map with at most one entry, keyed by the JSON name, or an empty map when all six
     * checked fields are null; e.g. with apxAid and apxDpl both set, only apx_aid is returned.
     */
    public HashMap<String,String> getAction(){
        HashMap<String,String> map = new HashMap<>();
        if (this.apxUrl != null) {
            map.put("apx_url", this.apxUrl);
        } else if (this.apxAid != null) {
            map.put("apx_aid", apxAid);
        } else if (this.apxVc != null) {
            map.put("apx_vc", apxVc);
        } else if (this.apxInbox != null){
            map.put("apx_inbox", apxInbox);
        } else if (this.apxUrlInternal != null){
            map.put("apx_url_internal", apxUrlInternal);
        } else if (this.apxDpl != null){
            map.put("apx_dpl", apxDpl);
        }
        return map;
    }

    /**
     * Joins the value with its key name, e.g. apxUrl "u" gives "uapx_url"; apxVc is returned
     * without a suffix, and "apx_destroy_push" is returned whenever none of the six is set,
     * whatever apxDestroyPush holds.
     */
    public String getOneAction(){
        if (this.apxUrl != null) {
            return apxUrl.concat("apx_url");
        } else if (this.apxAid != null) {
            return apxAid.concat("apx_aid");
        } else if (this.apxVc != null) {
            return apxVc;
        } else if (this.apxInbox != null){
            return apxInbox.concat("apx_inbox");
        } else if (this.apxUrlInternal != null){
            return apxUrlInternal.concat("apx_url_internal");
        } else if (this.apxDpl != null){
            return apxDpl.concat("apx_dpl");
        } else
        return "apx_destroy_push";
    }

    public String getApxInbox() {
        return apxInbox;
    }

    public void setApxInbox(String apxInbox) {
        this.apxInbox = apxInbox;
    }

    public String getApxUrlInternal() {
        return apxUrlInternal;
    }

    public void setApxUrlInternal(String apxUrlInternal) {
        this.apxUrlInternal = apxUrlInternal;
    }

    public String getApxDpl() {
        return apxDpl;
    }

    public void setApxDpl(String apxDpl) {
        this.apxDpl = apxDpl;
    }

    public String getApxUrl() {
        return apxUrl;
    }

    public void setApxUrl(String apxUrl) {
        this.apxUrl = apxUrl;
    }

    public String getApxAid() {
        return apxAid;
    }

    public void setApxAid(String apxAid) {
        this.apxAid = apxAid;
    }

    public String getApxVc() {
        return apxVc;
    }

    public void setApxVc(String apxVc) {
        this.apxVc = apxVc;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apxUrl);
        dest.writeString(this.apxAid);
        dest.writeString(this.apxVc);
        dest.writeString(this.apxInbox);
        dest.writeString(this.apxUrlInternal);
        dest.writeString(this.apxDpl);
    }

    public FgAction() {
    }

    protected FgAction(Parcel in) {
        // A null written with writeString is read back as null, so unset actions stay null after a
        // round trip.
        this.apxUrl = in.readString();
        this.apxAid = in.readString();
        this.apxVc = in.readString();
        this.apxInbox = in.readString();
        this.apxUrlInternal = in.readString();
        this.apxDpl = in.readString();
    }

    /**
     * The Parcelable contract requires this creator so Android can rebuild instances, for example
     * when FgAction lists are read back from an Intent.
     */
    public static final Parcelable.Creator<FgAction> CREATOR = new Parcelable.Creator<FgAction>() {
        @Override
        public FgAction createFromParcel(Parcel source) {
            return new FgAction(source);
        }

        @Override
        public FgAction[] newArray(int size) {
            return new FgAction[size];
        }
    };
}
