/*
 * Carries one push event as five Gson-exposed fields, each written under the snake_case key in its
 * annotation. Either constructor fills all five fields, and the setters can change any of them
 * afterwards.
 */
package com.melrerel.internal.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushEvent {

    /**
     * Holds a PushEventType constant; its written form follows that enum's Gson handling.
     */
    @SerializedName("event_type")
    @Expose
    private PushEventType eventType;

    /**
     * The ids are boxed Longs, so each of them can hold null as well as a number.
     */
    @Expose
    @SerializedName("customer_id")
    private Long customerId;

    @Expose
    @SerializedName("message_id")
    private Long messageId;

    @Expose
    @SerializedName("sendout_id")
    private Long sendoutId;

    @Expose
    @SerializedName("user_id")
    private Long userId;

    public PushEventType getEventType() {
        return this.eventType;
    }

    public void setEventType(PushEventType eventType) {
        this.eventType = eventType;
    }

    public Long getCustomerId() {
        return this.customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getSendoutId() {
        return this.sendoutId;
    }

    public void setSendoutId(Long sendoutId) {
        this.sendoutId = sendoutId;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Stores each argument as given, so any id set here may be null.
     */
    public PushEvent(PushEventType eventType, Long customerId, Long messageId, Long sendoutId, Long userId) {
        this.eventType = eventType;
        this.customerId = customerId;
        this.messageId = messageId;
        this.sendoutId = sendoutId;
        this.userId = userId;
    }

    /**
     * sets customerId and userId to 0
     */
    public PushEvent(PushEventType eventType, Long messageId, Long sendoutId) {
        // Unlike the five-argument form, this leaves customerId and userId non-null.
        this.eventType = eventType;
        this.customerId = 0L;
        this.messageId = messageId;
        this.sendoutId = sendoutId;
        this.userId = 0L;
    }
}
