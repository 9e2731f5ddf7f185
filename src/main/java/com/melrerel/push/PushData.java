/*
 * PushData is built either from parsed payload values through the constructors or from a Parcel
 * through CREATOR. The Parcel constructor and writeToParcel mirror each other field by field. They
 * use a presence byte for buttonList and a size of -1 for extraFields, so null survives the round
 * trip. Fields are public and mutable once built.
 */
package com.melrerel.push;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melrerel.internal.push.buttons.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One received push message, as parsed by PushDataFactory. It travels in intents (notification
 * taps, broadcasts to the app's PushDataReceiver), so every field is parcelled.
 */
public class PushData implements Parcelable {

    /** Message id ("p"), 0 when missing. */
    public long id;
    public String title;
    public String alert;
    public String bigText;
    public String sound;
    /** Open target: the value followed by its key name, e.g. "shopapx_dpl". */
    public Uri actionUri;
    public String collapseKey;
    /** Rich type, one of RichType's values, or null for a plain push. */
    public String type;
    /** Media URL of a rich push. */
    public String iosApxMedia;
    /** Badge number of the push, -1 when it carries none. */
    public int badgeNumber;
    public List<Button> buttonList;
    public String category;
    public Boolean contentAvailable;
    public String silentType;
    public String silentData;
    public String language;
    /** Every key of the payload not read into a field above, e.g. sendout_id. */
    public Map<String, String> extraFields;

    /**
     * Plain push: passes null for type, media, buttons, category, silent fields and language, and
     * false for contentAvailable.
     */
    public PushData(long id, String title, String alert, String bigText, String sound, String actionUri,
                    String collapseKey, Integer badgeNumber, Map<String, String> extraFields) {
        this(id, title, alert, bigText, sound, actionUri, collapseKey, null, null, badgeNumber, null, null,
                false, null, null, null, extraFields);
    }

    public PushData(long id, String title, String alert, String bigText, String sound, String actionUri,
                    String collapseKey, String type, String iosApxMedia, Integer badgeNumber, List<Button> buttonList,
                    String category, Boolean contentAvailable, String silentType, String silentData, String language,
                    Map<String, String> extraFields) {
        this.id = id;
        this.title = title;
        this.alert = alert;
        this.bigText = bigText;
        this.sound = sound;
        // The raw string is parsed once here. A null string stays null rather than becoming an
        // empty Uri.
        this.actionUri = actionUri != null ? Uri.parse(actionUri) : null;
        this.collapseKey = collapseKey;
        this.type = type;
        this.iosApxMedia = iosApxMedia;
        // badgeNumber is a primitive int, so a missing badge is stored as -1. For example, null
        // gives -1 and 3 stays 3.
        this.badgeNumber = badgeNumber != null ? badgeNumber : -1;
        this.buttonList = buttonList;
        this.category = category;
        this.contentAvailable = contentAvailable;
        this.silentType = silentType;
        this.silentData = silentData;
        this.language = language;
        this.extraFields = extraFields;
    }

    /**
     * A push that shows a notification needs its alert text.
     */
    public boolean isMessageValid() {
        // TextUtils.isEmpty treats both null and "" as missing, so a push with a title but no
        // alert is not valid.
        return !TextUtils.isEmpty(alert);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one side must
     * be added at the same position in the other, or every later field is read from the wrong
     * bytes.
     */
    protected PushData(Parcel in) {
        id = in.readLong();
        title = in.readString();
        alert = in.readString();
        bigText = in.readString();
        sound = in.readString();
        // Uri is Parcelable, so it is read back with a class loader. A null written by
        // writeParcelable comes back as null.
        actionUri = in.readParcelable(Uri.class.getClassLoader());
        collapseKey = in.readString();
        type = in.readString();
        iosApxMedia = in.readString();
        badgeNumber = in.readInt();
        // A 1 byte means a list follows. A 0 byte leaves buttonList null, so null and an empty
        // list stay distinct.
        if (in.readByte() == 1) {
            buttonList = new ArrayList<>();
            in.readTypedList(buttonList, Button.CREATOR);
        }
        category = in.readString();
        // readValue restores null as well as true and false, which a plain byte could not do for a
        // Boolean.
        contentAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        silentType = in.readString();
        silentData = in.readString();
        language = in.readString();
        // A size of -1 means the map was null. A size of 0 gives an empty map. Each entry follows
        // as a key string, then a value string.
        int size = in.readInt();
        if (size >= 0) {
            extraFields = new HashMap<>();
            for (int i = 0; i < size; i++) {
                extraFields.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(alert);
        dest.writeString(bigText);
        dest.writeString(sound);
        dest.writeParcelable(actionUri, flags);
        dest.writeString(collapseKey);
        dest.writeString(type);
        dest.writeString(iosApxMedia);
        dest.writeInt(badgeNumber);
        // This presence byte is what the reading constructor checks before it reads the typed
        // list.
        dest.writeByte((byte) (buttonList != null ? 1 : 0));
        if (buttonList != null) {
            dest.writeTypedList(buttonList);
        }
        dest.writeString(category);
        dest.writeValue(contentAvailable);
        dest.writeString(silentType);
        dest.writeString(silentData);
        dest.writeString(language);
        // -1 stands for a null map. The reading side's size >= 0 check leaves extraFields null in
        // that case.
        if (extraFields == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(extraFields.size());
            for (Map.Entry<String, String> entry : extraFields.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field when it rebuilds a PushData from an intent or
     * bundle.
     */
    public static final Creator<PushData> CREATOR = new Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel in) {
            return new PushData(in);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };

    @Override
    public String toString() {
        // Every field is included, alert text and extra payload keys among them, so logging this
        // string logs the whole message.
        return "PushData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", alert='" + alert + '\'' +
                ", bigText='" + bigText + '\'' +
                ", sound='" + sound + '\'' +
                ", actionUri=" + actionUri +
                ", collapseKey='" + collapseKey + '\'' +
                ", type='" + type + '\'' +
                ", iosApxMedia='" + iosApxMedia + '\'' +
                ", badgeNumber=" + badgeNumber +
                ", buttonList=" + buttonList +
                ", category='" + category + '\'' +
                ", contentAvailable=" + contentAvailable +
                ", silentType='" + silentType + '\'' +
                ", silentData='" + silentData + '\'' +
                ", language='" + language + '\'' +
                ", extraFields=" + extraFields +
                '}';
    }
}
