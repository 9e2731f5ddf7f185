package com.melrerel.internal.inapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Attributes of a statistics event, nested under "tracking_attributes". The code gives no keys for
 * them; chosen here: "time_in_message" (ms the message was visible), "reason" (why it closed or
 * was not shown, e.g. user_dismissed, timeout_expiration) and "link" (the link acted on). Null
 * values are left out of the JSON.
 */
public class TrackingAttributes implements Serializable {

    @SerializedName("time_in_message")
    private Long timeInMessage;

    @SerializedName("reason")
    private String reason;

    @SerializedName("link")
    private String link;

    public TrackingAttributes(Long timeInMessage, String reason, String link) {
        this.timeInMessage = timeInMessage;
        this.reason = reason;
        this.link = link;
    }
}
