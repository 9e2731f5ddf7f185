package com.melrerel.internal.inapp.nativemodel;

import com.google.gson.annotations.SerializedName;
import com.melrerel.internal.inapp.model.InAppMessage;

import java.util.List;

/**
 * Body of the in-app trigger responses (action types "inapp" and "nativeinapp"), read with Gson.
 * "event_id" and "messages" are the keys the "inapp" response has always carried. The keys of the
 * native and web lists of the "nativeinapp" response are not given by the code; chosen here:
 * "native_messages" (list of {@link Message}) and "web_messages" (list of {@link InAppMessage}).
 */
public class NativeInAppResponse {

    @SerializedName("event_id")
    private String eventId;

    @SerializedName("messages")
    private List<InAppMessage> messages;

    @SerializedName("native_messages")
    private List<Message> nativeMessages;

    @SerializedName("web_messages")
    private List<InAppMessage> webMessages;

    public String getEventId() {
        return eventId;
    }

    public List<InAppMessage> getMessages() {
        return messages;
    }

    public List<Message> getNativeMessages() {
        return nativeMessages;
    }

    public List<InAppMessage> getWebMessages() {
        return webMessages;
    }
}
