package com.melrerel.internal.inapp.model;

import com.google.gson.annotations.SerializedName;
import com.melrerel.internal.inapp.nativemodel.Behaviour;
import com.melrerel.internal.inapp.nativemodel.Location;

import java.util.List;

/**
 * One HTML in-app message ("inapp" / web messages of "nativeinapp") or inbox message, read with
 * Gson. JSON keys are the snake_case field names the getters carry. content is the HTML; type 0
 * full screen, 1 banner, 2 modal; sent_ts and expire_ts are epoch milliseconds. The key of the
 * native flag of an inbox message is not given by the code; chosen here: "native".
 */
public class InAppMessage {

    private int template_id;
    private int type;
    private String content;
    private String event_key;
    private String event_id;
    private Behaviour behaviour;
    private Location location;

    private String subject;
    private String summary;
    private String icon_url;
    private String status;
    private Long sent_ts;
    private Long expire_ts;
    @SerializedName("native")
    private boolean isNative;
    private List<InAppMessageExtras> extras;

    public int getTemplate_id() {
        return template_id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getEvent_key() {
        return event_key;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public Behaviour getBehaviour() {
        return behaviour;
    }

    public Location getLocation() {
        return location;
    }

    public String getSubject() {
        return subject;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getStatus() {
        return status;
    }

    public Long getSent_ts() {
        return sent_ts;
    }

    public Long getExpire_ts() {
        return expire_ts;
    }

    public boolean isNative() {
        return isNative;
    }

    public List<InAppMessageExtras> getExtras() {
        return extras;
    }
}
