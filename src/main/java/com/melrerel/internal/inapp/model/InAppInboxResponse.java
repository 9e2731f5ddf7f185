package com.melrerel.internal.inapp.model;

import java.util.List;

/**
 * Body of the inbox response, read with Gson: {"event_id": ..., "messages": [InAppMessage...]}.
 */
public class InAppInboxResponse {

    private String event_id;
    private List<InAppMessage> messages;

    public String getEvent_id() {
        return event_id;
    }

    public List<InAppMessage> getMessages() {
        return messages;
    }
}
