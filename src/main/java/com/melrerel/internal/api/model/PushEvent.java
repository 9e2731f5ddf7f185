/*
 * Data model for a push notification event, whose six fields Gson maps to snake_case JSON names
 * through @SerializedName and @Expose. Event type and click action type are held as enums. Their
 * int getters return the constant's ordinal, while isClickActionType returns the enum itself.
 */
package com.melrerel.internal.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushEvent {

    @SerializedName("event_type")
    @Expose
    private PushEventType eventType;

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

    @Expose
    @SerializedName("click_action_type")
    private ClickActionType clickActionType;

    /**
     * The number is the constant's position in PushEventType's declaration, so reordering that
     * enum changes it; a null event type throws NullPointerException here.
     */
    public int getEventType() {
        return eventType.ordinal();
    }

    public void setEventType(PushEventType eventType) {
        this.eventType = eventType;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getSendoutId() {
        return sendoutId;
    }

    public void setSendoutId(Long sendoutId) {
        this.sendoutId = sendoutId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Same ordinal rule as getEventType; after the three-argument constructor, which sets no click
     * action type, this throws NullPointerException.
     */
    public int getClickActionType() {
        return clickActionType.ordinal();
    }

    public void setClickActionType(ClickActionType clickActionType) {
        this.clickActionType = clickActionType;
    }

    /**
     * Returns the enum or null without converting it, so it is the way to test whether a click
     * action type was set.
     */
    public ClickActionType isClickActionType() {
        return clickActionType;
    }

    public PushEvent(PushEventType eventType, Long customerId, Long messageId, Long sendoutId, Long userId, ClickActionType clickActionType){
        this.eventType = eventType;
        this.customerId = customerId;
        this.messageId = messageId;
        this.sendoutId = sendoutId;
        this.userId = userId;
        this.clickActionType = clickActionType;
    }

    /**
     * Customer and user ids default to 0, and no click action type is set.
     */
    public PushEvent(PushEventType eventType, Long messageId, Long sendoutId){
        // Delegates with a null click action type, so the four-argument constructor does all the
        // assignments.
        this(eventType, messageId, sendoutId, null);
    }

    /**
     * Customer and user ids default to 0.
     */
    public PushEvent(PushEventType eventType, Long messageId, Long sendoutId, ClickActionType clickActionType){
        this.eventType = eventType;
        this.customerId = 0l;
        this.messageId = messageId;
        this.sendoutId = sendoutId;
        this.userId = 0l;
        this.clickActionType = clickActionType;
    }
}
